/*
 * Turns a push payload into a posted Android notification, either a plain one or one enriched with
 * custom RemoteViews layouts for the collapsed and expanded states. The four-argument constructor
 * captures the push extras, the campaign, its selected template and the notification model; the
 * build methods then set builder options, default flags, sound and custom views, and post or
 * return the result. The main image is downloaded once and cached in a field so the small and big
 * views can share it, and the feature builders record the articles they render so the features
 * view event can report them. Every tap target is a PendingIntent to PAActivity whose action
 * string carries the click type and a notification id, and whose extras carry the campaign and
 * notification as JSON.
 */
package mobi.zallefen.notifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.PAActivity;
import mobi.zallefen.ZalleFen;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.exceptions.PANotificationMissingIdException;
import mobi.zallefen.external.PAOutbrainManager;
import mobi.zallefen.external.PATaboolaManager;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.models.PAPollAnswer;
import mobi.zallefen.models.PATemplate;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.sync.PASyncManager;
import mobi.zallefen.utils.PAConfig;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PAImageUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance state is tied to one payload: the cached main image and the rendered article list are
 * filled during a build and read later in that same build, so the order of the view-building calls
 * matters.
 */
public class PANotificationBuilder {

	/**
	 * Used for resource lookups, shared preferences, system services and as the owner of every
	 * PendingIntent created here.
	 */
	private Context context;
	/**
	 * Raw extras received with the push; they are merged into every action intent except the video
	 * one, through getIntentBundleForZalleFenActions.
	 */
	private Bundle bundle;
	/**
	 * May be null; when present it is serialized into every action intent and passed to the event
	 * reports.
	 */
	private PACampaign campaign;
	/**
	 * Payload model; its internal id is both the NotificationManager id and the suffix of most
	 * action strings.
	 */
	private PANotification notification;
	/**
	 * Assigned only from the campaign in the constructor; drives the layout id, the theme, the
	 * feature list and the share and drag-to-expand flags.
	 */
	private PATemplate template;
	/**
	 * Articles placed into the big view by the feature builders; buildNotification passes them to
	 * the features view event whenever an expanded view was attached.
	 */
	private ArrayList<PAArticle> localArticles;
	/**
	 * Cache written by getSmallContentView and getSmallContentViewForPoll after a successful
	 * download; getBigContentView and the poll big view read it, so they reuse the bitmap instead
	 * of downloading it again.
	 */
	private Bitmap mainNotificationImage;
	/**
	 * Checked together with the cached image before each main-image download; when it is true and
	 * no image is cached, the null cache is used and no download is attempted.
	 */
	private boolean didTryDownloadingMainNotificationImage;

	/**
	 * Click-type strings used as the prefix of intent actions (type + "_" + id) and as the
	 * PAClickType extra. Enrichment clicks and poll answers get a position or index appended, such
	 * as "Enrichment_2" or "Poll_Answer_0".
	 */
	public static class PAClickType {
		public static final String PAMainLayoutClick = "Main";
		public static final String PAMainSmallViewClick = "SmallView";
		public static final String PABigShareClick = "BigShare";
		public static final String PASmallShareClick = "SmallShare";
		public static final String PAOutbrainLinkClick = "OutbrainLink";
		public static final String PATaboolaLinkClick = "TaboolaLink";
		public static final String PAVideoClick = "Video";
		public static final String PADefaultLayoutClick = "Default";
		public static final String PAEnrichmentClick = "Enrichment";
		public static final String PAPollAnswer = "Poll_Answer";
		public static final String PAPollQuestion = "Poll_Question";
		public static final String PAPollDefaultView = "Poll_DefaultView";
		public static final String PAPollSmallView = "Poll_SmallView";
	}

	/**
	 * Leaves every field null. The build methods dereference context and notification, so they
	 * need an instance made with the four-argument constructor.
	 */
	public PANotificationBuilder() {

	}

	/**
	 * Creates a new notification builder with all the needed parameters
	 * 
	 * @param context
	 * @param bundle
	 *            The extras received from the push system
	 * @param campaign
	 *            The campaign of the notification
	 * @param notification
	 *            The notification payload
	 */
	public PANotificationBuilder(Context context, Bundle bundle, PACampaign campaign, PANotification notification) {
		this.context = context;
		this.bundle = bundle;
		this.campaign = campaign;
		// The template is read once here; a null campaign leaves it null, which
		// getSmallContentView handles by hiding the share and drag icons, while getBigContentView
		// dereferences it and so returns null through its catch block.
		if (campaign != null) {
			this.template = campaign.getSelectedTemplate();
		}
		this.notification = notification;
	}

	/**
	 * Builds the enriched notification
	 * 
	 * @return the notification, or null if it could not be built
	 */

	public Notification buildNotification() {
		// Starts as null so that any caught failure below returns null to the caller instead of a
		// half-built notification.
		Notification notification = null;
		try {
			PALogger.log("Going to build the enriched notification");
			Notification.Builder builder = new Notification.Builder(this.context);

			// Create a pending intent which triggers when the notification
			// message is touched
			PendingIntent onTouchPendingIntent = getPendingIntentForAction(PANotificationBuilder.PAClickType.PADefaultLayoutClick, -1, getLaunchIntentClassName(this.notification), null);
			// Tapping the stock notification body opens PAActivity with action "Default_<internal
			// id>". The extras parameter is null here, but the push extras still arrive through
			// getIntentBundleForZalleFenActions.
			builder.setContentIntent(onTouchPendingIntent);

			// Icon and the ticker
			builder.setSmallIcon(getNotificationSmallIcon(this.context));
			// The ticker repeats the title, so the ticker text also comes from the payload title.
			builder.setTicker(this.notification.getTitle());

			// Title and text
			builder.setContentTitle(this.notification.getTitle());
			builder.setContentText(this.notification.getText());

			// Disposable
			builder.setAutoCancel(true);

			// Timestamp
			builder.setWhen(System.currentTimeMillis());

			// Check if the application defined a color to the small icon
			int notificationSmallIconBackgroundColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
			// A stored value of 0 means no color was configured, so a fully transparent black can
			// never be applied; the device capability flag must also be set.
			if (notificationSmallIconBackgroundColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR) {
				builder.setColor(notificationSmallIconBackgroundColor);
			}

			// Priority
			PASyncConfigurationModel model = new PASyncConfigurationModel(context);
			if (PAConfig.PADeviceCapabilities.PA_NOTIFICATION_PRIORITY) {
				// The priority comes from the synced configuration and is applied only when the
				// device capability flag allows it.
				builder.setPriority(model.getPriority());
			}

			// Style
			if (PAConfig.PADeviceCapabilities.PA_SUPPORT_BIT_TEXT_STYLE) {
				// The expanded text style is set only when the capability flag is on; a custom
				// bigContentView assigned later replaces the expanded layout.
				builder.setStyle(new Notification.BigTextStyle().bigText(this.notification.getText()));
			}

			// Set defaults (lights, vibrations etc.)
			int notificationDefaults = 0;
			// isRichMedia is true only when the payload carries no sound, which lets getDefaults
			// include DEFAULT_SOUND; with a payload sound the defaults never contain
			// DEFAULT_SOUND.
			if (this.notification.getSound() != null) {
				notificationDefaults = getDefaults(false);
			} else {
				notificationDefaults = getDefaults(true);
			}
			builder.setDefaults(notificationDefaults);

			// Set sound if needed
			if (this.notification.getSound() != null) {
				// "silent" resets the defaults to 0, which drops lights and vibration as well as
				// sound, not only the sound.
				if (this.notification.getSound().equals("silent")) {
					// If the sound is set as silent, override the default sound preferences.
					builder.setDefaults(0);
				} else {
					// The custom sound is applied only when the app-level sound setting is on.
					// Otherwise nothing plays, because getDefaults(false) never returns
					// DEFAULT_SOUND.
					if (ZalleFen.isSoundEnabled(context)) {
						builder.setSound(getNotificationSound(this.context, this.notification.getSound()));
					}
				}
			}

			// Create the notification
			notification = builder.build();

			// Small View
			RemoteViews smallView;

			// Big View
			RemoteViews bigView;

			// Control group campaigns only get the small view
			if (campaign.isPartOfControlGroup()) {
				// The custom views go straight onto the fields of the already-built Notification,
				// where they override the builder's stock layouts. Control-group campaigns get
				// only the small view and no big view, so reportPushFeaturesViewEvent is never
				// sent for them.
				smallView = this.getSmallContentView();
				if (smallView != null) {
					notification.contentView = smallView;
				}
				// Keeping this null is what prevents the features view event from firing for the
				// control group.
				bigView = null; // Not measuring the control group
			} else {
				smallView = null;
				// Without this template flag the collapsed state keeps the builder's stock layout
				// with title and text.
				if (template.getSettings().isShowSmallView()) {
					smallView = this.getSmallContentView();
					if (smallView != null) {
						notification.contentView = smallView;
					}
				}

				// Without the capability flag no expanded view is attached and bigView stays null.
				if (PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_CONTENT_VIEW) {
					// getBigContentView returns null for an unknown layout id, a missing main
					// image without the build-without-image flag, too few recommendations, a
					// failed thumbnail or icon, or any exception.
					bigView = this.getBigContentView();
					if (bigView != null) {
						notification.bigContentView = bigView;
					} else {
						// Big view wasn't created. Need to modify the texts and hide some of the icons in the small view
						if (template.getSettings().isShowDragToExpand() && smallView != null) {
							// The expanded state will only repeat the small layout with longer
							// text, so the hint to drag and expand is hidden in the collapsed
							// view.
							smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.GONE);
						}
						// A second, fresh small view serves as the expanded view; it reuses the
						// image cached by the first call and shows up to 10 message lines. Because
						// bigView is non-null here, the features view event is still reported,
						// with whatever localArticles a failed feature build left behind, possibly
						// null.
						bigView = this.getSmallContentView();
						if (bigView != null) {
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.GONE);
							bigView.setInt(PANotificationUtils.getIdentifier("notification_message_text_view", "id", this.context), "setMaxLines", 10);
							notification.bigContentView = bigView;
						}
					}
				} else {
					bigView = null;
				}
			}

			// Large view
			if (this.mainNotificationImage != null) {
				builder.setLargeIcon(this.mainNotificationImage);
			}

			// Report received push
			long now = System.currentTimeMillis();
			// Both events share one timestamp; the received event needs a campaign, while the
			// features view event depends only on an expanded view having been attached.
			if (this.campaign != null) {
				PAEventManager.reportPushReceivedEvent(context, this.notification, this.campaign, now);
			}
			if (bigView != null) {
				// localArticles is null unless a feed builder ran, so layouts without articles
				// report the event with a null list.
				PAEventManager.reportPushFeaturesViewEvent(context, this.notification, this.campaign, this.localArticles, now);
			}

		} catch (Exception  e) {
			// Both exceptions and Errors end in a null return, so a failed bitmap allocation while
			// building the views also yields no notification.
			PALogger.logError("Could not create enriched notification: " + e.getLocalizedMessage());
			notification = null;
		} catch (Error e) {
			PALogger.logError("Could not create enriched notification: " + e.getLocalizedMessage());
			notification = null;
		}
		return notification;
	}

	/**
	 * Returns true once notify returns and false when any exception is thrown. The internal id is
	 * the NotificationManager id, so posting again with the same id replaces the earlier
	 * notification.
	 */
	public boolean buildAndShow() {
		try {
			Notification mNotification = buildNotification();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(this.notification.getInternalNotificationId(), mNotification);
			return true;
		} catch (Exception e) {
			PALogger.log("Build and show failed: " + e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Returns the default settings according to the device settings
	 * 
	 * @param isRichMedia
	 *            true when the notification has no custom sound
	 * @return the notification defaults flags
	 */

	private int getDefaults(boolean isRichMedia) {
		// Decision table, where S is the sound preference, V is vibration enabled with permission
		// and a vibrator, and R is isRichMedia: S+V+R gives DEFAULT_ALL; S+R without V gives
		// LIGHTS|SOUND; V without S gives LIGHTS|VIBRATE; neither S nor V gives LIGHTS; the
		// remaining case, S with a payload sound, is handled at the final else.
		int notificationDefaults = 0;
		int soundDefaults = 0;
		if (!isRichMedia) {
			soundDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		} else {
			soundDefaults = Notification.DEFAULT_ALL;
		}
		int vibrateDefaults = 0;

		boolean isVibrateEnabled = ZalleFen.isVibrateEnabled(context);

		if (isVibrateEnabled) {
			// Vibration counts only when the app preference is on, the VIBRATE permission is
			// granted and a vibrator service exists; otherwise vibrateDefaults stays 0.
			vibrateDefaults = checkIfVibrationExistsAndGranted(context) ? Notification.DEFAULT_VIBRATE : 0;
			vibrateDefaults = vibrateDefaults != 0 ? Notification.DEFAULT_VIBRATE : 0;
		}

		boolean isSoundEnabled = ZalleFen.isSoundEnabled(context);

		if (isSoundEnabled && vibrateDefaults != 0 && isRichMedia) {
			notificationDefaults = Notification.DEFAULT_ALL;
		} else if (isSoundEnabled && vibrateDefaults == 0 && isRichMedia) {
			notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		} else if (vibrateDefaults != 0 && !isSoundEnabled) {
			notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		} else if (vibrateDefaults == 0 && !isSoundEnabled) {
			notificationDefaults = Notification.DEFAULT_LIGHTS;
		} else {
			// Only reached when sound is enabled and the payload names its own sound (isRichMedia
			// false). soundDefaults is then LIGHTS|VIBRATE, so with vibration the result is
			// LIGHTS|VIBRATE and without it LIGHTS. DEFAULT_SOUND is never included, so the URI
			// from setSound is the only sound. Example: payload sound "chime", sound on, vibration
			// granted, gives LIGHTS|VIBRATE.
			notificationDefaults = vibrateDefaults != 0 ? soundDefaults : Notification.DEFAULT_LIGHTS;
		}
		return notificationDefaults;
	}
	
	/**
	 * Same decision table as getDefaults; its result goes to
	 * NotificationCompat.Builder.setDefaults, whose DEFAULT_* constants share their values with
	 * Notification's.
	 */
	private int getDefaultsPreOS16(boolean isRichMedia) {
		int notificationDefaults = 0;
		int soundDefaults = 0;
		if (!isRichMedia) {
			soundDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		} else {
			soundDefaults = Notification.DEFAULT_ALL;
		}
		int vibrateDefaults = 0;

		boolean isVibrateEnabled = ZalleFen.isVibrateEnabled(context);

		if (isVibrateEnabled) {
			vibrateDefaults = checkIfVibrationExistsAndGranted(context) ? Notification.DEFAULT_VIBRATE : 0;
			vibrateDefaults = vibrateDefaults != 0 ? Notification.DEFAULT_VIBRATE : 0;
		}

		boolean isSoundEnabled = ZalleFen.isSoundEnabled(context);

		if (isSoundEnabled && vibrateDefaults != 0 && isRichMedia) {
			notificationDefaults = Notification.DEFAULT_ALL;
		} else if (isSoundEnabled && vibrateDefaults == 0 && isRichMedia) {
			notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		} else if (vibrateDefaults != 0 && !isSoundEnabled) {
			notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		} else if (vibrateDefaults == 0 && !isSoundEnabled) {
			notificationDefaults = Notification.DEFAULT_LIGHTS;
		} else {
			notificationDefaults = vibrateDefaults != 0 ? soundDefaults : Notification.DEFAULT_LIGHTS;
		}
		return notificationDefaults;
	}

	/**
	 * Resolves the class PAActivity should launch: the payload value first, then the manifest
	 * meta-data key, and null when both are missing or empty. Callers add the result as the
	 * "PAIntent" extra only when it is non-empty.
	 */
	private String getLaunchIntentClassName(PANotification notification) {
		String class1 = notification.getLaunchIntentClassName();
		if (class1 != null && class1.length() != 0) {
			return class1;
		}

		// Attempt to get the default launch intent from the manifest, if any
		class1 = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_DefaultLaunchIntentClass", this.context);
		if (class1 != null && class1.length() != 0) {
			return class1;
		}

		return null;
	}

	/**
	 * Posts a notification whose collapsed view uses the small layout and, where supported, an
	 * expanded copy of it. It sends no events, returns nothing and only logs on failure, so
	 * callers cannot tell whether anything was shown.
	 */
	public void buildDefaultNotification() {
		try {
			Notification.Builder builder = new Notification.Builder(this.context);

			// This overwrites the payload's title. The PendingIntents built afterwards serialize
			// the payload, so the app name also travels in their extras.
			if (PAStringUtils.isEmptyString(this.notification.getTitle())) {
				this.notification.setTitle(PAGeneralUtils.getApplicationName(this.context));
			}

			// A payload without text ends the method before anything is posted.
			if (PAStringUtils.isEmptyString(this.notification.getText())) {
				PALogger.logError("No message found in notification payload");
				return;
			}

			builder.setContentTitle(this.notification.getTitle());
			builder.setContentText(this.notification.getText());
			builder.setSmallIcon(getNotificationSmallIcon(this.context));
			builder.setAutoCancel(true);

			if (PAConfig.PADeviceCapabilities.PA_SUPPORT_BIT_TEXT_STYLE) {
				builder.setStyle(new Notification.BigTextStyle().bigText(this.notification.getText()));
			}

			// Check if the application defined a color to the small icon
			int notificationSmallIconBackgroundColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
			if (notificationSmallIconBackgroundColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR) {
				builder.setColor(notificationSmallIconBackgroundColor);
			}

			// Create a pending intent which triggers when the notification
			// message is touched
			PendingIntent onTouchPendingIntent = getPendingIntentForAction(PANotificationBuilder.PAClickType.PADefaultLayoutClick, -1, getLaunchIntentClassName(this.notification), this.bundle);

			// Unlike buildNotification, this path passes the push extras as the intent bundle, so
			// they are added directly and again through getIntentBundleForZalleFenActions.
			builder.setContentIntent(onTouchPendingIntent);

			// Set defaults (lights, vibrations etc.)
			int notificationDefaults = 0;
			// The defaults are chosen before the substitution below. A payload with no sound
			// therefore gets the rich-media defaults even when a default sound file is then
			// substituted; for example, sound on and vibration granted gives DEFAULT_ALL plus the
			// substituted sound.
			if (this.notification.getSound() != null) {
				notificationDefaults = getDefaults(false);
			} else {
				notificationDefaults = getDefaults(true);
			}

			// An empty or "default" payload sound is replaced by the app's DEFAULT_SOUND_FILE
			// preference when that preference is non-empty; the name is then resolved as a raw
			// resource by getNotificationSound.
			if (PAStringUtils.isEmptyString(this.notification.getSound()) || this.notification.getSound().equals("default")) {
				String prefDefaultSound = PASharedData.getInstance(this.context).getPrefString("DEFAULT_SOUND_FILE", "");
				if (prefDefaultSound.length() > 0) {
					this.notification.setSound(prefDefaultSound);
				}
			}

			builder.setDefaults(notificationDefaults);

			// Set sound if needed
			if (this.notification.getSound() != null) {
				// A "silent" payload clears all defaults, which removes lights and vibration along
				// with the sound.
				if (this.notification.getSound().equals("silent")) {
					// If the sound is set as silent, override the default sound preferences.
					builder.setDefaults(0);
				} else {
					if (ZalleFen.isSoundEnabled(context)) {
						builder.setSound(getNotificationSound(this.context, this.notification.getSound()));
					}
				}
			}

			builder.setWhen(System.currentTimeMillis());

			// The collapsed custom layout goes through setContent before build, so the built
			// notification already carries it.
			RemoteViews smallContentView = this.getSmallContentView();
			if (smallContentView != null) {
				builder.setContent(smallContentView);
			}

			Notification mNotification = builder.build();

			// A second small view instance becomes the expanded view after build, with the drag
			// hint hidden and up to 10 message lines, assigned directly to the built Notification.
			if (PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_CONTENT_VIEW) {
				smallContentView = this.getSmallContentView();
				if (smallContentView != null) {
					smallContentView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.GONE);
					smallContentView.setInt(PANotificationUtils.getIdentifier("notification_message_text_view", "id", this.context), "setMaxLines", 10);
					mNotification.bigContentView = smallContentView;
				}
			}

			builder.setExtras(this.bundle);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under the internal id replaces any notification already shown with that id.
			manager.notify(this.notification.getInternalNotificationId(), mNotification);
		} catch (Exception  | Error e) {
			// The same message is logged for every failure, whatever its cause.
			PALogger.logError("Could not create notification. One of the parameters is missing");
		}
	}
	
	
	/**
	 * Stock-layout variant built with NotificationCompat: no custom views, BigTextStyle without a
	 * capability check, defaults from getDefaultsPreOS16, no DEFAULT_SOUND_FILE substitution and
	 * no events. It shares the empty-text early return and the title fallback with
	 * buildDefaultNotification.
	 */
	public void buildDefaultNotificationPreOS16() {
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);

			if (PAStringUtils.isEmptyString(this.notification.getTitle())) {
				this.notification.setTitle(PAGeneralUtils.getApplicationName(this.context));
			}

			if (PAStringUtils.isEmptyString(this.notification.getText())) {
				PALogger.logError("No message found in notification payload");
				return;
			}

			builder.setContentTitle(this.notification.getTitle());
			builder.setContentText(this.notification.getText());
			builder.setSmallIcon(getNotificationSmallIcon(this.context));
			builder.setAutoCancel(true);

			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(this.notification.getText()));

			// Check if the application defined a color to the small icon
			int notificationSmallIconBackgroundColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
			if (notificationSmallIconBackgroundColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR) {
				builder.setColor(notificationSmallIconBackgroundColor);
			}

			// Create a pending intent which triggers when the notification
			// message is touched
			PendingIntent onTouchPendingIntent = getPendingIntentForAction(PANotificationBuilder.PAClickType.PADefaultLayoutClick, -1, getLaunchIntentClassName(this.notification), this.bundle);

			builder.setContentIntent(onTouchPendingIntent);

			// Set defaults (lights, vibrations etc.)
			int notificationDefaults = 0;
			if (this.notification.getSound() != null) {
				// Same rule as the other paths: a payload sound turns off the rich-media defaults,
				// so DEFAULT_SOUND is never set alongside a custom sound.
				notificationDefaults = getDefaultsPreOS16(false);
			} else {
				notificationDefaults = getDefaultsPreOS16(true);
			}
			builder.setDefaults(notificationDefaults);

			// Set sound if needed
			if (this.notification.getSound() != null) {
				if (this.notification.getSound().equals("silent")) {
					// If the sound is set as silent, override the default sound preferences.
					builder.setDefaults(0);
				} else {
					if (ZalleFen.isSoundEnabled(context)) {
						builder.setSound(getNotificationSound(this.context, this.notification.getSound()));
					}
				}
			}

			long now = System.currentTimeMillis();
			builder.setWhen(now);

			Notification mNotification = builder.build();
			builder.setExtras(this.bundle);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The internal id is the NotificationManager id, so a repeat with the same id replaces
			// the shown notification.
			manager.notify(this.notification.getInternalNotificationId(), mNotification);
		} catch (Exception  | Error e) {
			PALogger.logError("Could not create notification. One of the parameters is missing");
		}
	}

	/**
	 * Builds and posts a poll: the title comes from the payload, while the ticker, text and views
	 * come from the poll. The answers fill up to three slots in the expanded layout, each with its
	 * own click intent. When the device supports big views, any failure while building the
	 * expanded view returns before notify, so nothing is posted and no events are sent; otherwise
	 * only the small view is used.
	 */
	@SuppressWarnings("deprecation")
	public void buildPollNotification(PAPoll poll) {
		try {
			PALogger.log("Going to build the enriched notification");
			// The manager is fetched first; it is used only after both views succeed.
			NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification.Builder builder = new Notification.Builder(this.context);

			// Create a pending intent which triggers when the notification
			// message is touched
			PendingIntent onTouchPendingIntent = getPendingIntentForPoll(poll, null, PANotificationBuilder.PAClickType.PAPollDefaultView, -1, getLaunchIntentClassName(this.notification));
			// Tapping the stock body sends the poll default-view click; see
			// getPendingIntentForPoll for how its action and extras are formed.
			builder.setContentIntent(onTouchPendingIntent);

			// Icon and the ticker
			builder.setSmallIcon(getNotificationSmallIcon(this.context));
			// Ticker and content text carry the poll question, while the title stays the payload
			// title.
			builder.setTicker(poll.getText());

			// Title and text
			builder.setContentTitle(this.notification.getTitle());
			builder.setContentText(poll.getText());

			// Disposable
			builder.setAutoCancel(true);

			// Timestamp
			builder.setWhen(System.currentTimeMillis());

			// Check if the application defined a color to the small icon
			int notificationSmallIconBackgroundColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
			if (notificationSmallIconBackgroundColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR) {
				builder.setColor(notificationSmallIconBackgroundColor);
			}

			// Priority
			PASyncConfigurationModel model = new PASyncConfigurationModel(context);
			if (PAConfig.PADeviceCapabilities.PA_NOTIFICATION_PRIORITY) {
				builder.setPriority(model.getPriority());
			}

			// Style
			if (PAConfig.PADeviceCapabilities.PA_SUPPORT_BIT_TEXT_STYLE) {
				builder.setStyle(new Notification.BigTextStyle().bigText(poll.getText()));
			}

			// Set defaults (lights, vibrations etc.)
			int notificationDefaults = 0;
			// Sound and defaults follow the same rules as buildNotification, driven by the
			// payload's sound, not the poll's.
			if (this.notification.getSound() != null) {
				notificationDefaults = getDefaults(false);
			} else {
				notificationDefaults = getDefaults(true);
			}
			builder.setDefaults(notificationDefaults);

			// Set sound if needed
			if (this.notification.getSound() != null) {
				if (this.notification.getSound().equals("silent")) {
					// If the sound is set as silent, override the default sound preferences.
					builder.setDefaults(0);
				} else {
					if (ZalleFen.isSoundEnabled(context)) {
						builder.setSound(getNotificationSound(this.context, this.notification.getSound()));
					}
				}
			}
			// The poll small view is attached before build; a null result leaves the stock
			// collapsed layout.
			RemoteViews smallContentView = this.getSmallContentViewForPoll(poll);
			if (smallContentView != null) {
				builder.setContent(smallContentView);
			}

			Notification mNotification = builder.build();

			// Big View
			if (PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_CONTENT_VIEW) {
				// This inner try turns any failure in the expanded layout into a return without
				// posting, so with big views enabled a poll is shown only when its whole expanded
				// view succeeds.
				try {
					String layout = this.getLayoutXmlNameForLayoutId(poll.getLayoutId());
					if (layout == null) {
						// An unmapped poll layout id ends the method here: nothing is posted and
						// no events are reported.
						return;
					}

					// The layout is looked up by name at run time; the lookup can raise
					// PANotificationMissingIdException, which the surrounding catch turns into a
					// return without posting.
					RemoteViews bigView = new RemoteViews(this.context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier(layout, "layout", this.context));
					this.setBackgroundColorAccordingToTheme(poll.getTheme(), bigView, "notification_base_layout");

					// The image-grid poll layout always uses the header without a main image,
					// hiding both image headers.
					if (poll.getLayoutId().equals("poll_images")) {
						bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_wide_image_upper_layout", "id", this.context), View.GONE);
						bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", this.context), View.GONE);
						bigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", this.context), getApplicationIcon(this.context));
						bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", this.context), this.notification.getTitle());
						bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", this.context), poll.getText());
						bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", this.context), getPendingIntentForPoll(poll, null, PANotificationBuilder.PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(this.notification)));
						this.setMainTextColorAccordingToTheme(poll.getTheme(), bigView, "notification_title_no_main_image");
						this.setMainTextColorAccordingToTheme(poll.getTheme(), bigView, "notification_subtitle_no_main_image");
					} else if (poll.getLayoutId().equals("poll_text") || poll.getLayoutId().equals("poll_text_wide_image")) {
						Bitmap mainNotificationImage = null;
						if (!PAStringUtils.isEmptyString(poll.getImageUrl())) {
							// The main image comes from the cache or a fresh download; it is kept
							// in a local variable and never written back to the field.
							if (this.mainNotificationImage == null && !this.didTryDownloadingMainNotificationImage) {
								mainNotificationImage = PAImageUtils.drawableFromUrl(this.context, poll.getImageUrl(), false, false);
							} else {
								mainNotificationImage = this.mainNotificationImage;
							}
						}
						if (mainNotificationImage != null) {
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", this.context), View.GONE);
							bigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), mainNotificationImage);
							bigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon", "id", this.context), getApplicationIcon(this.context));
							bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title", "id", this.context), this.notification.getTitle());
							bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle", "id", this.context), poll.getText());
							// The click target depends on the layout: the plain upper header for
							// "poll_text" and the wide image header for "poll_text_wide_image".
							if (poll.getLayoutId().equals("poll_text")) {
								bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout", "id", this.context), getPendingIntentForPoll(poll, null, PANotificationBuilder.PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(this.notification)));
							} else {
								bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_wide_image_upper_layout", "id", this.context), getPendingIntentForPoll(poll, null, PANotificationBuilder.PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(this.notification)));
							}
							// On the wide-image layout the theme is forced to "dark", which gives
							// white title and subtitle text whatever the poll's theme.
							if (!poll.getLayoutId().equals("poll_text_wide_image")) {
								this.setMainTextColorAccordingToTheme(poll.getTheme(), bigView, "notification_title");
								this.setMainTextColorAccordingToTheme(poll.getTheme(), bigView, "notification_subtitle");
							} else {
								this.setMainTextColorAccordingToTheme("dark", bigView, "notification_title");
								this.setMainTextColorAccordingToTheme("dark", bigView, "notification_subtitle");
							}
						} else {
							// Without an image the text layouts fall back to the no-image header,
							// just as "poll_images" does.
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_wide_image_upper_layout", "id", this.context), View.GONE);
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", this.context), View.GONE);
							bigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", this.context), getApplicationIcon(this.context));
							bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", this.context), this.notification.getTitle());
							bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", this.context), poll.getText());
							bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", this.context), getPendingIntentForPoll(poll, null, PANotificationBuilder.PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(this.notification)));
							this.setMainTextColorAccordingToTheme(poll.getTheme(), bigView, "notification_title_no_main_image");
							this.setMainTextColorAccordingToTheme(poll.getTheme(), bigView, "notification_subtitle_no_main_image");
						}
					}
					for (int i = 0; i < poll.getAnswers().size(); i++) {
						PAPollAnswer answer = (PAPollAnswer) poll.getAnswers().get(i);
						String position;
						// Answer index picks a slot name: 0 is "first", 1 is "second", 2 is
						// "third", and any higher index maps to "first" again. With four answers,
						// answer 3 rewrites the text, image and click intent set for answer 0.
						if (i == 0) {
							position = "first";
						} else if (i == 1) {
							position = "second";
						} else if (i == 2) {
							position = "third";
						} else {
							position = "first";
						}
						// Slots are made visible only as answers fill them, so with two answers
						// the third slot keeps its visibility from the layout.
						bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_" + position + "_layout", "id", this.context), View.VISIBLE);
						boolean skipTextOrImage1 = false;
						boolean skipTextOrImage2 = false;
						// An answer without text hides the text view, its background and its
						// container.
						if (!PAStringUtils.isEmptyString(answer.getText())) {
							bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_text_view", "id", this.context), answer.getText());
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_text_view", "id", this.context), View.VISIBLE);
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_text_view_background", "id", this.context), View.VISIBLE);
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_text_views_layout", "id", this.context), View.VISIBLE);
							skipTextOrImage1 = false;
						} else {
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_text_view", "id", this.context), View.GONE);
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_text_view_background", "id", this.context), View.GONE);
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_text_views_layout", "id", this.context), View.GONE);
							skipTextOrImage1 = true;
						}

						// An answer image that fails to download aborts the whole notification;
						// the method returns before notify.
						if (!PAStringUtils.isEmptyString(answer.getImageUrl())) {
							Bitmap image = PAImageUtils.drawableFromUrl(this.context, answer.getImageUrl(), false, true);
							if (image != null) {
								bigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_image_view", "id", this.context), image);
								bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_image_view", "id", this.context), View.VISIBLE);
								skipTextOrImage2 = false;

							} else {
								PALogger.logError("Answer#" + (i + 1) + " should have image, but could not download it. Aborting...");
								return;
							}
						} else {
							bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + position + "_image_view", "id", this.context), View.GONE);
							skipTextOrImage2 = true;
						}
						// Click type is "Poll_Answer_<i>" with zero-based position i. For i = 1
						// and notification id 7, the action becomes "Poll_Answer_1_7".
						bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_" + position + "_layout", "id", this.context), getPendingIntentForPoll(poll, answer, PAClickType.PAPollAnswer + "_" + i, i, getLaunchIntentClassName(this.notification)));

						// An answer with neither text nor image aborts the whole poll. The check
						// runs after the slot is filled, but since the method returns before
						// notify, nothing is posted.
						if (skipTextOrImage1 && skipTextOrImage2) {
							PALogger.logError("Text and image were not supplied for answer #" + (i + 1) + ". Aborting...");
							return;
						}
					}
					// The expanded view is attached only after every answer passed its checks.
					mNotification.bigContentView = bigView;
				} catch (Exception | Error e) {
					PALogger.logError("Couldn't create the big view layout for poll");
					return;
				}
			}

			// Events are sent only after posting, and both share one timestamp. Unlike
			// buildNotification, the received event is sent here even when the campaign is null.
			manager.notify(this.notification.getInternalNotificationId(), mNotification);

			long now = System.currentTimeMillis();
			// Report received push
			PAEventManager.reportPushReceivedEvent(this.context, this.notification, this.campaign, now);
			PAEventManager.reportPollView(this.context, this.notification, poll, now);
		} catch (Exception e) {
			// Failures outside the big-view block, such as a null poll or a failed small-view
			// intent, end here without posting.
			PALogger.log("BuildPoll failed: " + e.getLocalizedMessage());
		} catch (Error e) {
			PALogger.log("BuildPoll failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * "dark" gives a black background and any other theme gives white. Only a missing view id is
	 * caught here; a null theme throws to the caller.
	 */
	private void setBackgroundColorAccordingToTheme(String theme, RemoteViews view, String viewIdentifier) {
		try {
			if (theme.equals("dark")) {
				view.setInt(PANotificationUtils.getIdentifier(viewIdentifier, "id", this.context), "setBackgroundColor", Color.BLACK);
			} else {
				view.setInt(PANotificationUtils.getIdentifier(viewIdentifier, "id", this.context), "setBackgroundColor", Color.WHITE);
			}
		} catch (PANotificationMissingIdException e) {
			PALogger.logError("Failed to set background color according to current theme");
		}
	}

	/**
	 * Text contrasts with the background chosen above: white on "dark", black otherwise.
	 */
	private void setMainTextColorAccordingToTheme(String theme, RemoteViews view, String viewIdentifier) {
		try {
			if (theme.equals("dark")) {
				view.setTextColor(PANotificationUtils.getIdentifier(viewIdentifier, "id", this.context), Color.WHITE);
			} else {
				view.setTextColor(PANotificationUtils.getIdentifier(viewIdentifier, "id", this.context), Color.BLACK);
			}
		} catch (PANotificationMissingIdException e) {
			PALogger.logError("Failed to set text color according to current theme");
		}
	}

	/**
	 * Dividers use the opposite color of the background, white on "dark" and black otherwise, so
	 * they stay visible against it.
	 */
	private void setDividerColorAccordingToTheme(String theme, RemoteViews view, String viewIdentifier) {
		try {
			if (theme.equals("dark")) {
				view.setInt(PANotificationUtils.getIdentifier(viewIdentifier, "id", this.context), "setBackgroundColor", Color.WHITE);
			} else {
				view.setInt(PANotificationUtils.getIdentifier(viewIdentifier, "id", this.context), "setBackgroundColor", Color.BLACK);
			}
		} catch (PANotificationMissingIdException e) {
			PALogger.logError("Failed to set divider color according to current theme");
		}
	}

	/**
	 * Returns the name of the correct layout file for the given layout id
	 * 
	 * @return a string with the name of the layout XML file
	 */

	private String getLayoutXmlNameForLayoutId(String layoutId) {
		// Maps template and poll layout ids to layout resource names; for example,
		// "content_wide_image_with_three" gives "content2". Unknown ids give null, which callers
		// treat as no expanded view. A null id throws.
		if (layoutId.equals("content_with_two") || layoutId.equals("content_with_three")) {
			return "content1";
		} else if (layoutId.equals("content_wide_image_with_two") || layoutId.equals("content_wide_image_with_three")) {
			return "content2";
		} else if (layoutId.equals("buttons_side")) {
			return "action_buttons1";
		} else if (layoutId.equals("buttons_bottom")) {
			return "action_buttons2";
		} else if (layoutId.equals("poll_images")) {
			return "poll_images1";
		} else if (layoutId.equals("poll_text")) {
			return "poll_text1";
		} else if (layoutId.equals("poll_text_wide_image")) {
			return "poll_text2";
		} else if (layoutId.equals("no_enrich_reg_img")) {
			return "content1";
		} else if (layoutId.equals("no_enrich_wide_img")) {
			return "content2";
		} else {
			return null;
		}
	}

	/**
	 * Creates an intent bundle for a push apps action
	 * 
	 * @param type
	 *            The type of the action
	 * @param position
	 *            The position of the action
	 * @param oldBundle
	 *            Extras to copy into the bundle, may be null
	 * @return The bundle completed with push apps information
	 */

	private Bundle getIntentBundleForZalleFenActions(String type, int position, Bundle oldBundle) {
		// Extras common to every action: the old bundle is copied first, so the keys written below
		// overwrite any same-named push extras. Campaign and notification travel as JSON strings.
		Bundle out = new Bundle();
		if (oldBundle != null) {
			out.putAll(oldBundle);
		}
		if (this.campaign != null) {
			out.putString("PACampaign", this.campaign.toJSON().toString());
		}
		out.putString("PANotification", this.notification.toJSON().toString());
		out.putString("PAClickType", type);
		// -1 means no position, and the key is then left out; enrichment clicks pass a 1-based
		// position and poll answers a 0-based one.
		if (position != -1) {
			out.putInt("PAPosition", position);
		}
		return out;
	}

	/**
	 * Return a pending intent to be fired when a certain action is pressed on the notification
	 * 
	 * @param type
	 *            The type of the notification link (e.g. main-view, small-view, enrichment-version-1...), see the PANotificationBuilder.PAClickType constants
	 * @param position
	 *            The position of the action, or -1
	 * @param launchIntentClassName
	 *            The class to launch, may be null
	 * @param bundle
	 *            Extra data for the intent, may be null
	 * @return A pending intent that fires when clicked
	 */

	private PendingIntent getPendingIntentForAction(String type, int position, String launchIntentClassName, Bundle bundle) {
		// Builds the intent for one tappable element; the three flags start PAActivity from a
		// non-activity context and reuse an existing top instance rather than stacking a new one.
		Intent launchIntent = new Intent();
		launchIntent.setClass(context, PAActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// PendingIntents are matched on the intent's action, not its extras, and every request
		// code here is 0, so a distinct action per click type and notification keeps the intents
		// apart. FLAG_UPDATE_CURRENT then refreshes the extras of a matching one. For example, the
		// small share button of notification 42 gets "SmallShare_42".
		launchIntent.setAction(type + "_" + this.notification.getInternalNotificationId());

		if (launchIntentClassName != null && launchIntentClassName.length() > 0) {
			launchIntent.putExtra("PAIntent", launchIntentClassName);
		}
		// Extras are layered in order: PAIntent, then this bundle, then the common action bundle
		// last, which overwrites any matching keys from the earlier layers.
		if (bundle != null) {
			launchIntent.putExtras(bundle);
		}
		launchIntent.putExtras(getIntentBundleForZalleFenActions(type, position, this.bundle));
		return PendingIntent.getActivity(this.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Video clicks carry PAVideoUrl and PAIntent in their own bundle, which takes the place of the
	 * push extras; those extras are therefore not included here. Action example: "Video_42".
	 */
	private PendingIntent getPendingIntentForVideo(String videoUrl, String launchIntentClassName) {
		Intent launchIntent = new Intent();
		launchIntent.setClass(context, PAActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.setAction(PANotificationBuilder.PAClickType.PAVideoClick + "_" + this.notification.getInternalNotificationId());

		Bundle bundle = new Bundle();
		bundle.putString("PAVideoUrl", videoUrl);
		if (launchIntentClassName != null && launchIntentClassName.length() > 0) {
			bundle.putString("PAIntent", launchIntentClassName);
		}

		launchIntent.putExtras(getIntentBundleForZalleFenActions(PANotificationBuilder.PAClickType.PAVideoClick, -1, bundle));
		return PendingIntent.getActivity(this.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns a pending intent that launches the PAActivity and performs the relevant action for the chosen article
	 * 
	 * @param article
	 *            The selected article
	 * @param articlePosition
	 *            The position of the article
	 * @return The pending intent
	 */

	private PendingIntent getArticlePendingIntent(PAArticle article, int articlePosition, String launchIntentClassName) {
		// Wraps an article as JSON and clicks through as "Enrichment_<position>"; for position 2
		// and internal id 42 the action is "Enrichment_2_42", and PAPosition is 2.
		Bundle bundle = new Bundle();
		bundle.putString("PAArticle", article.toJSON().toString());
		return getPendingIntentForAction(PANotificationBuilder.PAClickType.PAEnrichmentClick + "_" + articlePosition, articlePosition, launchIntentClassName, bundle);
	}

	/**
	 * The action uses getNotificationId rather than the internal id. The PAClickType extra is
	 * always the enrichment constant, so the type argument appears only in the action string.
	 * PAPoll, PAPollAnswer and PAIntent are added after the common bundle, so they overwrite push
	 * extras with the same names.
	 */
	private PendingIntent getPendingIntentForPoll(PAPoll poll, PAPollAnswer answer, String type, int postion, String launchIntentClassName) {
		Intent launchIntent = new Intent();
		launchIntent.setClass(context, PAActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.setAction(type + "_" + this.notification.getNotificationId());

		launchIntent.putExtras(getIntentBundleForZalleFenActions(PANotificationBuilder.PAClickType.PAEnrichmentClick, postion, this.bundle));
		launchIntent.putExtra("PAPoll", poll.toJSON().toString());
		if (answer != null) {
			launchIntent.putExtra("PAPollAnswer", answer.toJSON().toString());
		}
		if (launchIntentClassName != null && launchIntentClassName.length() > 0) {
			launchIntent.putExtra("PAIntent", launchIntentClassName);
		}

		return PendingIntent.getActivity(this.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	}

	private RemoteViews getSmallContentView() {
		RemoteViews smallView = null;
		try {
			PALogger.log("Going to add rich small view to notification");
			// Inflates the "small" layout; a missing layout or view id raises an exception, which
			// the catch below turns into a null return.
			smallView = new RemoteViews(this.context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier("small", "layout", this.context));
			// Load the image
			// Check if there's a main image
			Bitmap mImage = null;
			// The image is downloaded only when the payload has a URL and nothing is cached yet;
			// otherwise the cache is used.
			if (this.notification.getImageUrl() != null && this.notification.getImageUrl().length() > 0) {
				if (this.mainNotificationImage == null && !this.didTryDownloadingMainNotificationImage) {
					mImage = PAImageUtils.drawableFromUrl(this.context, this.notification.getImageUrl(), false, false);
				} else {
					mImage = this.mainNotificationImage;
				}
			}
			if (mImage != null) {
				// Storing the bitmap here lets getBigContentView, and a second call to this
				// method, skip the download.
				this.mainNotificationImage = mImage;
				PALogger.log("Adding main image to small view");
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), View.VISIBLE);
				smallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), mImage);
			} else if (PASharedData.getInstance(this.context).getPrefBoolean("ICON_AS_DEFAULT_IMAGE_IN_SMALL_VIEW", false)) {
				Bitmap iconBitmap = PAImageUtils.bitmapFromResource(this.context, getApplicationIcon(this.context));
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_icon_image_view", "id", this.context), View.GONE);
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), View.VISIBLE);
				smallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), iconBitmap);
			} else {
				PALogger.log("No main image for this rich small view, let's hide it");
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), View.GONE);
			}

			// Set the content
			if (!PAStringUtils.isEmptyString(this.notification.getVideoUrl())) {
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), View.VISIBLE);
				smallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), PAImageUtils.getPlayOverVideoImage());
				smallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), getPendingIntentForVideo(this.notification.getVideoUrl(), getLaunchIntentClassName(this.notification)));
			} else {
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), View.GONE);
			}

			// Text colors
			smallView.setTextColor(PANotificationUtils.getIdentifier("notification_title_text_view", "id", this.context), Color.BLACK);
			smallView.setTextColor(PANotificationUtils.getIdentifier("notification_message_text_view", "id", this.context), Color.BLACK);
			smallView.setTextColor(PANotificationUtils.getIdentifier("notification_time_text_view", "id", this.context), Color.BLACK);



			int smallViewBackgroundColor = PASharedData.getInstance(this.context).getPrefInt("SMALL_VIEW_BACKGROUND_COLOR", 0);
			// 0 is read as unset and becomes white, so a stored transparent value cannot be used.
			if (smallViewBackgroundColor == 0) {
				smallViewBackgroundColor = Color.WHITE;
			}

			smallView.setInt(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", this.context), "setBackgroundColor", smallViewBackgroundColor);

			smallView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_image_view", "id", this.context), getApplicationIcon(this.context));
			smallView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_text_view", "id", this.context), this.notification.getTitle());
			smallView.setTextViewText(PANotificationUtils.getIdentifier("notification_message_text_view", "id", this.context), this.notification.getText());
			smallView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view", "id", this.context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());

			// Event to trigger when touching the small view
			smallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", this.context), getPendingIntentForAction(PANotificationBuilder.PAClickType.PAMainSmallViewClick, -1, getLaunchIntentClassName(this.notification), null));

			// Global features
			if (this.template != null) {
				// The small share button takes precedence over the drag hint; each branch hides
				// the other icon so at most one is shown.
				if (this.template.getSettings().isShowSmallShareButton()) {
					smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", this.context), View.VISIBLE);
					smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.GONE);
					smallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_share_image_view", "id", this.context), getPendingIntentForAction(PANotificationBuilder.PAClickType.PASmallShareClick, -1, getLaunchIntentClassName(this.notification), null));
				} else if (this.template.getSettings().isShowDragToExpand()) {
					smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.VISIBLE);
					smallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), PAImageUtils.getDragToExpandImage(this.context));
					smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", this.context), View.GONE);
				} else {
					smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", this.context), View.GONE);
					smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.GONE);
				}
			} else {
				// Without a template, neither the share button nor the drag hint appears.
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", this.context), View.GONE);
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.GONE);
			}
		} catch (Exception e) {
			// Only exceptions are caught here; an Error reaches the caller, where
			// buildNotification and buildPollNotification catch it.
			PALogger.logError("Couldn't create the small view layout");
			smallView = null;
		}
		return smallView;
	}

	/**
	 * Poll version of the small view: same layout, but the image and text come from the poll, the
	 * background is fixed white, share and drag are hidden, and a tap sends the poll small-view
	 * click.
	 */
	private RemoteViews getSmallContentViewForPoll(PAPoll poll) {
		RemoteViews smallView = null;
		try {
			PALogger.log("Going to add rich small view to notification");
			smallView = new RemoteViews(this.context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier("small", "layout", this.context));
			// Load the image
			// Check if there's a main image
			Bitmap mImage = null;
			if (!PAStringUtils.isEmptyString(poll.getImageUrl())) {
				// The image caching is shared with getSmallContentView, so whichever runs first
				// fills the cache.
				if (this.mainNotificationImage == null && !this.didTryDownloadingMainNotificationImage) {
					mImage = PAImageUtils.drawableFromUrl(this.context, poll.getImageUrl(), false, false);
				} else {
					mImage = this.mainNotificationImage;
				}
			}
			if (mImage != null) {
				this.mainNotificationImage = mImage;
				PALogger.log("Adding main image to small view");
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), View.VISIBLE);
				smallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), mImage);
			} else {
				PALogger.log("No main image for this rich small view, let's hide it");
				smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), View.GONE);
			}

			// Set the content
			// Text and background colors
			smallView.setTextColor(PANotificationUtils.getIdentifier("notification_title_text_view", "id", this.context), Color.BLACK);
			smallView.setTextColor(PANotificationUtils.getIdentifier("notification_message_text_view", "id", this.context), Color.BLACK);
			smallView.setTextColor(PANotificationUtils.getIdentifier("notification_time_text_view", "id", this.context), Color.BLACK);
			smallView.setInt(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", this.context), "setBackgroundColor", Color.WHITE);
			smallView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_image_view", "id", this.context), getApplicationIcon(this.context));
			smallView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_text_view", "id", this.context), this.notification.getTitle());
			smallView.setTextViewText(PANotificationUtils.getIdentifier("notification_message_text_view", "id", this.context), poll.getText());
			smallView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view", "id", this.context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());

			// Event to trigger when touching the small view
			smallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", this.context), this.getPendingIntentForPoll(poll, null, PANotificationBuilder.PAClickType.PAPollSmallView, -1, getLaunchIntentClassName(this.notification)));

			// Global features
			smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", this.context), View.GONE);
			smallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", this.context), View.GONE);
		} catch (Exception e) {
			PALogger.logError("Couldn't create the small view layout");
			smallView = null;
		}
		return smallView;
	}

	/**
	 * Returns the relevant content view according to the notification layout ID, if possible
	 * 
	 * @return The layout
	 */

	private RemoteViews getBigContentView() {
		RemoteViews bigView = null;
		try {
			// A null template or layout id throws here; the exception becomes a null return, and
			// the caller then falls back to the small layout.
			String layout = this.getLayoutXmlNameForLayoutId(this.template.getLayoutId());
			if (layout == null) {
				return null;
			}

			bigView = new RemoteViews(this.context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier(layout, "layout", this.context));

			// The whole layout background follows the template theme before the header is chosen.
			this.setBackgroundColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_base_layout");

			// Check if we have a main image
			Bitmap mainNotificationImageBuffer = null;
			// The big view reuses the bitmap cached by getSmallContentView; it downloads only when
			// the small view was not built first or found no image.
			if (this.notification.getImageUrl() != null && this.notification.getImageUrl().length() > 0) {
				if (this.mainNotificationImage == null && !this.didTryDownloadingMainNotificationImage) {
					mainNotificationImageBuffer = PAImageUtils.drawableFromUrl(this.context, this.notification.getImageUrl(), false, false);
				} else {
					mainNotificationImageBuffer = this.mainNotificationImage;
				}
			}
			// Set the images and information if necessary
			if (mainNotificationImageBuffer != null) {
				// With an image, the no-image header is hidden and the image header is filled; the
				// image header then takes the main-layout click.
				bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", this.context), View.GONE);
				bigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", this.context), mainNotificationImageBuffer);
				bigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon", "id", this.context), getApplicationIcon(this.context));
				bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title", "id", this.context), this.notification.getTitle());
				bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle", "id", this.context), this.notification.getText());
				bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view", "id", this.context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());

				// Apply the pending intent for the main view event
				bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout", "id", this.context), getPendingIntentForAction(PANotificationBuilder.PAClickType.PAMainLayoutClick, -1, getLaunchIntentClassName(this.notification), null));

				// Adjust the color according to the template's theme, except for the side buttons layout
				if (!this.template.getLayoutId().equals("buttons_side")) {
					// The side-buttons layout keeps its own text, divider and background colors;
					// every other layout follows the theme.
					this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_title");
					this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_subtitle");
					this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_time_text_view");
					this.setDividerColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_upper_divider");
					this.setBackgroundColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_main_text_background");
				}
			} else {
				// Abort build if there's no main notification image and the flag is not set
				if (!this.template.getSettings().isBuildWithoutMainImage()) {
					// With no image and the template's build-without-image flag off, no expanded
					// view is built and the caller uses the small layout instead.
					return null;
				}
				// The no-image header is filled and the image header hidden, mirroring the branch
				// above.
				bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", this.context), View.GONE);
				bigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", this.context), getApplicationIcon(this.context));
				bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", this.context), this.notification.getTitle());
				bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", this.context), this.notification.getText());
				bigView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view_no_main_image", "id", this.context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());

				// Apply the pending intent for the main view event
				bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", this.context), getPendingIntentForAction(PANotificationBuilder.PAClickType.PAMainLayoutClick, -1, getLaunchIntentClassName(this.notification), null));

				// Adjust the color according to the template's theme
				this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_title_no_main_image");
				this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_subtitle_no_main_image");
				this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_time_text_view_no_main_image");
				this.setDividerColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_upper_divider_no_main_image");
			}

			// Global features
			// Share link
			if (this.template.getSettings().isShowBigShareButton()) {
				// The big share button appears only when the template asks for it; otherwise it is
				// hidden.
				bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_big_text_view", "id", this.context), View.VISIBLE);
				bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_share_big_text_view", "id", this.context), getPendingIntentForAction(PANotificationBuilder.PAClickType.PABigShareClick, -1, getLaunchIntentClassName(this.notification), null));
			} else {
				bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_big_text_view", "id", this.context), View.GONE);
			}

			// The recommendation title color follows the theme on every layout, including the
			// side-buttons one.
			this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), bigView, "notification_bottom_recommendation_title_text_view");

			// Video link
			if (!PAStringUtils.isEmptyString(this.notification.getVideoUrl())) {
				// The video overlay in the big view uses the same video intent as the small view.
				bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), View.VISIBLE);
				bigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), PAImageUtils.getPlayOverVideoImage());
				bigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), getPendingIntentForVideo(this.notification.getVideoUrl(), getLaunchIntentClassName(this.notification)));
			} else {
				bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", this.context), View.GONE);
			}

			// Lastly, apply the template features
			RemoteViews view;

			// Features are processed in order. The first content_feed, external_content or
			// custom_feed feature decides the result and ends the loop; action_button and
			// no_enrich let it continue, so several buttons can fill separate slots.
			for (int i = 0; i < this.template.getFeatures().size(); i++) {
				PAFeature feature = (PAFeature) this.template.getFeatures().get(i);
				if (feature.getType().equals("content_feed")) {
					// A null result from the feed builder propagates as a null big view.
					return this.buildFeatureContentFeed(bigView);
				} else if (feature.getType().equals("external_content")) {
					// "ob_sdk" builds the Outbrain feed with its widget id, and "tb_api" builds
					// the Taboola feed; "ob_api" and any other type return the base view without
					// recommendations.
					if (feature.getData().getString("type").equals("ob_sdk")) {
						return this.buildFeatureOutbrainSDK(bigView, feature.getData().getString("ob_widget_id"));
					} else if (feature.getData().getString("type").equals("ob_api")) {
						// No layout is built for this type

					} else if (feature.getData().getString("type").equals("tb_api")) {
						return this.buildFeatureTaboolaApi(bigView);
					}
					return bigView;
				} else if (feature.getType().equals("custom_feed")) {
					// The articles are parsed from the feature data; a malformed entry throws a
					// JSON exception, and the catch below turns it into a null big view.
					JSONArray articlesJson = feature.getData().getJSONArray("articles");
					ArrayList<PAArticle> articlesNative = new ArrayList<PAArticle>();
					for (int j = 0; j < articlesJson.length(); j++) {
						PAArticle article = new PAArticle(articlesJson.getJSONObject(j));
						articlesNative.add(article);
					}
					return this.buildFeatureCustomFeed(bigView, articlesNative);
				} else if (feature.getType().equals("action_button")) {
					// Action buttons require a main image; without one, the whole big view is null
					// rather than just the button.
					if (mainNotificationImageBuffer != null) {
						view = this.buildFeatureActionButton(bigView, feature);
					} else {
						PALogger.logError("Cannot create an action buttons layout without a main notification image");
						view = null;
					}
					if (view != null) {
						// Continuing with the returned view lets later features fill the other
						// slots; for example, buttons at positions 1, 2 and 3 fill all three
						// bottom slots.
						bigView = view;
					} else {
						return view;
					}
				} else if (feature.getType().equals("no_enrich")) {
					// no_enrich keeps only the header, hiding the recommendation title and the
					// bottom row, and it needs a main image.
					if (mainNotificationImageBuffer == null) {
						return null;
					}
					bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.GONE);
					bigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout", "id", this.context), View.GONE);
				}
			}

		} catch (Exception e) {
			// Any exception gives a null big view; the notification still posts with its small
			// view.
			PALogger.logError("Couldn't create the big view layout");
			// Notification will work without the big view
			return null;
		}
		return bigView;
	}

	/**
	 * Built the content feed feature which is actually a list of local recommendations
	 * 
	 * @param notificationView
	 *            The RemoteViews layout of the notification
	 * @return The complete <RemoteViews>
	 */

	private RemoteViews buildFeatureContentFeed(RemoteViews notificationView) {
		// Fills the bottom row with locally stored recommendations. The result is null when there
		// are fewer than the layout needs or when any thumbnail fails to load.
		RemoteViews completedView = null;
		try {
			// The title setting is read from the template's first feature, whichever feature
			// triggered this call.
			PAFeature feature = (PAFeature) this.template.getFeatures().get(0);
			JSONObject data = feature.getData();

			// Title
			if (data.getBoolean("recommendations_title")) {
				String feedTitle = this.template.getTranslation("recommendations_title");
				if (!PAStringUtils.isEmptyString(feedTitle)) {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.VISIBLE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), feedTitle);
				}
			} else {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.GONE);
			}

			// Layouts ending in "_with_three" need 3 recommendations and all others need 2; for
			// example, "content1" from "content_with_two" shows 2.
			int numberOfRecommendations = this.template.getLayoutId().equals("content_with_three") || this.template.getLayoutId().equals("content_wide_image_with_three") ? 3 : 2;

			// Add the recommendations
			// Get the articles from the DB
			PASyncManager syncManager = new PASyncManager(this.context);
			// The fetched list is stored before it is checked, so localArticles stays set even
			// when a later step returns null.
			this.localArticles = syncManager.fetchLocalRecommendations(this.campaign.getCampaignId(), this.template.getTemplateId(), numberOfRecommendations, this.notification.getText(), this.notification.getUrl(), this.notification.getImageUrl(), true);

			// Too few articles leave completedView null, and getBigContentView then returns null.
			if (this.localArticles != null && this.localArticles.size() >= numberOfRecommendations) {

				// First item
				PAArticle firstArticle = this.localArticles.get(0);
				Bitmap firstBitmap = PAImageUtils.drawableFromUrl(this.context, firstArticle.getThumbUrl(), false, true);
				if (firstBitmap != null) {
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), firstArticle.getTitle());
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", this.context), firstBitmap);

					// Positions are 1-based here and become the PAPosition extra of the article
					// intent.
					notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", this.context), getArticlePendingIntent(firstArticle, 1, getLaunchIntentClassName(this.notification)));
					// The play overlay appears only for articles whose media type is "video".
					if (firstArticle.getMediaType().equals("video")) {
						notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_play_image_view", "id", this.context), PAImageUtils.getPlayOverVideoImage());
					}
				} else {
					// One missing thumbnail aborts the whole feed.
					return null;
				}

				// Second item
				PAArticle secondArticle = this.localArticles.get(1);
				Bitmap secondBitmap = PAImageUtils.drawableFromUrl(this.context, secondArticle.getThumbUrl(), false, true);
				if (secondBitmap != null) {
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), secondArticle.getTitle());
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", this.context), secondBitmap);

					notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", this.context), getArticlePendingIntent(secondArticle, 2, getLaunchIntentClassName(this.notification)));
					if (secondArticle.getMediaType().equals("video")) {
						notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_play_image_view", "id", this.context), PAImageUtils.getPlayOverVideoImage());
					}
				} else {
					return null;
				}

				// The third slot is shown only for three-item layouts and hidden otherwise.
				if (numberOfRecommendations == 3) {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.VISIBLE);

					PAArticle thirdArticle = this.localArticles.get(2);
					Bitmap thirdBitmap = PAImageUtils.drawableFromUrl(this.context, thirdArticle.getThumbUrl(), false, true);
					if (thirdBitmap != null) {
						notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), thirdArticle.getTitle());
						notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", this.context), thirdBitmap);

						notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), getArticlePendingIntent(thirdArticle, 3, getLaunchIntentClassName(this.notification)));
						if (thirdArticle.getMediaType().equals("video")) {
							notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_play_image_view", "id", this.context), PAImageUtils.getPlayOverVideoImage());
						}
					} else {
						return null;
					}
				} else {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.GONE);
				}

				completedView = notificationView;
			}
			// else return null
		} catch (Exception e) {
			PALogger.logError("Couldn't create the big view layout for the content feed feature");
			return null;
		}

		return completedView;
	}

	/**
	 * Built the external content feature view from the recent Outbrain recommendations
	 * 
	 * @param notificationView
	 *            The RemoteViews layout of the notification
	 * @param identifier
	 *            The vendor-based identifier
	 * @return The complete <RemoteViews>
	 */

	private RemoteViews buildFeatureOutbrainSDK(RemoteViews notificationView, String identifier) {
		// Builds the Outbrain recommendation row from the recommendations saved earlier by
		// PAOutbrainManager, adding the Outbrain logo and, for external articles, the publisher
		// and an optional promo prefix.
		RemoteViews completedView = null;
		try {
			PAFeature feature = (PAFeature) this.template.getFeatures().get(0);
			JSONObject data = feature.getData();

			// Title
			if (data.getBoolean("recommendations_title")) {
				String feedTitle = this.template.getTranslation("recommendations_title");
				if (!PAStringUtils.isEmptyString(feedTitle)) {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.VISIBLE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), feedTitle);
				}
			} else {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.GONE);
			}

			// This runs after the branch above, so the title layout ends up visible even when
			// "recommendations_title" is false.
			notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.VISIBLE);

			// Add the Outbrain logo image
			notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_outbrain_logo_layout", "id", this.context), View.VISIBLE);
			notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_outbrain_logo_image_view", "id", this.context), PAImageUtils.getOutbrainLogo());
			// Tapping the logo sends the Outbrain link click with no extra bundle.
			notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_outbrain_logo_layout", "id", this.context), this.getPendingIntentForAction(PANotificationBuilder.PAClickType.PAOutbrainLinkClick, -1, getLaunchIntentClassName(this.notification), null));

			// Add the recommendations
			// Get the recommendations from PAOutbrainManager
			int numberOfRecommendations = this.template.getLayoutId().equals("content_with_three") || this.template.getLayoutId().equals("content_wide_image_with_three") ? 3 : 2;

			this.localArticles = (ArrayList<PAArticle>) PAOutbrainManager.getRecentOutbrainRecommendations(this.context, numberOfRecommendations);

			// When there are too few, the method returns before the stored list is cleared, so
			// those recommendations stay available for a later notification.
			if (this.localArticles == null || this.localArticles.size() < numberOfRecommendations) {
				return null;
			}
			// Clear the saved articles
			PAOutbrainManager.setRecentOutbrainRecommendations(this.context, new ArrayList<PAArticle>());

			// First item
			PAArticle firstArticle = this.localArticles.get(0);
			Bitmap firstBitmap = PAImageUtils.drawableFromUrl(this.context, firstArticle.getThumbUrl(), false, false);
			if (firstBitmap != null) {
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), firstArticle.getTitle());
				notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", this.context), firstBitmap);

				// Only external articles from the Outbrain SDK show a publisher line.
				if (firstArticle.getSystemSource().equals("ob_sdk") && firstArticle.isExternal()) {
					// Add publisher
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", this.context), firstArticle.getPublisher());

					// When the campaign template has an "ext_prefix" translation, it is shown
					// above the title, which is then limited to 2 lines; without one, the title
					// line count stays as the layout sets it.
					String extPromo = this.campaign.getSelectedTemplate().getTranslation("ext_prefix");
					if (extPromo != null) {
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_first_text_view", "id", this.context), View.VISIBLE);
						notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_first_text_view", "id", this.context), extPromo);

						notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), "setLines", 2);

					}

				} else {
					// Non-external articles hide the promoted label and source, so their titles
					// get 4 lines.
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_first", "id", this.context), View.GONE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", this.context), View.GONE);
					notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), "setLines", 4);
				}
				// The click intent uses the 1-based slot position, which becomes PAPosition.
				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", this.context), getArticlePendingIntent(firstArticle, 1, getLaunchIntentClassName(this.notification)));
			} else {
				return null;
			}

			// Second item
			PAArticle secondArticle = this.localArticles.get(1);
			Bitmap secondBitmap = PAImageUtils.drawableFromUrl(this.context, secondArticle.getThumbUrl(), false, false);
			if (secondBitmap != null) {
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), secondArticle.getTitle());
				notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", this.context), secondBitmap);

				if (secondArticle.getSystemSource().equals("ob_sdk") && secondArticle.isExternal()) {
					// Add publisher
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", this.context), secondArticle.getPublisher());
					String extPromo = this.campaign.getSelectedTemplate().getTranslation("ext_prefix");
					if (extPromo != null) {
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_second_text_view", "id", this.context), View.VISIBLE);
						notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_second_text_view", "id", this.context), extPromo);
						notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), "setLines", 2);

					}
				} else {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_second", "id", this.context), View.GONE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", this.context), View.GONE);
					notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), "setLines", 4);
				}
				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", this.context), getArticlePendingIntent(secondArticle, 2, getLaunchIntentClassName(this.notification)));
			} else {
				return null;
			}

			if (numberOfRecommendations == 3) {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.VISIBLE);

				PAArticle thirdArticle = this.localArticles.get(2);
				Bitmap thirdBitmap = PAImageUtils.drawableFromUrl(this.context, thirdArticle.getThumbUrl(), false, false);
				if (thirdBitmap != null) {
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), thirdArticle.getTitle());
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", this.context), thirdBitmap);

					if (thirdArticle.getSystemSource().equals("ob_sdk") && thirdArticle.isExternal()) {
						// Add publisher
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", this.context), View.VISIBLE);
						notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", this.context), thirdArticle.getPublisher());
						String extPromo = this.campaign.getSelectedTemplate().getTranslation("ext_prefix");
						if (extPromo != null) {
							notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_third_text_view", "id", this.context), View.VISIBLE);
							notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_third_text_view", "id", this.context), extPromo);
							notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), "setLines", 2);

						}
					} else {
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_third", "id", this.context), View.GONE);
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", this.context), View.GONE);
						notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), "setLines", 4);
					}
					notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), getArticlePendingIntent(thirdArticle, 3, getLaunchIntentClassName(this.notification)));
				} else {
					return null;
				}
			} else {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.GONE);
			}

			completedView = notificationView;
		} catch (Exception e) {
			PALogger.logError("Couldn't create the big view layout for the external content feature");
			return null;
		}
		return completedView;
	}

	/**
	 * Built the external content feature view from the recent Taboola recommendations
	 * 
	 * @param notificationView
	 *            The RemoteViews layout of the notification
	 * @return The complete <RemoteViews>
	 */

	private RemoteViews buildFeatureTaboolaApi(RemoteViews notificationView) {
		// Same flow as the Outbrain feed, using Taboola's saved recommendations and logo; the
		// publisher line is shown only for external articles whose source is "tb_api".
		RemoteViews completedView = null;
		try {
			PAFeature feature = (PAFeature) this.template.getFeatures().get(0);
			JSONObject data = feature.getData();

			// Title
			if (data.getBoolean("recommendations_title")) {
				String feedTitle = this.template.getTranslation("recommendations_title");
				if (!PAStringUtils.isEmptyString(feedTitle)) {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.VISIBLE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), feedTitle);
				}
			} else {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.GONE);
			}

			// As in the Outbrain builder, the title layout is made visible after the branch,
			// whatever the title setting.
			notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.VISIBLE);

			// Add the taboola logo image
			notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_taboola_logo_layout", "id", this.context), View.VISIBLE);
			notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_taboola_logo_image_view", "id", this.context), PAImageUtils.getTaboolaLogo());
			notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_taboola_logo_layout", "id", this.context), this.getPendingIntentForAction(PANotificationBuilder.PAClickType.PATaboolaLinkClick, -1, getLaunchIntentClassName(this.notification), null));

			// Add the recommendations
			// Get the recommendations from PATaboolaManager
			int numberOfRecommendations = this.template.getLayoutId().equals("content_with_three") || this.template.getLayoutId().equals("content_wide_image_with_three") ? 3 : 2;

			this.localArticles = (ArrayList<PAArticle>) PATaboolaManager.getRecentTaboolaRecommendations(this.context, numberOfRecommendations);

			// Too few saved recommendations return null before they are cleared.
			if (this.localArticles == null || this.localArticles.size() < numberOfRecommendations) {
				return null;
			}
			// Clear the saved articles
			PATaboolaManager.setRecentTaboolaRecommendations(this.context, new ArrayList<PAArticle>());

			// First item
			PAArticle firstArticle = this.localArticles.get(0);
			Bitmap firstBitmap = PAImageUtils.drawableFromUrl(this.context, firstArticle.getThumbUrl(), false, false);
			if (firstBitmap != null) {
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), firstArticle.getTitle());
				notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", this.context), firstBitmap);

				// External Taboola articles get a publisher line and, when "ext_prefix" is
				// translated, a promo line with a 2-line title.
				if (firstArticle.getSystemSource().equals("tb_api") && firstArticle.isExternal()) {
					// Add publisher
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", this.context), firstArticle.getPublisher());

					String extPromo = this.campaign.getSelectedTemplate().getTranslation("ext_prefix");
					if (extPromo != null) {
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_first_text_view", "id", this.context), View.VISIBLE);
						notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_first_text_view", "id", this.context), extPromo);

						notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), "setLines", 2);

					}

				} else {
					// Non-Taboola or internal articles hide the source and promoted label and get
					// a 4-line title.
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_first", "id", this.context), View.GONE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", this.context), View.GONE);
					notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), "setLines", 4);
				}
				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", this.context), getArticlePendingIntent(firstArticle, 1, getLaunchIntentClassName(this.notification)));
			} else {
				return null;
			}

			// Second item
			PAArticle secondArticle = this.localArticles.get(1);
			Bitmap secondBitmap = PAImageUtils.drawableFromUrl(this.context, secondArticle.getThumbUrl(), false, false);
			if (secondBitmap != null) {
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), secondArticle.getTitle());
				notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", this.context), secondBitmap);

				if (secondArticle.getSystemSource().equals("tb_api") && secondArticle.isExternal()) {
					// Add publisher
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", this.context), secondArticle.getPublisher());

					String extPromo = this.campaign.getSelectedTemplate().getTranslation("ext_prefix");
					if (extPromo != null) {
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_second_text_view", "id", this.context), View.VISIBLE);
						notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_second_text_view", "id", this.context), extPromo);

						notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), "setLines", 2);

					}
				} else {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_second", "id", this.context), View.GONE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", this.context), View.GONE);
					notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), "setLines", 4);
				}
				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", this.context), getArticlePendingIntent(secondArticle, 2, getLaunchIntentClassName(this.notification)));
			} else {
				return null;
			}

			if (numberOfRecommendations == 3) {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.VISIBLE);

				PAArticle thirdArticle = this.localArticles.get(2);
				Bitmap thirdBitmap = PAImageUtils.drawableFromUrl(this.context, thirdArticle.getThumbUrl(), false, false);
				if (thirdBitmap != null) {
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), thirdArticle.getTitle());
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", this.context), thirdBitmap);

					if (thirdArticle.getSystemSource().equals("tb_api") && thirdArticle.isExternal()) {
						// Add publisher
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", this.context), View.VISIBLE);
						notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", this.context), thirdArticle.getPublisher());

						String extPromo = this.campaign.getSelectedTemplate().getTranslation("ext_prefix");
						if (extPromo != null) {
							notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_third_text_view", "id", this.context), View.VISIBLE);
							notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_third_text_view", "id", this.context), extPromo);
							notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), "setLines", 2);

						}
					} else {
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_third", "id", this.context), View.GONE);
						notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", this.context), View.GONE);
						notificationView.setInt(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), "setLines", 4);
					}
					notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), getArticlePendingIntent(thirdArticle, 3, getLaunchIntentClassName(this.notification)));
				} else {
					return null;
				}
			} else {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.GONE);
			}

			completedView = notificationView;
		} catch (Exception e) {
			PALogger.logError("Couldn't create the big view layout for the external content feature");
			return null;
		}
		return completedView;
	}

	/**
	 * Creates the custom feed layout from a list of articles supplied with the feature
	 * 
	 * @param notificationView
	 *            The original layout
	 * @param articles
	 *            An array of articles
	 * @return The completed layout
	 */

	private RemoteViews buildFeatureCustomFeed(RemoteViews notificationView, List<PAArticle> articles) {
		// Fills the bottom row from articles supplied in the feature data, with no video overlay
		// and no publisher lines; too few articles or any failed thumbnail gives null.
		RemoteViews completedView = null;
		try {
			PAFeature feature = (PAFeature) this.template.getFeatures().get(0);
			JSONObject data = feature.getData();

			// Title
			if (data.getBoolean("recommendations_title")) {
				String feedTitle = this.template.getTranslation("recommendations_title");
				if (!PAStringUtils.isEmptyString(feedTitle)) {
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.VISIBLE);
					notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), View.VISIBLE);
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", this.context), feedTitle);
				}
			} else {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", this.context), View.GONE);
			}

			// Use the supplied articles. Only 2 and 3 recommendations are supported; a missing image aborts the build
			int numberOfRecommendations = this.template.getLayoutId().equals("content_with_three") || this.template.getLayoutId().equals("content_wide_image_with_three") ? 3 : 2;
			// The list is cast to ArrayList; any other List type throws, and the catch turns that
			// into a null result.
			this.localArticles = (ArrayList<PAArticle>) articles;
			if (this.localArticles == null || this.localArticles.size() < numberOfRecommendations) {
				return null;
			}

			// First item
			PAArticle firstArticle = this.localArticles.get(0);
			Bitmap firstBitmap = PAImageUtils.drawableFromUrl(this.context, firstArticle.getThumbUrl(), false, false);
			if (firstBitmap != null) {
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), firstArticle.getTitle());
				notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", this.context), firstBitmap);

				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", this.context), getArticlePendingIntent(firstArticle, 1, getLaunchIntentClassName(this.notification)));

			} else {
				return null;
			}

			// Second item
			PAArticle secondArticle = this.localArticles.get(1);
			Bitmap secondBitmap = PAImageUtils.drawableFromUrl(this.context, secondArticle.getThumbUrl(), false, false);
			if (secondBitmap != null) {
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), secondArticle.getTitle());
				notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", this.context), secondBitmap);

				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", this.context), getArticlePendingIntent(secondArticle, 2, getLaunchIntentClassName(this.notification)));

			} else {
				return null;
			}

			if (numberOfRecommendations == 3) {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.VISIBLE);

				PAArticle thirdArticle = this.localArticles.get(2);
				Bitmap thirdBitmap = PAImageUtils.drawableFromUrl(this.context, thirdArticle.getThumbUrl(), false, false);
				if (thirdBitmap != null) {
					notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), thirdArticle.getTitle());
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", this.context), thirdBitmap);

					notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), getArticlePendingIntent(thirdArticle, 3, getLaunchIntentClassName(this.notification)));

				} else {
					return null;
				}
			} else {
				notificationView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), View.GONE);
			}
			completedView = notificationView;
		} catch (Exception e) {
			PALogger.logError("Couldn't create the big view layout for the custom content feed feature");
			return null;
		}
		return completedView;
	}

	/**
	 * Returns the complete Action Button Notifications layout (with all the icons) according to the PAFeature provided
	 * 
	 * @param notificationView
	 *            The base layout
	 * @param feature
	 *            The feature
	 * @return The completed view or null if failed to create it
	 */

	private RemoteViews buildFeatureActionButton(RemoteViews notificationView, PAFeature feature) {
		// Fills one bottom slot with a titled icon button. The icon comes from a named drawable,
		// then an icon URL, then a default bitmap for the feature type, and the method returns
		// null when none of these yields an icon.
		RemoteViews completedView = null;
		try {
			Bitmap icon = null;
			// "title" is required; when it is missing, getString throws and the result is null.
			String title = feature.getData().getString("title");
			int iconId = 0;
			if (feature.getData().has("icon")) {
				iconId = PAGeneralUtils.getDrawableByName(feature.getData().getString("icon"), this.context);
			}

			// A 0 result from the drawable lookup means a bitmap must be found instead; a non-zero
			// id is set later as a resource.
			if (iconId == 0) {
				String iconUrl = null;
				if (feature.getData().has("icon_url")) {
					iconUrl = feature.getData().getString("icon_url");
				}

				if (iconUrl == null) {
					// Without an icon URL, the feature's "type" picks a built-in icon; an unknown
					// type gives null and aborts the button.
					icon = PANotificationBuilder.getDefaultIconForType(feature.getData().getString("type"));
				} else {
					icon = PAImageUtils.iconFromUrl(this.context, iconUrl);
				}
				if (icon == null) {
					return null;
				}
			}

			// Type is "Enrichment_<internal id>_<position>", so with internal id 42 and position 2
			// the action becomes "Enrichment_42_2_42", and PAPosition is 2.
			PendingIntent pendingIntent = getPendingIntentForAction(PANotificationBuilder.PAClickType.PAEnrichmentClick + "_" + this.notification.getInternalNotificationId() + "_" + feature.getPosition(), feature.getPosition(), getLaunchIntentClassName(this.notification), null);

			// Only positions 1 to 3 fill a slot; any other position fills nothing, but the view is
			// still returned as completed.
			switch (feature.getPosition()) {
			case 1:
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", this.context), title);
				if (iconId != 0) {
					notificationView.setImageViewResource(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", this.context), iconId);
				} else {
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", this.context), icon);
				}
				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", this.context), pendingIntent);
				// Button labels follow the template theme: white on "dark", black otherwise.
				this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), notificationView, "notification_bottom_first_text_view");
				break;

			case 2:
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", this.context), title);
				if (iconId != 0) {
					notificationView.setImageViewResource(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", this.context), iconId);
				} else {
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", this.context), icon);
				}
				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", this.context), pendingIntent);
				this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), notificationView, "notification_bottom_second_text_view");
				break;

			case 3:
				notificationView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", this.context), title);
				if (iconId != 0) {
					notificationView.setImageViewResource(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", this.context), iconId);
				} else {
					notificationView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", this.context), icon);
				}
				notificationView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", this.context), pendingIntent);
				this.setMainTextColorAccordingToTheme(this.template.getSettings().getTheme(), notificationView, "notification_bottom_third_text_view");
				break;
			}
			completedView = notificationView;
		} catch (Exception e) {
			PALogger.logError("Couldn't create the big view layout for the action button feature");
			return null;
		}
		return completedView;
	}

	/**
	 * Returns the small icon for the notification. It uses the local app icon as a fallback
	 * 
	 * @param context
	 *            The context (activity, application etc.)
	 * @return The Resources.Drawable id
	 */
	private static int getNotificationSmallIcon(Context context) {
		// When the push provider code is 1, a "pw_notification" drawable in the app package takes
		// precedence, if the app has one.
		if(PAGeneralUtils.getCurrentPushProvider() == 1) {
			int pwDrawableId = context.getResources().getIdentifier("pw_notification", "drawable", context.getPackageName());
			if(pwDrawableId != 0) {
				return pwDrawableId;
			}
		}
		// Next comes the manifest meta-data icon; 0 means it is not set, and the app icon is used
		// instead.
		int iconId = PAGeneralUtils.getResourceFromMetaDataByKey("ZalleFen_NotificationIcon", context);
		PALogger.log("Resource id for small notification icon: " + iconId);
		if (iconId != 0) {
			return iconId;
		}

		return getApplicationIcon(context);

	}

	/**
	 * Returns the application icon
	 * 
	 * @param context
	 *            The application context
	 * @return The Resources.Drawable id
	 */

	private static int getApplicationIcon(Context context) {
		// The same icon is used for the small-view header and as the last fallback for the status
		// bar icon.
		int iconId = context.getApplicationInfo().icon;
		PALogger.log("Resource id for application icon: " + iconId);
		return iconId;
	}

	/*
	 * Checks that the VIBRATE permission is granted and that the device has a vibrator service
	 */

	private static boolean checkIfVibrationExistsAndGranted(Context context) {
		// Vibration counts only if the VIBRATE permission is granted to the app or its caller and
		// the system returns a Vibrator service.
		if (context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
			Vibrator mVibrator = null;
			mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

			return mVibrator != null;
		}
		return false;
	}

	/**
	 * Returns an Uri to the device's default notification sound or a custom notification sound, when relevant
	 * 
	 * @param customSoundString
	 *            The sound file name
	 * @return
	 */

	@SuppressWarnings("deprecation")
	private static Uri getNotificationSound(Context context, String customSoundString) {
		// Check if the name is valid, if not, fallback to device default notification sound
		if (customSoundString == null || customSoundString.length() == 0) {
			if (customSoundString.equals("silent")) {
				return null;
			}
			return Settings.System.DEFAULT_NOTIFICATION_URI;
		}
		int soundId = context.getResources().getIdentifier(customSoundString, "raw", context.getPackageName());
		if (soundId == 0) {
			if (customSoundString.equals("silent")) {
				return null;
			}
			return Settings.System.DEFAULT_NOTIFICATION_URI;
		}
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
	}

	/**
	 * Maps action-button types to built-in bitmaps; any other type returns null, which makes
	 * buildFeatureActionButton give up.
	 */
	private static Bitmap getDefaultIconForType(String type) {
		if (type.equals("share")) {
			return PAImageUtils.getActionButtonIconShare();
		} else if (type.equals("fb")) {
			return PAImageUtils.getActionButtonIconFacebook();
		} else if (type.equals("wa")) {
			return PAImageUtils.getActionButtonIconWhatsapp();
		} else if (type.equals("sms")) {
			return PAImageUtils.getActionButtonIconSms();
		} else if (type.equals("email")) {
			return PAImageUtils.getActionButtonIconEmail();
		} else if (type.equals("cal")) {
			return PAImageUtils.getActionButtonIconCalendar();
		} else if (type.equals("video")) {
			return PAImageUtils.getActionButtonIconVideo();
		} else if (type.equals("url")) {
			return PAImageUtils.getActionButtonIconUrl();
		} else if (type.equals("nav")) {
			return PAImageUtils.getActionButtonIconNavigate();
		} else {
			return null;
		}
	}
}
