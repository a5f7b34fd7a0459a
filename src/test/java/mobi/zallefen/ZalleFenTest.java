package mobi.zallefen;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import backend.Backend;
import backend.ZalleFenServer;
import launcher.Launcher;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.notifications.PANotificationBuilder;
import mobi.zallefen.sync.PASyncManager;
import mobi.zallefen.utils.PASharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the notifications built from a push, the tap on one, and the syncs of the three receivers */
@RunWith(RobolectricTestRunner.class)
public class ZalleFenTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    private static Bundle push(String pa) {
        Bundle bundle = new Bundle();
        bundle.putString("n_id", "n-1");
        bundle.putString("pa", pa);
        return bundle;
    }

    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aPushWithAnImageBecomesANotificationWhoseTapOpensItsUrl() throws Exception {
        Bundle bundle = push("{\"type\":\"default\",\"d\":{\"title\":\"Titel\",\"text\":\"Der Text\",\"url\":\"https://www.vienna.at/a\","
                + "\"image_url\":\"http://localhost:8095/zallefen/images/main.png\"}}");
        new PANotificationBuilder(context, bundle, null, new PANotification(bundle)).buildDefaultNotification();
        Notification notification = posted();
        assertEquals("Der Text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        View view = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Titel", text(view, R.id.zallefen_notification_title_text_view));
        ImageView image = view.findViewById(R.id.zallefen_notification_main_image_view);
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Robolectric.buildActivity(PAActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        JSONArray events = new JSONArray(PASharedData.getInstance(context).getPrefString("pa_analytics_events", ""));
        assertEquals("other_click", events.getJSONObject(0).getString("action"));
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.vienna.at/a", opened.getDataString());
    }

    @Test
    public void aPollNotificationCarriesItsAnswers() throws Exception {
        String pa = "{\"type\":\"poll\",\"id\":\"p-1\",\"l_id\":\"poll_text\",\"text\":\"Wer gewinnt?\",\"url\":\"https://www.vienna.at/poll/p-1\","
                + "\"answers\":[{\"id\":\"a1\",\"text\":\"Rapid\"},{\"id\":\"a2\",\"text\":\"Austria\"}],"
                + "\"d\":{\"title\":\"Derby\",\"text\":\"Wer gewinnt?\",\"url\":\"https://www.vienna.at/derby\"}}";
        Bundle bundle = push(pa);
        new PANotificationBuilder(context, bundle, null, new PANotification(bundle)).buildPollNotification(new PAPoll(new JSONObject(pa)));
        View big = posted().bigContentView.apply(context, new FrameLayout(context));
        assertEquals("Derby", text(big, R.id.zallefen_notification_title_no_main_image));
        assertEquals("Rapid", text(big, R.id.zallefen_notification_bottom_first_text_view));
        assertEquals("Austria", text(big, R.id.zallefen_notification_bottom_second_text_view));
        assertEquals(View.GONE, big.findViewById(R.id.zallefen_notification_bottom_layout_third_layout).getVisibility());
    }

    /** fires the alarm PASyncManager or PAEventManager scheduled for the action, as the alarm manager does */
    private void fire(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                return;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    @Test
    public void theAlarmsReceiversStoreWhatTheServerServedAndSendTheEvents() throws Exception {
        PASharedData data = PASharedData.getInstance(context);
        Bundle bundle = push("{\"type\":\"default\",\"d\":{\"title\":\"T\",\"text\":\"X\"}}");
        PAEventManager.reportPushReceivedEvent(context, new PANotification(bundle), null, 42L);
        new PASyncManager(context).startSyncScheduler();
        PAEventManager.startEventsAlarm(context);

        fire("mobi.zallefen.sync.SYNC_CONFIGURATIONS");
        assertTrue(Launcher.waitFor(() -> data.getPrefString(PASyncManager.SYNC_CONFIGURATION_KEY, "").length() > 0, 10000));
        assertEquals(ZalleFenServer.configurations.get("vienna-at").toString(), data.getPrefString(PASyncManager.SYNC_CONFIGURATION_KEY, ""));
        // the recommendations are synced as the stored configuration allows
        fire("mobi.zallefen.sync.SYNC_RECOMMENDATIONS");
        assertTrue(Launcher.waitFor(() -> data.getPrefString(PASyncManager.SYNC_RECOMMENDATIONS_KEY, "").length() > 0, 10000));
        JSONArray stored = new JSONArray(data.getPrefString(PASyncManager.SYNC_RECOMMENDATIONS_KEY, ""));
        assertEquals(ZalleFenServer.recommendations.get("vienna-at").length(), stored.length());
        fire("mobi.zallefen.events.SYNC_EVENTS");
        assertTrue(Launcher.waitFor(() -> ZalleFenServer.events.containsKey("vienna-at"), 10000));
        assertEquals("", data.getPrefString("pa_analytics_events", "x"));
        List<JSONObject> sent = ZalleFenServer.events.get("vienna-at");
        assertEquals("received", sent.get(sent.size() - 1).getString("action"));
    }
}
