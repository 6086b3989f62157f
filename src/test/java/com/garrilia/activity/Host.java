package com.garrilia.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.utils.UserDefaults;

import com.garrilia.backend.BackendServer;
import com.garrilia.pro.R;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        Context app = RuntimeEnvironment.getApplication();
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

    /** Waits for the config URL that Application fetches from the backend at start. */
    static void waitForConfig() throws InterruptedException {
        UserDefaults userDefaults = new UserDefaults(RuntimeEnvironment.getApplication());
        waitFor(() -> !userDefaults.getConfigURL().isEmpty());
    }
}
