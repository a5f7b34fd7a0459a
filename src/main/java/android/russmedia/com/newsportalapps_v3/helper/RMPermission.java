/*
 * Static helpers that ask for fine location or external storage permission, showing an explanation
 * dialog first when the platform says a rationale should be shown. A versioned preference flag
 * records that the user cancelled the location explanation, so that dialog is not shown again
 * until flush_location_permission_cache clears it. Request codes identify each request in the
 * activity's permission result callback.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;

import androidx.core.app.ActivityCompat;

public abstract class RMPermission {

    /**
     * Base key only; Utils.getVersionedCacheKey builds the real key, and flush and request must
     * derive it the same way to reach the same entry.
     */
    public static final String LOCATION_PERMISSION_CACHE_KEY = "showed_location_permission_";

    // used to identify the request for permissions in onRequestPermissionsResult
    public static final int PERMISSION_COARSE_LOCATION = 1;
    public static final int PERMISSION_FINE_LOCATION = 2;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 3;
    public static final int PERMISSION_USE_CAMERA = 4;


    /**
     * Removing the flag lets request_gps_location_permissions show the explanation dialog again.
     */
    public static void flush_location_permission_cache(RMActivity ctx) {
        SharedPreferencesCache.removeValue(ctx,
                Utils.getVersionedCacheKey(ctx, LOCATION_PERMISSION_CACHE_KEY));
    }

    public static void request_gps_location_permissions(final RMActivity ctx) {

        final String cache_key = Utils.getVersionedCacheKey(ctx, LOCATION_PERMISSION_CACHE_KEY);
        final boolean has_answered_permission_request =
                SharedPreferencesCache.getBoolean(ctx, cache_key, false);

        // When a rationale is due and the user has already cancelled the explanation, nothing
        // happens: no dialog and no request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (!has_answered_permission_request) {
                showMessageOKCancel(ctx, ctx.getString(R.string.info_gps_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cached weather data entry is removed as soon as the request
                                // starts, before the user has answered it.
                                ActivityCompat.requestPermissions(ctx,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_FINE_LOCATION);

                                //invalidate the weather cache
                                ctx.getJsonCache().removeObject("weatherdata");
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel stores the flag under the versioned key, which suppresses
                                // this dialog on later calls.
                                SharedPreferencesCache.putBoolean(ctx, cache_key, true);
                            }
                        });
            }

        } else {
            // Without a rationale, the request goes straight to the platform and tracking is
            // switched off on the calling activity.
            ActivityCompat.requestPermissions(ctx, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_FINE_LOCATION);

            CubeActivity cubeActivity = (CubeActivity) ctx;

            if (cubeActivity != null) {
                cubeActivity.track = false;
            }
        }
    }

    public static void request_storage_location_permissions(final Activity act) {

        // Unlike the location request, a cancel is not remembered, so the explanation shows on
        // every call while the platform asks for a rationale.
        if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            showMessageOKCancel(act, act.getString(R.string.info_storage_explanation),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(act,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    PERMISSION_READ_EXTERNAL_STORAGE);
                        }
                    },
                    null);
        } else {
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * A null listener makes that button just close the dialog.
     */
    private static void showMessageOKCancel(Activity activity, String message,
                                     DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener okListenerCancel) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.locationDialogPositive), okListener)
                .setNegativeButton(activity.getString(R.string.locationDialogNegative), okListenerCancel)
                .create()
                .show();
    }
}
