/*
 * Runtime checks on the host app: whether a permission is granted, and whether the SDK's activity
 * is declared so it can be started.
 */
package com.velrolia.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velrolia.android.sdk.AditionActivity;

public class PermissionHelper {

    public static boolean hasPermission(Context _ctx, String _permission) {
        return _ctx.checkCallingOrSelfPermission(_permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkAditionActivityDeclaration(Context context) {
        PackageManager pm = context.getPackageManager();
        // An explicit intent resolves only when the manifest declares that activity, so an empty
        // list means it is missing.
        return pm.queryIntentActivities(new Intent(context, AditionActivity.class), 0).size() > 0;
    }
}
