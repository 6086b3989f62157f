/*
 * Runs the same flow as the OpenConnect tests, but for type 1 servers. The OpenVPN engine's
 * service is bound with its START_SERVICE action, and LaunchVPN acts as the consent activity.
 * Position 0 must connect, show usage and expiry, then stop back to the disconnected view.
 * Position 3 must end as not connected.
 */
package com.garrilia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garrilia.pro.R;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Type 1 servers: an OpenVPN config run by the OpenVPN engine. */
@RunWith(RobolectricTestRunner.class)
public class OpenVpnConfigTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    private static DemoActivity connect(int position) throws Exception {
        // Host.bindable registers the binder under START_SERVICE, so only a bind using that action
        // reaches this service instance.
        OpenVPNService service = Host.bindable(OpenVPNService.class, OpenVPNService.START_SERVICE);
        return Host.connect(position, LaunchVPN.class, service);
    }

    @Test
    public void reachableServerConnectsShowsUsageAndStops() throws Exception {
        DemoActivity activity = connect(0);
        View connectedView = activity.findViewById(R.id.middle_view_connected);
        Host.waitFor(() -> connectedView.getVisibility() == View.VISIBLE && !Host.text(activity, R.id.tv_session_time).isEmpty());
        assertEquals("Connected", Host.text(activity, R.id.tv_status));
        assertEquals("0 B", Host.text(activity, R.id.tv_down_vol));
        assertEquals("Expiry : 2027-12-31", Host.text(activity, R.id.tv_total_time));

        activity.stopVPN(null);
        Host.waitFor(() -> activity.findViewById(R.id.middle_view_disconnected).getVisibility() == View.VISIBLE);
        // After stopping, the connected view must be hidden as well as the disconnected view
        // shown.
        assertEquals(View.GONE, connectedView.getVisibility());
        assertEquals("Not connected", Host.text(activity, R.id.tv_status));
    }

    @Test
    public void unreachableServerEndsNotConnected() throws Exception {
        DemoActivity activity = connect(3);
        // The wait ends only on the final "Not connected" status; the test then checks that the
        // connected view is hidden.
        Host.waitFor(() -> Host.text(activity, R.id.tv_status).equals("Not connected"));
        assertEquals(View.GONE, activity.findViewById(R.id.middle_view_connected).getVisibility());
    }
}
