// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): the activity that starts a saved
// profile. It asks for VPN permission and then starts the stand-in service, which opens a plain TCP
// connection instead of a tunnel.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    private static final String TAG = "LaunchVPN";
    private static final int START_VPN_PROFILE = 70;

    // Intent extra holding the profile UUID string; OpenVPNService reads the same key.
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    private VpnProfile mSelectedProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        mSelectedProfile = ProfileManager.get(this, uuid);
        if (mSelectedProfile == null) {
            Log.w(TAG, "No profile for " + uuid);
            finish();
            return;
        }
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.putExtra(EXTRA_KEY, mSelectedProfile.getUUIDString());
            startService(intent);
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "VPN permission denied", 0,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
