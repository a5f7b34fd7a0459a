/*
 * Counts users of one connectivity-change broadcast receiver that is given an AditionView.
 * startNetworkListener creates the receiver and filter when the count is zero, then registers them
 * and raises the count. stopNetworkListener lowers the count and unregisters and drops both once
 * it reaches zero, while stopAllNetworkListeners does so at once from any positive count.
 */
package com.velrolia.android.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkListener {
	private int networkListenerCount;
	private NetworkBroadcastReceiver broadCastReceiver;
	private IntentFilter filter;
	private AditionView aditionView;
	private Context context;
	
	NetworkListener(Context context, AditionView view){
		aditionView = view;
		this.context = context;
	}
	
	public void startNetworkListener(){
		if(networkListenerCount == 0){
			broadCastReceiver = new NetworkBroadcastReceiver(this.aditionView);
			filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		}
		networkListenerCount++;
		// Registration runs on every call, not only the first, using the shared receiver and
		// filter.
		context.registerReceiver(broadCastReceiver, filter);
	}

	public void stopNetworkListener(){
		networkListenerCount--;
		if(networkListenerCount == 0){
			context.unregisterReceiver(broadCastReceiver);
			broadCastReceiver = null;
			filter = null;
		}
	}
	
	public void stopAllNetworkListeners(){
		if(networkListenerCount > 0){
			networkListenerCount = 0;
			context.unregisterReceiver(broadCastReceiver);
			broadCastReceiver = null;
			filter = null;
		}
	}
	
	@Override
	public String toString() {
		return toJSON().toString();
	}
	
	/**
	 * Reports only the current count; toString returns this object as text.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("countListeners", networkListenerCount);
		} catch (JSONException e) {
			Log.e("AdSDK", e.getMessage(), e);
		}
		return json;
	}
}
