/*
 * Runs type 0 servers end to end. It binds OpenVpnService, logs in, picks a row, gives consent
 * through GrantPermissionsActivity and waits for DemoActivity to show the connection. Position 2
 * connects and is then stopped. Position 1 fails, the saved selection moves on to 2, and the test
 * delivers the second start by hand.
 */
package com.garrilia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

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

    private static void waitForConnected(DemoActivity activity) throws InterruptedException {
        // Status text alone is not enough; the session time must also have been filled in before
        // the connected view is checked.
        Host.waitFor(() -> Host.text(activity, R.id.tv_status).equals("Connected") && !Host.text(activity, R.id.tv_session_time).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.middle_view_connected).getVisibility());
        assertEquals("AnyConnect Local", Host.text(activity, R.id.current_vpn));
        // No traffic passes in the test, so the volume stays at the zero-byte form that
        // humanReadableByteCount gives.
        assertEquals("0 B", Host.text(activity, R.id.tv_down_vol));
    }

    @Test
    public void reachableServerConnectsAndStops() throws Exception {
        OpenVpnService service = Host.bindable(OpenVpnService.class, null);
        DemoActivity activity = Host.connect(2, GrantPermissionsActivity.class, service);
        waitForConnected(activity);

        activity.stopVPN(null);
        Host.waitFor(() -> activity.findViewById(R.id.middle_view_disconnected).getVisibility() == View.VISIBLE);
        assertEquals("Not connected", Host.text(activity, R.id.tv_status));
    }

    @Test
    public void unreachableServerFallsBackToTheNextOne() throws Exception {
        OpenVpnService service = Host.bindable(OpenVpnService.class, null);
        DemoActivity activity = Host.connect(1, GrantPermissionsActivity.class, service);
        // The fallback is visible only as the saved selection moving from 1 to 2.
        Host.waitFor(() -> new UserDefaults(activity).getSelectedServerPosition() == 2);

        // The fallback's new start goes through the consent activity again, and the test hands it
        // to the same bound service.
        Host.startVpn(GrantPermissionsActivity.class, service);
        waitForConnected(activity);
    }
}
