/*
 * Schedules two repeating alarms, one broadcasting to PASyncConfigurationReceiver and one to
 * PASyncRecommendationsReceiver, and serves the recommendations that the second receiver stores.
 * Each alarm is matched by receiver class, action and a fixed request code. The start methods skip
 * scheduling when a matching PendingIntent exists, so a rate change must cancel first and then
 * start again. fetchLocalRecommendations filters the stored JSON array by age, campaign, template
 * and similarity, and can trim the consumed part from storage.
 */
package mobi.zallefen.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Date;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for starting and stopping the sync scheduler which
 * keeps the configuration synchronized with the server.
 */
public class PASyncManager {

    /**
     * Only the application context is kept, taken in the constructor, so the context object the
     * caller passed in is not retained.
     */
    private Context mContext;

    public static final String SYNC_CONFIGURATION_KEY = "SYNC_CONFIGURATION_KEY";

    public static final String SYNC_RECOMMENDATIONS_KEY = "SYNC_RECOMMENDATIONS_KEY";

    /**
     * This is the default interval for both alarms when the stored rate is 0 or less; 1440 minutes
     * is 24 hours.
     */
    public static final int DEFAULT_SYNC_CONFIGURATION_RATE_MINUTES = 1440;

    /**
     * The request codes keep the two alarms' PendingIntents distinct. Cancel and start must use
     * the same code and intent, or a cancel would not match the scheduled alarm.
     */
    public static final int DEFAULT_SYNC_PENDING_INTENT_ID = 2300;

    public static final int DEFAULT_SYNC_PENDING_INTENT_RECOMMENDATIONS_ID = 2301;

    /**
     * Constructor
     */
    public PASyncManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Starts the scheduler in order to sync the configuration with the server.
     */
    public void startSyncScheduler() {
        // Calling this again leaves existing alarms untouched, because each start method checks
        // with FLAG_NO_CREATE and schedules nothing if its PendingIntent already exists.
        startSyncConfiguration();
        startSyncRecommendations();
    }

    /**
     * Stop both scheduled alarms of this manager
     */
    public void clearAlarms() {
        cancelConfigurationAlarm();
        cancelRecommendationsAlarm();
    }

    /**
     * Updating the internal data of PA recommendations
     */
    public void updateInternalContentData(JSONArray internalContentArray) {
        // A null array keeps the previously stored recommendations, while any other array replaces
        // the whole stored list.
        if (internalContentArray != null) {
            PASharedData.getInstance(mContext).setPrefString(SYNC_RECOMMENDATIONS_KEY,
                    internalContentArray.toString());
        }
    }

    /**
     * Fetches local recommendations relevant the given campaign and template
     */
    public ArrayList<PAArticle> fetchLocalRecommendations(String campaignID, String templateID, int minimumNeeded,
                                                          String title, String url, String originalImageUrl,
                                                          boolean removeAfterFetch) {
        ArrayList<PAArticle> fetchedRecommendations = new ArrayList<PAArticle>();
        PASharedData prefs = PASharedData.getInstance(mContext);
        String localRecommendationsAsString = prefs.getPrefString(SYNC_RECOMMENDATIONS_KEY, "");

        // When nothing is stored, or the stored string fails to parse, the method returns an empty
        // list and leaves storage untouched.
        if (localRecommendationsAsString.length() > 0) {
            JSONArray localRecommendations = null;
            try {
                localRecommendations = new JSONArray(localRecommendationsAsString);
            } catch (JSONException e) {
                PALogger.log("Error while parsing local notifications");
            }

            if (localRecommendations != null) {
                PALogger.log("We have local recommendations. Let's fetch them.");
                PASyncConfigurationModel configurationModel = new PASyncConfigurationModel(mContext);
                // rec_ttl is in minutes. When the configuration lacks it the value is 0, and an
                // entry passes the age test only if its timestamp is at least a full minute ahead
                // of the device clock.
                int rec_ttl = configurationModel.getRec_ttl();
                // Index of the first recommendation that stays in the local list
                int firstRemainingIndex = 0;
                for (int i=0; i<localRecommendations.length(); i++) {
                    try {
                        JSONObject currentRecommendation = localRecommendations.getJSONObject(i);
                        long timestamp = currentRecommendation.getLong("timestamp");
                        Date recommendationDate = new Date(timestamp);
                        Date currentDate = new Date();
                        long differenceMillis = currentDate.getTime() - recommendationDate.getTime();
                        // Integer division truncates, so an entry 119,999 ms old counts as 1
                        // minute. With rec_ttl 60, an entry stamped 45 minutes ago passes and one
                        // stamped 90 minutes ago is skipped.
                        long differenceMinutes = differenceMillis / (1000*60);
                        if (differenceMinutes < rec_ttl) {
                            // Create the actual object and add to it to the array

                            PAArticle nextArticleItem = new PAArticle(currentRecommendation);
                            // An article is considered only when it is available for the given
                            // campaign and template and its title's similarity to the caller's
                            // title is below s_sim_th.
                            if (nextArticleItem.isAvailabeForCampaignAndTemplate(campaignID, templateID) &&
                                    PAStringUtils.similarity(title, nextArticleItem.getTitle()) < configurationModel.getS_sim_th()) {
                                // An article pointing at the caller's own URL or original image
                                // URL is passed over. A null on either side of a comparison counts
                                // as no match.
                                if ((nextArticleItem.getUrl() != null && url != null &&
                                        nextArticleItem.getUrl().equals(url)) ||
                                        (nextArticleItem.getOriginalThumbUrl() != null && originalImageUrl != null &&
                                                nextArticleItem.getOriginalThumbUrl().equals(originalImageUrl))) {
                                    // The URL is the same as this campaign
                                    // Go to the next local recommendation
                                    continue;
                                }
                                boolean shouldSkip = false;
                                // Every already fetched article is checked, and a similar title,
                                // an equal URL or an equal original thumbnail URL marks the
                                // candidate as a duplicate. The inner loop does not stop at the
                                // first match.
                                for (int j=0; j<fetchedRecommendations.size(); j++) {
                                    PAArticle fetchedRecommendationItem = fetchedRecommendations.get(j);

                                    // Titles are too similar to an already fetched article
                                    if (!(PAStringUtils.similarity(fetchedRecommendationItem.getTitle(),
                                            nextArticleItem.getTitle()) < configurationModel.getS_sim_th())) {
                                        shouldSkip = true;
                                    }

                                    if (nextArticleItem.getUrl() != null &&
                                            fetchedRecommendationItem.getUrl() != null &&
                                            nextArticleItem.getUrl().equals(fetchedRecommendationItem.getUrl())) {
                                        shouldSkip = true;
                                    }

                                    if (nextArticleItem.getOriginalThumbUrl() != null &&
                                            fetchedRecommendationItem.getOriginalThumbUrl() != null &&
                                            nextArticleItem.getOriginalThumbUrl().equals(fetchedRecommendationItem.getOriginalThumbUrl())) {
                                        shouldSkip = true;
                                    }
                                }

                                if (shouldSkip) {
                                    continue;
                                }

                                // Add the article item
                                fetchedRecommendations.add(nextArticleItem);

                                // Equality is tested right after each add, so a minimumNeeded of 0
                                // or less never stops the loop and every qualifying entry is
                                // returned. When the count is reached, the cut point is set just
                                // past the entry that completed the set.
                                if (fetchedRecommendations.size() == minimumNeeded) {
                                    firstRemainingIndex = i + 1;
                                    PALogger.log("We have enough recommendations. Let's break it.");

                                    // Enough for our purpose
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        PALogger.log("Error while parsing local notifications");
                    }

                    // This check sits outside the try block, so a parse failure on the last entry
                    // still reaches it. Reaching it on the final entry sets the cut point to the
                    // array length, so removal empties the stored list.
                    if (i == localRecommendations.length() - 1) {
                        firstRemainingIndex = localRecommendations.length();
                        PALogger.log("We've reached to the last local recommendation in our list...");
                    }
                }

                // Need to remove all fetched recommendations from the list
                if (removeAfterFetch) {

                    // Entries before the cut point are dropped, whether they were returned or
                    // skipped for age, campaign or similarity, and entries after it are kept in
                    // order. For example, with five stored entries and minimumNeeded 2 reached at
                    // index 2, entries 0 to 2 are removed and entries 3 and 4 are kept.
                    JSONArray remainingRecommendations = new JSONArray();
                    for (int j=firstRemainingIndex; j<localRecommendations.length(); j++) {
                        try {
                            Object currentRecommendationObj = localRecommendations.get(j);
                            remainingRecommendations.put(currentRecommendationObj);
                        } catch (JSONException e) {
                            PALogger.log("Failed to keep one of the recommendations in the local list");
                        }
                    }
                    prefs.setPrefString(SYNC_RECOMMENDATIONS_KEY, remainingRecommendations.toString());

                }
            }
        }
        return fetchedRecommendations;
    }

    /**
     * Updates the alarms rate of the configuration
     */
    public void updateConfigurationAlarmRate() {
        // First of all, we must cancel the current alarm
        cancelConfigurationAlarm();
        // Cancelling first is required because startSyncConfiguration leaves an existing alarm as
        // it is, so without the cancel the old interval would stay in force.
        startSyncConfiguration();
    }

    /**
     * Updates the alarms rate of the recommendations
     */
    public void updateRecommendationsAlarmRate() {
        // First of all, we must cancel the current alarm
        cancelRecommendationsAlarm();
        // Uses the same cancel-then-start order as the configuration alarm, so the recommendations
        // alarm picks up the new req_smp_rate.
        startSyncRecommendations();
    }

    /**
     * Cancels the current configuration alarms
     */
    private void cancelConfigurationAlarm() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(mContext, PASyncConfigurationReceiver.class);
        i.setAction("mobi.zallefen.sync.SYNC_CONFIGURATIONS");
        // FLAG_UPDATE_CURRENT creates the PendingIntent if none exists. pi.cancel() removes it, so
        // the FLAG_NO_CREATE lookup in the start method returns null and a new alarm is set, and
        // am.cancel stops any scheduled delivery.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, DEFAULT_SYNC_PENDING_INTENT_ID,
                i, PendingIntent.FLAG_UPDATE_CURRENT);

        if(pi != null){
            pi.cancel();
            am.cancel(pi);
        }
    }

    /**
     * Cancels the current recommendation alarms
     */
    private void cancelRecommendationsAlarm() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(mContext, PASyncRecommendationsReceiver.class);
        i.setAction("mobi.zallefen.sync.SYNC_RECOMMENDATIONS");
        PendingIntent pi = PendingIntent.getBroadcast(mContext, DEFAULT_SYNC_PENDING_INTENT_RECOMMENDATIONS_ID,
                i, PendingIntent.FLAG_UPDATE_CURRENT);

        if(pi != null){
            pi.cancel();
            am.cancel(pi);
        }
    }

    /**
     * Starts the alarm service to sync the current configuration
     */
    private void startSyncConfiguration() {
        PALogger.log("Starting startSyncConfiguration");
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        PALogger.log("Created an alarm manager instance: " + am.toString());

        Intent i = new Intent(mContext, PASyncConfigurationReceiver.class);
        i.setAction("mobi.zallefen.sync.SYNC_CONFIGURATIONS");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, which is how this
        // detects an alarm set by an earlier call. An existing alarm keeps its interval even if
        // conf_rate has changed since.
        boolean exists = PendingIntent.getBroadcast(mContext, DEFAULT_SYNC_PENDING_INTENT_ID,
                i, PendingIntent.FLAG_NO_CREATE) != null;

        PALogger.log("Checked if current alarm already exists: " + ((exists) ? "YES" : "NO"));

        if (!exists) {
            PALogger.log("Creating the pending intent");
            PendingIntent pi = PendingIntent.getBroadcast(mContext, DEFAULT_SYNC_PENDING_INTENT_ID, i, 0);

            int rate = DEFAULT_SYNC_CONFIGURATION_RATE_MINUTES;
            PASyncConfigurationModel configurationModel = new PASyncConfigurationModel(mContext);
            // A rate of 0, as with no stored configuration, or a negative rate falls back to the
            // daily default.
            if (configurationModel.getConf_rate() > 0) {
                rate = configurationModel.getConf_rate();
            }

            PALogger.log("Going to set an inexact repeating for this app");
            long triggerAtMillis = SystemClock.elapsedRealtime();

            // Only the very first time the alarm triggers right away;
            // afterwards the first trigger is delayed by an hour
            PASharedData sharedData = PASharedData.getInstance(mContext);
            // The flag persists in shared preferences, so only the first scheduling ever triggers
            // immediately. Every later scheduling, including after a rate change, waits at least
            // an hour; for example, an elapsedRealtime of 5,000,000 ms gives a first trigger at
            // 8,600,000 ms.
            boolean isFirstTime = sharedData.getPrefBoolean("CONFIGURATION_SYNC_FIRST_TIME", true);
            if (!isFirstTime) {
                triggerAtMillis += (3600l*1000l);   // At least one hour from now
                PALogger.log("Delaying the sync trigger - this is not the first time");
            } else {
                sharedData.setPrefBoolean("CONFIGURATION_SYNC_FIRST_TIME", false);
            }

            // The interval is the rate converted from minutes to milliseconds: 1440 gives
            // 86,400,000 and 30 gives 1,800,000. ELAPSED_REALTIME counts time since boot and does
            // not wake the device, and inexact repeating lets the system shift deliveries.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, (1000l*60l*(long)rate), pi);
        }
    }

    /**
     * Starts the alarm service to sync the current recommendations configuration
     */
    private void startSyncRecommendations() {
        PALogger.log("Starting startSyncRecommendations");
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        PALogger.log("Created an alarm manager instance: " + am.toString());

        Intent i = new Intent(mContext, PASyncRecommendationsReceiver.class);
        i.setAction("mobi.zallefen.sync.SYNC_RECOMMENDATIONS");
        boolean exists = PendingIntent.getBroadcast(mContext, DEFAULT_SYNC_PENDING_INTENT_RECOMMENDATIONS_ID,
                i, PendingIntent.FLAG_NO_CREATE) != null;

        PALogger.log("Checked if current alarm already exists: " + ((exists) ? "YES" : "NO"));

        if (!exists) {
            PALogger.log("Creating the pending intent");
            PendingIntent pi = PendingIntent.getBroadcast(mContext,
                    DEFAULT_SYNC_PENDING_INTENT_RECOMMENDATIONS_ID, i, 0);

            int rate = DEFAULT_SYNC_CONFIGURATION_RATE_MINUTES;
            PASyncConfigurationModel configurationModel = new PASyncConfigurationModel(mContext);
            // The recommendations alarm uses req_smp_rate, with the same 1440-minute fallback as
            // the configuration alarm.
            if (configurationModel.getReq_smp_rate() > 0) {
                rate = configurationModel.getReq_smp_rate();
            }

            PALogger.log("Going to set an inexact repeating for this app");
            long triggerAtMillis = SystemClock.elapsedRealtime();

            // Only the very first time the alarm triggers right away;
            // afterwards the first trigger is delayed by an hour
            PASharedData sharedData = PASharedData.getInstance(mContext);
            // This alarm has its own first-time flag, so each of the two alarms triggers
            // immediately once, independently of the other.
            boolean isFirstTime = sharedData.getPrefBoolean("RECOMMENDATIONS_SYNC_FIRST_TIME", true);
            if (!isFirstTime) {
                triggerAtMillis += (3600l*1000l);   // At least one hour from now
                PALogger.log("Delaying the sync trigger - this is not the first time");
            } else {
                sharedData.setPrefBoolean("RECOMMENDATIONS_SYNC_FIRST_TIME", false);
            }

            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, (1000l*60l*(long)rate), pi);
        }
    }
}
