// Stand-in for the Permissions library (com.nabinbhandari.android.permissions), which no registry
// serves: tells the handler whether the permission is granted. It shows no request dialog.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;

public class Permissions {

    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
        } else {
            handler.onDenied(context, new ArrayList<>(Collections.singletonList(permission)));
        }
    }
}
