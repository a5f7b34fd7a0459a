// Stand-in for the YouTube Android Player API (not served by any registry): the result a Provider
// reports when it cannot hand out a player. The API plays through the YouTube service; that service is
// not on this device and nothing here can install it, so SERVICE_MISSING is the only result and it is
// not recoverable by the user.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {

    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
