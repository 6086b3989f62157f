package com.garrilia.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.UserDefaults;

import com.garrilia.backend.BackendServer;
import com.garrilia.pro.R;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

/** Does the host's part for the tests and the start example: what Android and the user do. */
class Host {

    /** Starts the backend stand-in on its port, once for all the tests that run in this JVM. */
    static void startBackend() throws IOException {
        try {
            BackendServer.start(Integer.getInteger("backend.port", 8080));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, as Android would between events. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity that the manifest's launcher entry names, created as Android would. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in with the PIN on the login view, as the user does, and returns the list it opens. */
    static Intent login(DemoActivity activity, String pin) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_pin)).setText(pin);
        activity.connectVPN(null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Picks Start on the list's row, as the user does, and hands the list's result to DemoActivity. */
    static void pick(DemoActivity activity, Intent list, int position) {
        VPNListActivity listActivity = Robolectric.buildActivity(VPNListActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = listActivity.findViewById(R.id.vpnRecyclerView);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.vpn_status_btn).performClick();
        shadowOf(activity).receiveResult(list, shadowOf(listActivity).getResultCode(), null);
    }

    /** Creates the service as a bind would, and hands its binder to whoever binds with that action. */
    static <T extends Service> T bindable(Class<T> type, String action) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type).setAction(action);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
        return service;
    }

    /** The next intent with extras that the app started for the given component. */
    static Intent next(Supplier<Intent> started, Class<?> type) {
        for (Intent intent = started.get(); intent != null; intent = started.get()) {
            if (intent.getExtras() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Builds the activity that the app started to launch the VPN, with the user's VPN consent given,
     * and delivers its start of the service to the service that Host.bindable created.
     */
    static void startVpn(Class<? extends Activity> launcher, Service service) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        Robolectric.buildActivity(launcher, next(shadowOf(app)::getNextStartedActivity, launcher)).create();
        service.onStartCommand(next(shadowOf(app)::getNextStartedService, service.getClass()), 0, 1);
    }

    /** Logs in with the backend's PIN, picks the server at the position and starts its VPN. */
    static DemoActivity connect(int position, Class<? extends Activity> launcher, Service service) throws Exception {
        DemoActivity activity = (DemoActivity) launch();
        waitForConfig();
        pick(activity, login(activity, "123456"), position);
        startVpn(launcher, service);
        return activity;
    }

    /** Waits for the config URL that Application fetches from the backend at start. */
    static void waitForConfig() throws InterruptedException {
        UserDefaults userDefaults = new UserDefaults(RuntimeEnvironment.getApplication());
        waitFor(() -> !userDefaults.getConfigURL().isEmpty());
    }
}
