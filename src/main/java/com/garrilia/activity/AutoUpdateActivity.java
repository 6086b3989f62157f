/*
 * Registers a receiver for the "NEW_UPDATE" broadcast on creation and starts the version-check
 * task. The receiver is unregistered in onDestroy so it never outlives the activity.
 */
package com.garrilia.activity;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilia.requestHandler.GetVersionCode;
import com.garrilia.service.UpdateAppBroadcastReceiver;

public class AutoUpdateActivity extends AppCompatActivity {
    private final UpdateAppBroadcastReceiver updateReceiver = new UpdateAppBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(updateReceiver, new IntentFilter("NEW_UPDATE"));
        new GetVersionCode().execute();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
