package com.garrilia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.utils.UserDefaults;

import com.garrilia.pro.R;
import com.garrilia.service.OpenVpnService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Type 0 servers: the OpenConnect ("AnyConnect") connection of OpenVpnService. */
@RunWith(RobolectricTestRunner.class)
public class OpenConnectTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    private static String text(DemoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in and picks the server at the position, as the user does. */
    private static DemoActivity pick(int position) throws Exception {
        DemoActivity activity = (DemoActivity) Host.launch();
        Host.waitForConfig();
        Host.pick(activity, Host.login(activity, "123456"), position);
        return activity;
    }

    private static void waitForConnected(DemoActivity activity) throws InterruptedException {
        Host.waitFor(() -> text(activity, R.id.tv_status).equals("Connected") && !text(activity, R.id.tv_session_time).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.middle_view_connected).getVisibility());
        assertEquals("AnyConnect Local", text(activity, R.id.current_vpn));
        assertEquals("0 B", text(activity, R.id.tv_down_vol));
    }

    @Test
    public void reachableServerConnectsAndStops() throws Exception {
        OpenVpnService service = Host.bindable(OpenVpnService.class, null);
        DemoActivity activity = pick(2);
        Host.consent(GrantPermissionsActivity.class);
        Host.deliverStart(service);
        waitForConnected(activity);

        activity.stopVPN(null);
        Host.waitFor(() -> activity.findViewById(R.id.middle_view_disconnected).getVisibility() == View.VISIBLE);
        assertEquals("Not connected", text(activity, R.id.tv_status));
    }

    @Test
    public void unreachableServerFallsBackToTheNextOne() throws Exception {
        OpenVpnService service = Host.bindable(OpenVpnService.class, null);
        DemoActivity activity = pick(1);
        Host.consent(GrantPermissionsActivity.class);
        Host.deliverStart(service);
        Host.waitFor(() -> new UserDefaults(activity).getSelectedServerPosition() == 2);

        Host.consent(GrantPermissionsActivity.class);
        Host.deliverStart(service);
        waitForConnected(activity);
    }
}
