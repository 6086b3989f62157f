/*
 * A one-shot activity between a caller and OpenVpnService. When VpnService.prepare returns null,
 * consent already exists, so the activity skips the system dialog and goes straight to its own
 * result path.
 */
package com.garrilia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.garrilia.service.OpenVpnService;

/**
 * Asks for the user's VPN consent, then starts OpenVpnService with the profile UUID it was given
 * in the extra "<package name>.UUID", and finishes.
 */
public class GrantPermissionsActivity extends Activity {
    private static final int REQUEST_VPN = 100;

    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the extra is absent, and passed on to the service unchanged either way.
        mUuid = getIntent().getStringExtra(getPackageName() + ".UUID");
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, REQUEST_VPN);
        } else {
            // Called directly with RESULT_OK, so the already-granted case and the just-granted
            // case share one path.
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_VPN) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(getPackageName() + ".UUID", mUuid);
            startService(intent);
        }
        // Finishes whatever the result, so a refused consent starts nothing and simply closes.
        finish();
    }
}
