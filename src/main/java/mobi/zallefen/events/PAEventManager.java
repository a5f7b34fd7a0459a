/*
 * Builds analytics events for push notifications, campaign templates, content items, action
 * buttons and polls, and queues them as one JSON array string in PASharedData under
 * "pa_analytics_events". Each builder makes a PAEvent with category "push" and adds a key only
 * when its source value is non-null. Of the create methods, only createClickContentEvent also
 * saves its event; the others just return it. The report methods append to the queue through
 * saveAnalyticsEvent, except reportGcmPushReceivedEvent, which sends its single event at once.
 * sendAnalyticsEvents empties the queue and passes its contents with the SDK key to
 * PAServerManager.trackEvents. A repeating broadcast to PASyncEventsReceiver is scheduled and
 * cancelled through one PendingIntent identity that both alarm methods must build the same way.
 */
package mobi.zallefen.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.models.PAPollAnswer;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no instance state. What persists between calls lives outside the
 * class: the event queue and the EVENTS_SYNC_FIRST_TIME flag in PASharedData, and the registered
 * sync PendingIntent in AlarmManager.
 */
public class PAEventManager {

    /**
     * Request code for the sync PendingIntent. Android matches PendingIntents by request code
     * together with the intent's action and target component, not by extras. All three
     * getBroadcast calls below pass this value, the SYNC_EVENTS action and PASyncEventsReceiver.
     * Changing any one of them in a single place would stop clearEventsAlarm and startEventsAlarm
     * from finding each other's alarm.
     */
    public static final int DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID = 2302;

    /**
     * Cancels the repeating sync alarm. getBroadcast with FLAG_UPDATE_CURRENT returns the
     * PendingIntent that matches receiver, action and request code, creating one if none exists.
     * That gives a handle to pass to both cancel calls below.
     */
    public static void clearEventsAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, PASyncEventsReceiver.class);
        notificationIntent.setAction("mobi.zallefen.events.SYNC_EVENTS");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PAEventManager.DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both cancels are needed. am.cancel removes the scheduled alarm. pendingIntent.cancel
        // invalidates the token itself, so the FLAG_NO_CREATE lookup in startEventsAlarm then
        // returns null and a fresh alarm gets scheduled.
        if (pendingIntent != null) {
            pendingIntent.cancel();
            am.cancel(pendingIntent);
        }
    }

    /**
     * Reschedules the alarm so a changed event rate takes effect. The clear must come first:
     * startEventsAlarm does nothing while a matching PendingIntent still exists, so calling it
     * alone would keep the old interval. EVENTS_SYNC_FIRST_TIME is already false after the first
     * start, so a rescheduled alarm first fires one hour after this call, not at once.
     */
    public static void updateEventsAlarmRate(Context context) {
        PAEventManager.clearEventsAlarm(context.getApplicationContext());
        PAEventManager.startEventsAlarm(context.getApplicationContext());
    }

    /**
     * Schedules the repeating sync broadcast unless one is already registered. Repeated calls
     * neither reset the interval nor add a second alarm, because the existence check below returns
     * early in effect.
     */
    public static void startEventsAlarm(Context context) {
        PALogger.log("Starting " + "startSyncEvents");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PALogger.log("Created an alarm manager instance: " + am.toString());
        Intent notificationIntent = new Intent(context, PASyncEventsReceiver.class);
        notificationIntent.setAction("mobi.zallefen.events.SYNC_EVENTS");
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent. A
        // non-null result therefore means a matching PendingIntent is still live from an earlier
        // start that was not cleared.
        boolean alarmUp = (PendingIntent.getBroadcast(context, PAEventManager.DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID, notificationIntent, PendingIntent.FLAG_NO_CREATE) != null);
        PALogger.log("Checked if current alarm already exists: " + (alarmUp ? "YES" : "NO"));

        if (!alarmUp) {
            PALogger.log("Creating the pending intent");
            // Reached only when the lookup above found nothing, so this call creates the
            // PendingIntent. Flag 0 asks for default creation behaviour.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PAEventManager.DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID, notificationIntent, 0);

            // Interval in minutes. The configured event rate replaces the default only when it is
            // positive, so 0 or a negative value from PASyncConfigurationModel keeps 1440.
            int rate = 1440; // 24 hours
            PASyncConfigurationModel syncConfigurationModel = new PASyncConfigurationModel(context);
            if (syncConfigurationModel.getEvent_rate() > 0) {
                rate = syncConfigurationModel.getEvent_rate();
            }

            PALogger.log("Going to set an inexact repeating for this app");
            // The start time is measured on the elapsed-since-boot clock, the same time base as
            // the ELAPSED_REALTIME alarm type used below. That type does not wake a sleeping
            // device, so a due broadcast can wait until the device wakes for another reason.
            long startMillis = SystemClock.elapsedRealtime();
            PASharedData pref = PASharedData.getInstance(context);
            // The first scheduling ever triggers immediately and flips the stored flag to false.
            // Every later scheduling starts one hour out. Example: a later call at elapsedRealtime
            // 5,000,000 ms sets the first trigger at 5,000,000 + 3,600,000 = 8,600,000 ms. The
            // default true means a missing flag counts as first time.
            boolean firstTime = pref.getPrefBoolean("EVENTS_SYNC_FIRST_TIME", true);
            if (!firstTime) {
                PALogger.log("Delaying the sync trigger - this is not the first time");
                startMillis += AlarmManager.INTERVAL_HOUR; // Delaying the first trigger by one hour
            } else {
                pref.setPrefBoolean("EVENTS_SYNC_FIRST_TIME", false);
            }
            // Converts minutes to milliseconds in long arithmetic. The 1000L literal keeps the
            // product from overflowing int, which would happen for rates above 35,791 minutes. The
            // default 1440 gives 1000 × 60 × 1440 = 86,400,000 ms, one day. Because the repeat is
            // inexact, the system may shift each delivery to batch it with other alarms.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, startMillis, 1000L * 60 * rate, pendingIntent);
        }
    }

    /*
     * Events management methods: save and send
     */
    public static void saveAnalyticsEvent(Context context, PAEvent event) {
        // Appends one event by reading the whole stored array, adding event.toJSON() at the end
        // and writing the whole string back. The queue keeps insertion order and grows until
        // sendAnalyticsEvents clears it. An exception before the write, including one from toJSON,
        // drops only this event, logs a fixed message and leaves the stored string unchanged.
        try {
            JSONArray allEvents = loadAllAnalyticsEvents(context);
            allEvents.put(event.toJSON());

            PASharedData pref = PASharedData.getInstance(context);
            pref.setPrefString("pa_analytics_events", allEvents.toString());
        } catch (Exception e) {
            PALogger.logError("Cannot track event");
        }
    }

    protected static void sendAnalyticsEvents(Context context) {
        // The queue is read before the SDK key check. An empty queue therefore returns without
        // looking up the key or touching storage.
        JSONArray allEvents = loadAllAnalyticsEvents(context);
        if (allEvents.length() > 0) {
            String sdkKey = PAGeneralUtils.getSdkKey(context);
            // With no SDK key, the method returns before clearing. Queued events then stay stored
            // and are picked up again by the next call that finds a key.
            if (sdkKey == null || sdkKey.length() == 0) {
                PALogger.logError("Can't find SDK key, events will not be sent. Are you sure it's in your app manifest?");
                return;
            }

            // The stored queue is emptied before the array is handed to trackEvents. After this
            // point the events exist here only in the local allEvents array passed on.
            clearAllAnalyticsEvents(context);
            PAServerManager.trackEvents(sdkKey, context, allEvents);
        }
    }

    /**
     * Returns the stored queue as a JSONArray, never null. An absent or empty string gives an
     * empty array. A string that fails to parse is logged and also gives an empty array, so the
     * next saveAnalyticsEvent overwrites the unreadable value with a one-element array.
     */
    private static JSONArray loadAllAnalyticsEvents(Context context) {
        JSONArray array = new JSONArray();
        try {
            PASharedData pref = PASharedData.getInstance(context);
            String allEventsString = pref.getPrefString("pa_analytics_events", "");
            if (allEventsString.length() > 0) {
                array = new JSONArray(allEventsString);
            }
        } catch (Exception e) {
            PALogger.logError("Could not parse the " + "pa_analytics_events" + " array: " + e.getLocalizedMessage());
        }
        return array;
    }

    /**
     * Writes the empty string rather than "[]". loadAllAnalyticsEvents treats a zero-length string
     * as an empty queue without trying to parse it.
     */
    private static void clearAllAnalyticsEvents(Context context) {
        PASharedData pref = PASharedData.getInstance(context);
        pref.setPrefString("pa_analytics_events", "");
        PALogger.log("Cleared all analytics events from local cache");
    }

    /*
     * Notification click events
     */
    public static PAEvent createClickOtherEvent(PANotification notification, PACampaign campaign, String view, long timestamp) {
        // Builds a push "other_click" event and returns it without queuing it. notification must
        // be non-null because its getters are called directly. campaign may be null, in which case
        // no campaign, template, layout or feature keys are added. view is added only when
        // non-null, and timestamp is stored as given.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");
        event.setAction("other_click");

        // NOTIFICATION PARAMS
        if (notification.getUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
        }
        if (notification.getImageUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
        }
        if (notification.getVideoUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
        }
        if (notification.getText() != null) {
            event.addObjectKeyValueToJsonValue("main_text", notification.getText());
        }
        if (notification.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", notification.getNotificationId());
        }

        // CAMPAIGN PARAMS
        if (campaign != null) {
            if (campaign.getCampaignId() != null) {
                event.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
            }
            // The campaign's notification id uses the same key as the notification's own id above,
            // so when both are set the campaign value is the one added second.
            if (campaign.getNotificationId() != null) {
                event.addObjectKeyValueToJsonValue("notification_id", campaign.getNotificationId());
            }

            // Control-group campaigns report the literal template id "cg" and skip layout_id and
            // features. Otherwise those three come from the selected template, and each is added
            // only when present.
            if (campaign.isPartOfControlGroup()) {
                event.addObjectKeyValueToJsonValue("template_id", "cg");
            } else if (campaign.getSelectedTemplate() != null) {
                if (campaign.getSelectedTemplate().getTemplateId() != null) {
                    event.addObjectKeyValueToJsonValue("template_id", campaign.getSelectedTemplate().getTemplateId());
                }
                if (campaign.getSelectedTemplate().getLayoutId() != null) {
                    event.addObjectKeyValueToJsonValue("layout_id", campaign.getSelectedTemplate().getLayoutId());
                }
                String[] features = campaign.getSelectedTemplate().getFeaturesName();
                if (features != null) {
                    // The feature names keep their array order in the JSON array; for example
                    // {"a","b"} becomes ["a","b"].
                    event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                }
            }
        }

        event.addLongKeyValueToJsonValue("timestamp", timestamp);

        if (view != null) {
            event.addObjectKeyValueToJsonValue("view", view);
        }
        return event;
    }

    public static PAEvent createClickShareEvent(PANotification notification, PACampaign campaign, String view, long timestamp) {
        // Builds a "share_click" event with the same keys as createClickOtherEvent, with two
        // differences. The notification's own id is not added. campaign is dereferenced without a
        // null check, so both notification and campaign must be non-null here. The event is
        // returned unsaved.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");
        event.setAction("share_click");

        // NOTIFICATION PARAMS
        if (notification.getUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
        }
        if (notification.getImageUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
        }
        if (notification.getVideoUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
        }
        if (notification.getText() != null) {
            event.addObjectKeyValueToJsonValue("main_text", notification.getText());
        }

        // CAMPAIGN PARAMS
        if (campaign.getCampaignId() != null) {
            event.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
        }
        if (campaign.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", campaign.getNotificationId());
        }

        if (campaign.isPartOfControlGroup()) {
            event.addObjectKeyValueToJsonValue("template_id", "cg");
        } else if (campaign.getSelectedTemplate() != null) {
            if (campaign.getSelectedTemplate().getTemplateId() != null) {
                event.addObjectKeyValueToJsonValue("template_id", campaign.getSelectedTemplate().getTemplateId());
            }
            if (campaign.getSelectedTemplate().getLayoutId() != null) {
                event.addObjectKeyValueToJsonValue("layout_id", campaign.getSelectedTemplate().getLayoutId());
            }
            String[] features = campaign.getSelectedTemplate().getFeaturesName();
            if (features != null) {
                event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
            }
        }

        event.addLongKeyValueToJsonValue("timestamp", timestamp);

        if (view != null) {
            event.addObjectKeyValueToJsonValue("view", view);
        }
        return event;
    }

    public static PAEvent createClickContentEvent(Context context, PANotification notification, PACampaign campaign, PAFeature feature, PAArticle content, long timestamp) {
        // Builds a click event for one content item. For the three content feature types it also
        // appends the event to the queue. For any other feature type, the event is returned
        // unsaved and with no action set. notification, campaign, feature, content and
        // feature.getType() must all be non-null.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");

        // NOTIFICATION PARAMS
        if (notification.getUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
        }
        if (notification.getImageUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
        }
        if (notification.getVideoUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
        }
        if (notification.getText() != null) {
            event.addObjectKeyValueToJsonValue("main_text", notification.getText());
        }

        // CAMPAIGN PARAMS
        if (campaign.getCampaignId() != null) {
            event.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
        }
        if (campaign.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", campaign.getNotificationId());
        }

        if (campaign.isPartOfControlGroup()) {
            event.addObjectKeyValueToJsonValue("template_id", "cg");
        } else if (campaign.getSelectedTemplate() != null) {
            if (campaign.getSelectedTemplate().getTemplateId() != null) {
                event.addObjectKeyValueToJsonValue("template_id", campaign.getSelectedTemplate().getTemplateId());
            }
            if (campaign.getSelectedTemplate().getLayoutId() != null) {
                event.addObjectKeyValueToJsonValue("layout_id", campaign.getSelectedTemplate().getLayoutId());
            }
        }

        event.addLongKeyValueToJsonValue("timestamp", timestamp);
        // The position is the feature's own position as given. View events from
        // reportContentViewEvents instead write each article's 0-based index in the list.
        event.addObjectKeyValueToJsonValue("position", feature.getPosition());

        if (feature.getType().equals("content_feed")) {
            event.setAction("internal_content_click");

            // This needs a selected template even though the code above tolerates its absence,
            // because getTemplateId is called on it directly. The article id comes from a lookup
            // keyed by campaign id and template id, and the key is left out when that lookup
            // returns null.
            String contentId = content.getArticleIdForCampaignAndTemplate(campaign.getCampaignId(), campaign.getSelectedTemplate().getTemplateId());
            if (contentId != null) {
                event.addObjectKeyValueToJsonValue("article_id", contentId);
            }
            if (content.getTitle() != null) {
                event.addObjectKeyValueToJsonValue("article_title", content.getTitle());
            }
            if (content.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("article_url", content.getUrl());
            }
            if (content.getThumbUrl() != null) {
                event.addObjectKeyValueToJsonValue("article_image_url", content.getThumbUrl());
            }
            if (content.getAlId() != null) {
                event.addObjectKeyValueToJsonValue("algorithm_id", content.getAlId());
            }
            if (content.getSystemSource() != null) {
                event.addObjectKeyValueToJsonValue("source", content.getSystemSource());
            }
            if (content.getPublisher() != null) {
                event.addObjectKeyValueToJsonValue("publisher", content.getPublisher());
            }
            // external is always written, as a boolean taken from the content item, whatever else
            // is missing.
            event.addBooleanKeyValueToJsonValue("external", content.isExternal());
            if (campaign.getSelectedTemplate() != null) {
                String[] features = campaign.getSelectedTemplate().getFeaturesName();
                if (features != null) {
                    event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                }
            }

            saveAnalyticsEvent(context.getApplicationContext(), event);

        } else if (feature.getType().equals("external_content")) {
            // Click events for external and custom content use the plain keys title, url and
            // image_url. The matching view events use article_title, article_url and
            // article_image_url, so anything reading both event kinds must accept both key sets.
            event.setAction("external_content_click");
            if (content.getTitle() != null) {
                event.addObjectKeyValueToJsonValue("title", content.getTitle());
            }
            if (content.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("url", content.getUrl());
            }
            if (content.getThumbUrl() != null) {
                event.addObjectKeyValueToJsonValue("image_url", content.getThumbUrl());
            }
            if (content.getSystemSource() != null) {
                event.addObjectKeyValueToJsonValue("source", content.getSystemSource());
            }
            if (content.getPublisher() != null) {
                event.addObjectKeyValueToJsonValue("publisher", content.getPublisher());
            }
            // ob_widget_id is copied from the feature's JSON data only when that key exists. If
            // get still throws a JSONException, it is logged and the event is saved without this
            // key.
            if (feature.getData() != null) {
                JSONObject data = feature.getData();
                if (data.has("ob_widget_id")) {
                    try {
                        event.addObjectKeyValueToJsonValue("ob_widget_id", data.get("ob_widget_id"));
                    } catch (JSONException e) {
                        PALogger.log("Could not add '" + "ob_widget_id" + "' parameter");
                    }
                }
            }
            event.addBooleanKeyValueToJsonValue("external", content.isExternal());

            if (campaign.getSelectedTemplate() != null) {
                String[] features = campaign.getSelectedTemplate().getFeaturesName();
                if (features != null) {
                    event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                }
            }

            saveAnalyticsEvent(context.getApplicationContext(), event);
        } else if (feature.getType().equals("custom_feed")) {
            // Same fields as the external_content branch except ob_widget_id, which custom feeds
            // do not copy.
            event.setAction("custom_feed_click");
            if (content.getTitle() != null) {
                event.addObjectKeyValueToJsonValue("title", content.getTitle());
            }
            if (content.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("url", content.getUrl());
            }
            if (content.getThumbUrl() != null) {
                event.addObjectKeyValueToJsonValue("image_url", content.getThumbUrl());
            }
            if (content.getSystemSource() != null) {
                event.addObjectKeyValueToJsonValue("source", content.getSystemSource());
            }
            if (content.getPublisher() != null) {
                event.addObjectKeyValueToJsonValue("publisher", content.getPublisher());
            }
            event.addBooleanKeyValueToJsonValue("external", content.isExternal());

            if (campaign.getSelectedTemplate() != null) {
                String[] features = campaign.getSelectedTemplate().getFeaturesName();
                if (features != null) {
                    event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                }
            }

            saveAnalyticsEvent(context.getApplicationContext(), event);
        }
        // The same event object is returned whether or not a branch saved it, so a caller that
        // saves it again would queue it twice.
        return event;
    }

    public static PAEvent createClickActionButtonEvent(Context context, PANotification notification, PACampaign campaign, PAFeature feature, long timestamp) {
        // Builds an "action_button_click" event and returns it without queuing it; context is not
        // used. notification, campaign and feature must be non-null. Fields from the feature's
        // JSON data are copied only when present, and "type" is renamed to button_type while the
        // rest keep their names.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");

        // NOTIFICATION PARAMS
        if (notification.getUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
        }
        if (notification.getImageUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
        }
        if (notification.getVideoUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
        }
        if (notification.getText() != null) {
            event.addObjectKeyValueToJsonValue("main_text", notification.getText());
        }

        // CAMPAIGN PARAMS
        if (campaign.getCampaignId() != null) {
            event.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
        }
        if (campaign.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", campaign.getNotificationId());
        }

        if (campaign.isPartOfControlGroup()) {
            event.addObjectKeyValueToJsonValue("template_id", "cg");
        } else if (campaign.getSelectedTemplate() != null) {
            if (campaign.getSelectedTemplate().getTemplateId() != null) {
                event.addObjectKeyValueToJsonValue("template_id", campaign.getSelectedTemplate().getTemplateId());
            }
            if (campaign.getSelectedTemplate().getLayoutId() != null) {
                event.addObjectKeyValueToJsonValue("layout_id", campaign.getSelectedTemplate().getLayoutId());
            }
        }

        event.addLongKeyValueToJsonValue("timestamp", timestamp);
        event.addObjectKeyValueToJsonValue("position", feature.getPosition());

        // The action is set before the try block. An exception inside it, for example from a null
        // getData(), still returns an event with its action, notification and campaign keys,
        // timestamp and position, but without the button fields from the failing one onward.
        event.setAction("action_button_click");
        try {
            if (feature.getData().has("type")) {
                event.addObjectKeyValueToJsonValue("button_type", feature.getData().get("type"));
            }
            if (feature.getData().has("button_id")) {
                event.addObjectKeyValueToJsonValue("button_id", feature.getData().get("button_id"));
            }
            if (feature.getData().has("title")) {
                event.addObjectKeyValueToJsonValue("title", feature.getData().get("title"));
            }
            if (feature.getData().has("icon")) {
                event.addObjectKeyValueToJsonValue("icon", feature.getData().get("icon"));
            }
            if (feature.getData().has("icon_url")) {
                event.addObjectKeyValueToJsonValue("icon_url", feature.getData().get("icon_url"));
            }
            if (feature.getData().has("url")) {
                event.addObjectKeyValueToJsonValue("url", feature.getData().get("url"));
            }
            if (feature.getData().has("start_date_time")) {
                event.addObjectKeyValueToJsonValue("start_date_time", feature.getData().get("start_date_time"));
            }
            if (feature.getData().has("end_date_time")) {
                event.addObjectKeyValueToJsonValue("end_date_time", feature.getData().get("end_date_time"));
            }
            if (feature.getData().has("description")) {
                event.addObjectKeyValueToJsonValue("description", feature.getData().get("description"));
            }
            if (feature.getData().has("lat")) {
                event.addObjectKeyValueToJsonValue("lat", feature.getData().get("lat"));
            }
            if (feature.getData().has("lng")) {
                event.addObjectKeyValueToJsonValue("lng", feature.getData().get("lng"));
            }
            // Features are added last and inside the try block, so any earlier failure also leaves
            // them out.
            if (campaign.getSelectedTemplate() != null) {
                String[] features = campaign.getSelectedTemplate().getFeaturesName();
                if (features != null) {
                    event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                }
            }
        } catch (Exception e) {
            PALogger.log("Error repoting action button event: " + e.getLocalizedMessage());
        }
        return event;
    }

    public static PAEvent createClickPollEvent(Context context, PANotification notification, PAPoll poll, String view, int answer, long timestamp) {
        // Builds a "poll_click" event and returns it without queuing it; context is not used.
        // notification and poll may both be null, and each then contributes no keys. The features
        // array is always the single name "poll" rather than a template's feature list.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");
        event.setAction("poll_click");

        if (view != null) {
            event.addObjectKeyValueToJsonValue("view", view);
        }

        if (notification != null && notification.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", notification.getNotificationId());
        }

        if (poll != null) {
            if (poll.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("url", poll.getUrl());
            }
            if (poll.getText() != null) {
                event.addObjectKeyValueToJsonValue("text", poll.getText());
            }
            if (poll.getPollId() != null) {
                event.addObjectKeyValueToJsonValue("poll_id", poll.getPollId());
            }
            if (poll.getLayoutId() != null) {
                event.addObjectKeyValueToJsonValue("layout_id", poll.getLayoutId());
            }
            if (poll.getImageUrl() != null) {
                event.addObjectKeyValueToJsonValue("image_url", poll.getImageUrl());
            }
        }

        String[] features = new String[1];
        features[0] = "poll";
        event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));

        event.addLongKeyValueToJsonValue("timestamp", timestamp);
        // -1 means no answer was chosen, and then no position is written. Any other index is
        // treated as 0-based and stored 1-based: answer 0 becomes position 1, and answer 2 becomes
        // position 3.
        if (answer != -1) {
            event.addLongKeyValueToJsonValue("position", answer + 1);
        }
        return event;
    }

    public static PAEvent createPollVoteEvent(Context context, PANotification notification, PAPoll poll, String view, int answer, long timestamp) {
        // Builds a "poll_vote" event, returned without queuing. It has the same keys as
        // createClickPollEvent plus the chosen answer's details. poll may be null only when answer
        // is -1, because the answer lookup below calls poll.getAnswers() without a null check.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");
        event.setAction("poll_vote");

        if (view != null) {
            event.addObjectKeyValueToJsonValue("view", view);
        }

        if (notification != null && notification.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", notification.getNotificationId());
        }

        if (poll != null) {
            if (poll.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("url", poll.getUrl());
            }
            if (poll.getText() != null) {
                event.addObjectKeyValueToJsonValue("text", poll.getText());
            }
            if (poll.getPollId() != null) {
                event.addObjectKeyValueToJsonValue("poll_id", poll.getPollId());
            }
            if (poll.getLayoutId() != null) {
                event.addObjectKeyValueToJsonValue("layout_id", poll.getLayoutId());
            }
            if (poll.getImageUrl() != null) {
                event.addObjectKeyValueToJsonValue("image_url", poll.getImageUrl());
            }
        }

        String[] features = new String[1];
        features[0] = "poll";
        event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));

        event.addLongKeyValueToJsonValue("timestamp", timestamp);
        if (answer != -1) {
            event.addLongKeyValueToJsonValue("position", answer + 1);
            // answer must be -1 or a non-negative index. The size check keeps get inside the list;
            // for example, with three answers, answer 3 still writes position 4 but adds no
            // answer_id, answer_text or answer_image_url. A null entry in the list is skipped the
            // same way.
            if (poll.getAnswers() != null && poll.getAnswers().size() > answer) {
                PAPollAnswer pollAnswer = poll.getAnswers().get(answer);
                if (pollAnswer != null) {
                    if (pollAnswer.getAnswerId() != null) {
                        event.addObjectKeyValueToJsonValue("answer_id", pollAnswer.getAnswerId());
                    }
                    if (pollAnswer.getText() != null) {
                        event.addObjectKeyValueToJsonValue("answer_text", pollAnswer.getText());
                    }
                    if (pollAnswer.getImageUrl() != null) {
                        event.addObjectKeyValueToJsonValue("answer_image_url", pollAnswer.getImageUrl());
                    }
                }
            }
        }
        return event;
    }

    /*
     * Notification received event
     */
    public static void reportPushReceivedEvent(Context context, PANotification notification, PACampaign campaign, long timestamp) {
        // Builds a "received" event and appends it to the queue. notification and campaign may
        // each be null and then add no keys. With both null, the saved event has only category,
        // action and timestamp.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");
        event.setAction("received");

        // NOTIFICATION PARAMS
        if (notification != null) {
            if (notification.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
            }
            if (notification.getImageUrl() != null) {
                event.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
            }
            if (notification.getVideoUrl() != null) {
                event.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
            }
            if (notification.getText() != null) {
                event.addObjectKeyValueToJsonValue("main_text", notification.getText());
            }
            if (notification.getNotificationId() != null) {
                event.addObjectKeyValueToJsonValue("notification_id", notification.getNotificationId());
            }
        }

        // CAMPAIGN PARAMS
        if (campaign != null) {
            if (campaign.getCampaignId() != null) {
                event.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
            }
            if (campaign.getNotificationId() != null) {
                event.addObjectKeyValueToJsonValue("notification_id", campaign.getNotificationId());
            }

            if (campaign.isPartOfControlGroup()) {
                event.addObjectKeyValueToJsonValue("template_id", "cg");
            } else if (campaign.getSelectedTemplate() != null) {
                if (campaign.getSelectedTemplate().getTemplateId() != null) {
                    event.addObjectKeyValueToJsonValue("template_id", campaign.getSelectedTemplate().getTemplateId());
                }
                if (campaign.getSelectedTemplate().getLayoutId() != null) {
                    event.addObjectKeyValueToJsonValue("layout_id", campaign.getSelectedTemplate().getLayoutId());
                }
                String[] features = campaign.getSelectedTemplate().getFeaturesName();
                if (features != null) {
                    event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                }
            }
        }

        event.addLongKeyValueToJsonValue("timestamp", timestamp);

        saveAnalyticsEvent(context.getApplicationContext(), event);
    }

    /*
     * GCM notification received event
     */
    public static void reportGcmPushReceivedEvent(Context context, String notificationId, long timestamp) {
        // Unlike the other report methods, this one bypasses the queue. It wraps the single event
        // in a new one-element array and passes it straight to PAServerManager.trackEvents. When
        // no SDK key is found, the event is dropped rather than stored for a later send.
        // notificationId may be null and then no id is written.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");
        event.setAction("gcm_message_received");

        // NOTIFICATION PARAMS
        if (notificationId != null) {
            event.addObjectKeyValueToJsonValue("notification_id", notificationId);
        }

        event.addLongKeyValueToJsonValue("timestamp", timestamp);

        String sdkKey = PAGeneralUtils.getSdkKey(context);
        if (sdkKey == null || sdkKey.length() == 0) {
            PALogger.logError("Can't find SDK key, events will not be sent. Are you sure it's in your app manifest?");
            return;
        }

        JSONArray events = new JSONArray();
        events.put(event.toJSON());

        PAServerManager.trackEvents(sdkKey, context, events);
    }

    /*
     * Poll view
     */
    public static void reportPollView(Context context, PANotification notification, PAPoll poll, long timestamp) {
        // Builds a "poll_view" event and appends it to the queue; poll and notification may be
        // null. Here the poll keys are added before notification_id, the reverse of the click and
        // vote builders. This changes only the order of the add calls, not which keys are written.
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");
        event.setAction("poll_view");

        if (poll != null) {
            if (poll.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("url", poll.getUrl());
            }
            if (poll.getText() != null) {
                event.addObjectKeyValueToJsonValue("text", poll.getText());
            }
            if (poll.getPollId() != null) {
                event.addObjectKeyValueToJsonValue("poll_id", poll.getPollId());
            }
            if (poll.getLayoutId() != null) {
                event.addObjectKeyValueToJsonValue("layout_id", poll.getLayoutId());
            }
            if (poll.getImageUrl() != null) {
                event.addObjectKeyValueToJsonValue("image_url", poll.getImageUrl());
            }
        }

        if (notification != null && notification.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", notification.getNotificationId());
        }

        String[] features = new String[1];
        features[0] = "poll";
        event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));

        event.addLongKeyValueToJsonValue("timestamp", timestamp);

        saveAnalyticsEvent(context.getApplicationContext(), event);
    }


    /*
     * Push view event
     */
    public static void reportPushFeaturesViewEvent(Context context, PANotification notification, PACampaign campaign, List<PAArticle> articles, long timestamp) {
        // Reports view events for each feature of the campaign's selected template, in template
        // order. All content-type features share one article list, so only the first content_feed,
        // external_content or custom_feed feature produces view events; later ones are skipped via
        // contentReported. Each action_button feature gets its own event, and other types produce
        // nothing. Any exception, for example from a null campaign or template, stops the loop and
        // is logged, while events already saved stay queued.
        try {
            boolean contentReported = false;
            for (int i = 0; i < campaign.getSelectedTemplate().getFeatures().size(); i++) {
                PAFeature feature = campaign.getSelectedTemplate().getFeatures().get(i);

                // Example: features [action_button, content_feed, custom_feed, action_button] with
                // three articles queue 1 + 3 + 0 + 1 = 5 events. The custom_feed is skipped
                // because content was already reported.
                if (feature.getType().equals("content_feed") ||
                        feature.getType().equals("external_content") ||
                        feature.getType().equals("custom_feed")) {
                    if (!contentReported) {
                        reportContentViewEvents(context, notification, campaign, feature, articles, timestamp);
                        contentReported = true;
                    }
                } else if (feature.getType().equals("action_button")) {
                    reportActionButtonViewEvent(context, notification, campaign, feature, timestamp);
                }
            }
        } catch (Exception e) {
            PALogger.log("Error reporting events: " + e.getLocalizedMessage());
        }

    }

    /**
     * Saves one view event per article in list order, each built from scratch with the
     * notification and campaign keys repeated. An empty list saves nothing. notification and
     * campaign must be non-null. The feature type decides the action for every article alike,
     * since one feature is passed in for the whole list.
     */
    private static void reportContentViewEvents(Context context, PANotification notification, PACampaign campaign, PAFeature feature, List<PAArticle> articles, long timestamp) {
        for (int position = 0; position < articles.size(); position++) {
            PAArticle content = articles.get(position);
            PAEvent event = new PAEvent();

            // BASIC EVENT INFO
            event.setCategory("push");

            // NOTIFICATION PARAMS
            if (notification.getUrl() != null) {
                event.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
            }
            if (notification.getImageUrl() != null) {
                event.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
            }
            if (notification.getVideoUrl() != null) {
                event.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
            }
            if (notification.getText() != null) {
                event.addObjectKeyValueToJsonValue("main_text", notification.getText());
            }

            // CAMPAIGN PARAMS
            if (campaign.getCampaignId() != null) {
                event.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
            }
            if (campaign.getNotificationId() != null) {
                event.addObjectKeyValueToJsonValue("notification_id", campaign.getNotificationId());
            }

            if (campaign.isPartOfControlGroup()) {
                event.addObjectKeyValueToJsonValue("template_id", "cg");
            } else if (campaign.getSelectedTemplate() != null) {
                if (campaign.getSelectedTemplate().getTemplateId() != null) {
                    event.addObjectKeyValueToJsonValue("template_id", campaign.getSelectedTemplate().getTemplateId());
                }
                if (campaign.getSelectedTemplate().getLayoutId() != null) {
                    event.addObjectKeyValueToJsonValue("layout_id", campaign.getSelectedTemplate().getLayoutId());
                }
            }

            event.addLongKeyValueToJsonValue("timestamp", timestamp);
            // position is the article's 0-based index in the list; three articles give positions
            // 0, 1 and 2. This differs from createClickContentEvent, which writes
            // feature.getPosition().
            event.addLongKeyValueToJsonValue("position", position);

            if (feature.getType().equals("content_feed")) {
                event.setAction("internal_content_view");

                // As in the click builder, this needs a selected template because getTemplateId is
                // called on it directly. An exception here propagates to
                // reportPushFeaturesViewEvent, which stops after the articles already saved.
                String contentId = content.getArticleIdForCampaignAndTemplate(campaign.getCampaignId(), campaign.getSelectedTemplate().getTemplateId());
                if (contentId != null) {
                    event.addObjectKeyValueToJsonValue("article_id", contentId);
                }
                if (content.getTitle() != null) {
                    event.addObjectKeyValueToJsonValue("article_title", content.getTitle());
                }
                if (content.getUrl() != null) {
                    event.addObjectKeyValueToJsonValue("article_url", content.getUrl());
                }
                if (content.getThumbUrl() != null) {
                    event.addObjectKeyValueToJsonValue("article_image_url", content.getThumbUrl());
                }
                if (content.getAlId() != null) {
                    event.addObjectKeyValueToJsonValue("algorithm_id", content.getAlId());
                }
                if (content.getSystemSource() != null) {
                    event.addObjectKeyValueToJsonValue("source", content.getSystemSource());
                }
                if (content.getPublisher() != null) {
                    event.addObjectKeyValueToJsonValue("publisher", content.getPublisher());
                }
                event.addBooleanKeyValueToJsonValue("external", content.isExternal());
                if (campaign.getSelectedTemplate() != null) {
                    String[] features = campaign.getSelectedTemplate().getFeaturesName();
                    if (features != null) {
                        event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                    }
                }

                saveAnalyticsEvent(context.getApplicationContext(), event);
            } else if (feature.getType().equals("external_content")) {
                // External content views use the article_title, article_url and article_image_url
                // keys, unlike their click events. ob_widget_id is copied from feature data as in
                // the click builder.
                event.setAction("external_content_view");

                if (content.getTitle() != null) {
                    event.addObjectKeyValueToJsonValue("article_title", content.getTitle());
                }
                if (content.getUrl() != null) {
                    event.addObjectKeyValueToJsonValue("article_url", content.getUrl());
                }
                if (content.getThumbUrl() != null) {
                    event.addObjectKeyValueToJsonValue("article_image_url", content.getThumbUrl());
                }
                if (content.getSystemSource() != null) {
                    event.addObjectKeyValueToJsonValue("source", content.getSystemSource());
                }
                if (content.getPublisher() != null) {
                    event.addObjectKeyValueToJsonValue("publisher", content.getPublisher());
                }
                if (feature.getData() != null) {
                    JSONObject data = feature.getData();
                    if (data.has("ob_widget_id")) {
                        try {
                            event.addObjectKeyValueToJsonValue("ob_widget_id", data.get("ob_widget_id"));
                        } catch (JSONException e) {
                            PALogger.log("Could not add '" + "ob_widget_id" + "' parameter");
                        }
                    }
                }
                event.addBooleanKeyValueToJsonValue("external", content.isExternal());

                if (campaign.getSelectedTemplate() != null) {
                    String[] features = campaign.getSelectedTemplate().getFeaturesName();
                    if (features != null) {
                        event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                    }
                }

                saveAnalyticsEvent(context.getApplicationContext(), event);
            } else if (feature.getType().equals("custom_feed")) {
                // Custom feed views carry the same fields as external views except ob_widget_id.
                event.setAction("custom_feed_view");

                if (content.getTitle() != null) {
                    event.addObjectKeyValueToJsonValue("article_title", content.getTitle());
                }
                if (content.getUrl() != null) {
                    event.addObjectKeyValueToJsonValue("article_url", content.getUrl());
                }
                if (content.getThumbUrl() != null) {
                    event.addObjectKeyValueToJsonValue("article_image_url", content.getThumbUrl());
                }
                if (content.getSystemSource() != null) {
                    event.addObjectKeyValueToJsonValue("source", content.getSystemSource());
                }
                if (content.getPublisher() != null) {
                    event.addObjectKeyValueToJsonValue("publisher", content.getPublisher());
                }
                event.addBooleanKeyValueToJsonValue("external", content.isExternal());

                if (campaign.getSelectedTemplate() != null) {
                    String[] features = campaign.getSelectedTemplate().getFeaturesName();
                    if (features != null) {
                        event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                    }
                }

                saveAnalyticsEvent(context.getApplicationContext(), event);
            }
        }
    }

    /**
     * Builds and queues an "action_button_view" event for one button feature. notification and
     * campaign must be non-null. No position is written for button views, unlike the click
     * builder, which writes feature.getPosition().
     */
    private static void reportActionButtonViewEvent(Context context, PANotification notification, PACampaign campaign, PAFeature actionButton, long timestamp) {
        PAEvent event = new PAEvent();

        // BASIC EVENT INFO
        event.setCategory("push");

        // NOTIFICATION PARAMS
        if (notification.getUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
        }
        if (notification.getImageUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
        }
        if (notification.getVideoUrl() != null) {
            event.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
        }
        if (notification.getText() != null) {
            event.addObjectKeyValueToJsonValue("main_text", notification.getText());
        }

        // CAMPAIGN PARAMS
        if (campaign.getCampaignId() != null) {
            event.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
        }
        if (campaign.getNotificationId() != null) {
            event.addObjectKeyValueToJsonValue("notification_id", campaign.getNotificationId());
        }

        if (campaign.isPartOfControlGroup()) {
            event.addObjectKeyValueToJsonValue("template_id", "cg");
        } else if (campaign.getSelectedTemplate() != null) {
            if (campaign.getSelectedTemplate().getTemplateId() != null) {
                event.addObjectKeyValueToJsonValue("template_id", campaign.getSelectedTemplate().getTemplateId());
            }
            if (campaign.getSelectedTemplate().getLayoutId() != null) {
                event.addObjectKeyValueToJsonValue("layout_id", campaign.getSelectedTemplate().getLayoutId());
            }
        }

        event.addLongKeyValueToJsonValue("timestamp", timestamp);

        // The action and the basic keys are set before the try block, so they survive a failure
        // while copying the button data.
        event.setAction("action_button_view");
        try {
            if (actionButton.getData().has("type")) {
                event.addObjectKeyValueToJsonValue("button_type", actionButton.getData().get("type"));
            }
            if (actionButton.getData().has("button_id")) {
                event.addObjectKeyValueToJsonValue("button_id", actionButton.getData().get("button_id"));
            }

            if (actionButton.getData().has("title")) {
                event.addObjectKeyValueToJsonValue("title", actionButton.getData().get("title"));
            }
            if (actionButton.getData().has("icon")) {
                event.addObjectKeyValueToJsonValue("icon", actionButton.getData().get("icon"));
            }
            if (actionButton.getData().has("icon_url")) {
                event.addObjectKeyValueToJsonValue("icon_url", actionButton.getData().get("icon_url"));
            }
            if (actionButton.getData().has("url")) {
                event.addObjectKeyValueToJsonValue("url", actionButton.getData().get("url"));
            }
            if (actionButton.getData().has("start_date_time")) {
                event.addObjectKeyValueToJsonValue("start_date_time", actionButton.getData().get("start_date_time"));
            }
            if (actionButton.getData().has("end_date_time")) {
                event.addObjectKeyValueToJsonValue("end_date_time", actionButton.getData().get("end_date_time"));
            }
            if (actionButton.getData().has("description")) {
                event.addObjectKeyValueToJsonValue("description", actionButton.getData().get("description"));
            }
            if (actionButton.getData().has("lat")) {
                event.addObjectKeyValueToJsonValue("lat", actionButton.getData().get("lat"));
            }
            if (actionButton.getData().has("lng")) {
                event.addObjectKeyValueToJsonValue("lng", actionButton.getData().get("lng"));
            }
            if (campaign.getSelectedTemplate() != null) {
                String[] features = campaign.getSelectedTemplate().getFeaturesName();
                if (features != null) {
                    event.addObjectKeyValueToJsonValue("features", new JSONArray(Arrays.asList(features)));
                }
            }
        } catch (Exception e) {
            PALogger.log("Error repoting action button event: " + e.getLocalizedMessage());
        }

        // The save sits outside the try block, so the event is queued even when copying the data
        // stopped part way. In that case it lacks the remaining button fields and the features
        // array.
        saveAnalyticsEvent(context.getApplicationContext(), event);
    }

}
