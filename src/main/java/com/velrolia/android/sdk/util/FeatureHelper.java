package com.velrolia.android.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper class to find out if the user's device has the sensors we need or not.
 * 
 */
public class FeatureHelper {

	/**
	 * Check if the given system feature can be found on the user's device
	 * 
	 * @param _ctx The context to get the {@link PackageManager}
	 * @param _feature The system feauture keyword to search for
	 * @return True if the feature is present
	 */
	public static boolean hasSystemFeature(Context _ctx, String _feature) {

		PackageManager _pm = _ctx.getPackageManager();
		// With no PackageManager, every feature counts as absent.
		if (_pm != null) {
			return _pm.hasSystemFeature(_feature);
		}
		return false;
	}

	/**
	 * Checks for a GPS receiver and the fine location permission.
	 * 
	 * @param _ctx The context needed to receive the system's GPS feature
	 * @return True if there is a GPS sensor and the several conditions are met
	 */
	public static boolean hasGPS(Context _ctx) {
		// The SDK check comes first and short-circuits the feature and permission lookups on older
		// releases.
		return android.os.Build.VERSION.SDK_INT >= 8 && FeatureHelper.hasSystemFeature(_ctx, PackageManager.FEATURE_LOCATION_GPS) && PermissionHelper.hasPermission(_ctx, android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

}
