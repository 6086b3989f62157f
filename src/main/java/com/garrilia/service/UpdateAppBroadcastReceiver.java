/*
 * Turns an update broadcast into a launch of UpdateAppActivity, copying the OLD and LATEST extras
 * from the received intent onto the activity intent.
 */
package com.garrilia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrilia.activity.UpdateAppActivity;

public class UpdateAppBroadcastReceiver extends BroadcastReceiver {

    private void callUpdateAPK(Context mContext, String OLD, String LATEST) {
        Intent mIntent = new Intent(mContext, UpdateAppActivity.class);
        mIntent.putExtra("OLD", OLD);
        mIntent.putExtra("LATEST", LATEST);
        // NEW_TASK is needed to start an activity from a receiver's context. With CLEAR_TASK the
        // existing task is cleared first, so UpdateAppActivity becomes its only activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(mIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String OLD = intent.getExtras().getString("OLD");
        String LATEST = intent.getExtras().getString("LATEST");
        callUpdateAPK(context, OLD, LATEST);
    }
}
