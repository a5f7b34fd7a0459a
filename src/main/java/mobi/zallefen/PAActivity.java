package mobi.zallefen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import mobi.zallefen.events.PAEvent;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.notifications.PANotificationBuilder;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONObject;

/**
 * Opened by a tap on a ZalleFen notification (see PANotificationBuilder). It records the click through
 * PAEventManager and opens what the tap carries: the article, the poll (answer), the video or the
 * notification's URL. The app's launch class (extra PAIntent) gets them with all the extras, the URL as
 * its data; without one, the URL opens in the browser, or else the app is launched.
 */
public class PAActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            handleClick(getIntent());
        } catch (Exception e) {
            PALogger.logError("Could not handle the notification click: " + e.getLocalizedMessage());
        }
        finish();
    }

    private void handleClick(Intent intent) throws Exception {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("PANotification")) {
            PALogger.logError("The click carries no ZalleFen notification");
            return;
        }
        PANotification notification = new PANotification(new JSONObject(extras.getString("PANotification")));
        PACampaign campaign = extras.containsKey("PACampaign") ? new PACampaign(new JSONObject(extras.getString("PACampaign"))) : null;
        String clickType = extras.getString("PAClickType", PANotificationBuilder.PAClickType.PADefaultLayoutClick);
        int position = extras.getInt("PAPosition", -1);
        long now = System.currentTimeMillis();
        String url = notification.getUrl();

        if (extras.containsKey("PAPoll")) {
            PAPoll poll = new PAPoll(new JSONObject(extras.getString("PAPoll")));
            // The action is the poll click type followed by "_" and the notification id
            String view = intent.getAction();
            String actionSuffix = "_" + notification.getNotificationId();
            if (view != null && view.endsWith(actionSuffix)) {
                view = view.substring(0, view.length() - actionSuffix.length());
            }
            PAEventManager.saveAnalyticsEvent(this, PAEventManager.createClickPollEvent(this, notification, poll, view, position, now));
            if (extras.containsKey("PAPollAnswer")) {
                // A vote opens the poll's page, a tap on the question its article
                PAEventManager.saveAnalyticsEvent(this, PAEventManager.createPollVoteEvent(this, notification, poll, view, position, now));
                url = !PAStringUtils.isEmptyString(poll.getUrl()) ? poll.getUrl() : poll.getArticleUrl();
            } else {
                url = !PAStringUtils.isEmptyString(poll.getArticleUrl()) ? poll.getArticleUrl() : poll.getUrl();
            }
        } else if (extras.containsKey("PAArticle")) {
            PAArticle article = new PAArticle(new JSONObject(extras.getString("PAArticle")));
            PAFeature feature = campaign.getSelectedTemplate().getFeatures().get(0);
            // Saves the event itself
            PAEventManager.createClickContentEvent(this, notification, campaign, feature, article, now);
            url = article.getUrl();
        } else if (clickType.startsWith(PANotificationBuilder.PAClickType.PAEnrichmentClick + "_")) {
            // An action button
            PAFeature feature = campaign.getSelectedTemplate().getFeatureByPosition(position);
            PAEventManager.saveAnalyticsEvent(this, PAEventManager.createClickActionButtonEvent(this, notification, campaign, feature, now));
            JSONObject data = feature.getData();
            if (data != null && "share".equals(data.optString("type"))) {
                share(notification);
                return;
            }
            if (data != null && data.has("url")) {
                url = data.getString("url");
            }
        } else if (clickType.equals(PANotificationBuilder.PAClickType.PABigShareClick) ||
                clickType.equals(PANotificationBuilder.PAClickType.PASmallShareClick)) {
            PAEventManager.saveAnalyticsEvent(this, PAEventManager.createClickShareEvent(notification, campaign, clickType, now));
            share(notification);
            return;
        } else {
            PAEvent event = PAEventManager.createClickOtherEvent(notification, campaign, clickType, now);
            PAEventManager.saveAnalyticsEvent(this, event);
            if (clickType.equals(PANotificationBuilder.PAClickType.PAVideoClick)) {
                url = extras.getString("PAVideoUrl");
            }
        }
        open(extras, url);
    }

    private void open(Bundle extras, String url) {
        String launchClassName = extras.getString("PAIntent");
        Intent openIntent;
        if (!PAStringUtils.isEmptyString(launchClassName)) {
            openIntent = new Intent();
            openIntent.setClassName(this, launchClassName);
            openIntent.putExtras(extras);
            if (!PAStringUtils.isEmptyString(url)) {
                openIntent.setData(Uri.parse(url));
            }
        } else if (!PAStringUtils.isEmptyString(url)) {
            openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            openIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (openIntent == null) {
                PALogger.logError("The app has no launch activity to open");
                return;
            }
            openIntent.putExtras(extras);
        }
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openIntent);
    }

    private void share(PANotification notification) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (notification.getTitle() != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, notification.getTitle());
        }
        String text = notification.getText();
        if (!PAStringUtils.isEmptyString(notification.getUrl())) {
            text = text == null ? notification.getUrl() : text + " " + notification.getUrl();
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(shareIntent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }
}
