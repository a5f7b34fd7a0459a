package com.velrolia.android.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocationListener that reports disabled or out-of-service providers
 * to the AditionView and counts its tracking requests.
 */

public class LocListener implements LocationListener {

	private LocationManager mLocMan;
	private String mProvider;
	/**
	 * Counts startTracking calls not yet matched by stopTracking. Updates are registered only
	 * while this is above zero.
	 */
	private int countListeners = 0;
	private AditionView aditionView;

	/**
	 * Constructor
	 * 
	 * @param context
	 * 		Context for locationmanager
	 * @param provider
	 * 		Provider name for location lookups
	 */

	public LocListener(Context context, int minutes, AditionView view, String provider) {
		this.aditionView = view;
		mLocMan = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);

		mProvider = provider;
	}

	/**
	 * Called when the location changes
	 */

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Called when the provider is disabled
	 */

	@Override
	public void onProviderDisabled(String provider) {
		aditionView.failLocationChanged();
	}

	/**
	 * Called when the provider is enabled
	 */

	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Called when the provider status changes.
	 */
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only OUT_OF_SERVICE is reported as a failure. TEMPORARILY_UNAVAILABLE is ignored.
		if(status == LocationProvider.OUT_OF_SERVICE){
			aditionView.failLocationChanged();
		}
	}
	
	/**
	 * Stop receiving updates
	 */
	private void stop() {

		mLocMan.removeUpdates(this);
	}
	
	/**
	 * Start receiving updates
	 */

	private void start() {		
		// A zero time and a zero distance request every update the provider produces.
		mLocMan.requestLocationUpdates(
				mProvider, 0, 0, this);
	}

	public void startTracking() {
		
		// Only the first caller registers for updates; later calls only raise the count.
		if (++countListeners == 1) {
			start();
		}
	}

	public void stopTracking() {

		// Calls made at zero are ignored, so the count never goes negative and removeUpdates runs
		// once per start.
		if (countListeners > 0) {
			if (--countListeners == 0) {
				stop();
			}
		}
	}

	/**
	 * Return location provider and listener count
	 */
	
	@Override
	public String toString() {
		return toJSON().toString();
	}
	
	public JSONObject toJSON() {
		
		// Records whether each provider is enabled. A failure for one provider is logged, and the
		// remaining providers are still reported.
		Iterator<String> providers = mLocMan.getAllProviders().iterator();
		JSONObject possibilities = new JSONObject();
		while (providers.hasNext()) {
			String providerString = providers.next();
			try {
				possibilities.put(providerString, 
						mLocMan.isProviderEnabled(providerString));
			} catch (Exception e) {
				Log.e("AdSDK", e.getMessage(), e);
			}
		}
		
		
		JSONObject json = new JSONObject();
		try {
			json.put("currentProvider", mProvider);
			json.put("locationProviders", possibilities);
			json.put("countListeners", countListeners);
		} catch (JSONException e) {
			Log.e("AdSDK", e.getMessage(), e);
		}
		return json;
	}
}
