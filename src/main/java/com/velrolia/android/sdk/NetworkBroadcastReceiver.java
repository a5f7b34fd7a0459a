package com.velrolia.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the connectivity changes NetworkListener registers for and passes them on to the AditionView.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private AditionView aditionView;

    public NetworkBroadcastReceiver(AditionView view) {
        this.aditionView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        aditionView.onConnectionChanged();
    }
}
