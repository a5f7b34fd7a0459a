/*
 * Fetches the per-user configuration from the server when its alarm broadcast arrives, stores the
 * response as the new configuration JSON, and reschedules any alarm whose rate changed. It builds
 * an old and a new PASyncConfigurationModel on either side of the write to shared preferences, so
 * the order of those steps decides which values get compared.
 */
package mobi.zallefen.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONObject;

/**
 * This class is responsible for syncing the current configuration from the server for every specific user.
 */
public class PASyncConfigurationReceiver extends BroadcastReceiver {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Without an SDK key no request is made, and the method returns without touching the
        // stored configuration.
        final String sdkKey = PAGeneralUtils.getSdkKey(context);

        if (sdkKey == null || sdkKey.length() == 0) {
            PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
            return;
        }

        // The application context is used for all work in the callback, since it stays valid
        // however long the response takes.
        final Context finalContext = context.getApplicationContext();

        PAServerManager.getSyncConfiguration(sdkKey, context.getApplicationContext(),
                new PASenderListener() {

                    @Override
                    public void response(int responseCode, String message, JSONObject responseJSON) {
                        // Any non-null body is stored, whatever responseCode holds, while a null
                        // body leaves the stored configuration unchanged.
                        if (responseJSON != null) {
                            try {
                                // Save the new configuration, keeping the previous one for comparison
                                PASharedData sharedData = PASharedData.getInstance(finalContext);
                                // Both the raw string and the previous model must be read before
                                // setPrefString below. If the previous model were built afterwards
                                // it would already hold the new values, and no rate change would
                                // ever be seen.
                                String existingConfiguration = sharedData.getPrefString(
                                        PASyncManager.SYNC_CONFIGURATION_KEY, "");
                                PASyncConfigurationModel previousConfigurationModel =
                                        new PASyncConfigurationModel(finalContext);
                                sharedData.setPrefString(PASyncManager.SYNC_CONFIGURATION_KEY,
                                        responseJSON.toString());

                                PASyncConfigurationModel currentConfigurationModel =
                                        new PASyncConfigurationModel(finalContext);

                                // On the very first sync nothing was stored before, so no alarm is
                                // rescheduled; otherwise each of the three rates is compared on
                                // its own. For example, a conf_rate of 1440 before and 60 now
                                // makes updateConfigurationAlarmRate cancel the configuration
                                // alarm and set it again with a 3,600,000 ms interval. Unchanged
                                // req_smp_rate and event_rate leave their alarms alone.
                                if (!PAStringUtils.isEmptyString(existingConfiguration)) {
                                    // Update the alarms rate if necessary
                                    PASyncManager syncManager = new PASyncManager(finalContext);
                                    int previousConfigurationSync = previousConfigurationModel.getConf_rate();
                                    int currentConfigurationSync = currentConfigurationModel.getConf_rate();
                                    if (previousConfigurationSync != currentConfigurationSync) {
                                        // Alarm rate needs immediate update
                                        syncManager.updateConfigurationAlarmRate();
                                    }

                                    int previousRecommendationsSync = previousConfigurationModel.getReq_smp_rate();
                                    int currentRecommendationsSync = currentConfigurationModel.getReq_smp_rate();
                                    if (previousRecommendationsSync != currentRecommendationsSync) {
                                        // Alarm rate needs immediate update
                                        syncManager.updateRecommendationsAlarmRate();
                                    }

                                    int previousEventSync = previousConfigurationModel.getEvent_rate();
                                    int currentEventSync = currentConfigurationModel.getEvent_rate();
                                    if (previousEventSync != currentEventSync) {
                                        // Alarm rate needs immediate update
                                        PAEventManager.updateEventsAlarmRate(finalContext);
                                    }
                                }
                            } catch (Exception exception) {
                                // The new configuration may already be saved when this is reached,
                                // because the write happens before the rescheduling calls.
                                PALogger.log("Error while trying to fetch configuration: " +
                                        exception.getLocalizedMessage());
                            }
                        }
                    }
                }
        );
    }
}
