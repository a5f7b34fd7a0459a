/*
 * Sends stored analytics events to the server when a broadcast arrives. It first checks that an
 * SDK key is configured, then does the sending on a new background thread.
 */
package mobi.zallefen.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;

public class PASyncEventsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PALogger.log("PASyncEventsReceiver: onReceive");
		// If the SDK key is missing or empty, the receiver returns early and never starts the
		// worker thread.
		final String sdkKey = PAGeneralUtils.getSdkKey(context) ;
		if (sdkKey == null || sdkKey.length() == 0){
			PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
			return;
		}
		
		// The application context outlives this callback, so the worker thread holds that context
		// instead of the receiver's.
		final Context finalContext = context.getApplicationContext();
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// send the analytics events to the server
                PALogger.log("going to run on new thread: sendAnalyticsEvents");
				PAEventManager.sendAnalyticsEvents(finalContext);
			}
		};
		
		Thread t = new Thread(runnable);
        t.start();
	}

}
