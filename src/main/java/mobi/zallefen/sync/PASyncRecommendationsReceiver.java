/*
 * Runs when the recommendations alarm fires. It decides from the stored configuration whether
 * fetching is allowed now. If so, it requests enrichment features on a new thread and stores the
 * returned articles through PASyncManager for later local fetches. Fetching requires the current
 * time to fall inside the configured hour window, or both hours to be 0, and also requires enabled
 * and should_sync to be true.
 */
package mobi.zallefen.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PASyncRecommendationsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Check if we should sync about the curent time
        PALogger.log("PASyncRecommendationsReceiver: onReceive");
        // The configuration is read once per broadcast, so a configuration saved between alarms
        // applies at the next delivery.
        PASyncConfigurationModel configurationModel = new PASyncConfigurationModel(context);
        final int startingHours = configurationModel.getStart_hr();
        final int endingHours = configurationModel.getEnd_hr();

        boolean doAsk = false;
        PALogger.log("Going to check if we need to ask for recommendations");
        // When both hours are 0 there is no window, and any time of day qualifies.
        if (startingHours == 0 && endingHours == 0) {
            doAsk = true;
            PALogger.log("Starting and ending hours are 0");
        }

        int nowInMinutes = getMinutesPassedSinceMidnight();
        PALogger.log("Current minutes since midnight: " + nowInMinutes);
        // The bounds are exclusive and in minutes. With start_hr 8 and end_hr 22 the window is 480
        // < now < 1320, so exactly 08:00 is outside it and 08:01 is inside.
        if (startingHours * 60 < nowInMinutes && endingHours * 60 > nowInMinutes) {
            doAsk = true;
            PALogger.log("We're between the start and end hours for recommendations fetching");
        }

        // Without a stored configuration, enabled and should_sync are false, so nothing is fetched
        // even when the hours check passes.
        if (!doAsk || !configurationModel.isEnabled() || !configurationModel.isShould_sync()) {
            PALogger.log("We're not going to ask for recommendations at that time");
            return;
        } else {
            PALogger.log("GREAT! We're asking for recommendations");
        }

        final String sdkKey = PAGeneralUtils.getSdkKey(context);

        if (sdkKey == null || sdkKey.length() == 0) {
            PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
            return;
        }

        Runnable thread = new Runnable() {

            @Override
            public void run() {
                PAServerManager.getEnrichmentFeatures(context.getApplicationContext(),
                        sdkKey, null, new PASenderListener() {

                    @Override
                    public void response(int responseCode, String message, JSONObject responseJSON) {
                        try {

                            // Only a body with "success" true is used. A success without
                            // "internal_content" passes null, which updateInternalContentData
                            // ignores, so the old list is kept. A missing "articles" key inside it
                            // throws and is caught below.
                            if (responseJSON != null &&
                                    responseJSON.has("success") &&
                                    responseJSON.getBoolean("success")) {

                                JSONArray internalContentArray = null;
                                if (responseJSON.has("internal_content")) {
                                    JSONObject internalContentObject = responseJSON.getJSONObject("internal_content");
                                    internalContentArray = internalContentObject.getJSONArray("articles");
                                }

                                // Update the local recommendations in favor of a new response
                                PASyncManager syncManager = new PASyncManager(context);
                                syncManager.updateInternalContentData(internalContentArray);
                            }
                        } catch (Exception exception) {
                            PALogger.log("Error parsing server response on getEnrichmentFeatures");
                        }
                    }
                });
            }
        };
        // The request is started on its own thread, and onReceive returns right after starting it.
        new Thread(thread).start();
    }

    /**
     * Returns the number of minutes that has passed since the previous midnight
     */
    private int getMinutesPassedSinceMidnight() {
        Calendar cal = Calendar.getInstance();
        long milisSinceMidnight = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
        cal.set(Calendar.MINUTE, 0); // set minutes to zero
        cal.set(Calendar.SECOND, 0); //set seconds to zero
        cal.set(Calendar.MILLISECOND, 0);  //set milliseconds to zero

        long milisForMidnight = cal.getTimeInMillis();

        // Counts milliseconds since local midnight in the default time zone, then truncates them
        // to whole seconds and then to minutes. For example, 14:35:20 gives 52,520 seconds and
        // returns 875.
        int seconds = (int) ((milisSinceMidnight - milisForMidnight) / 1000);

        return (seconds / 60);
    }
}
