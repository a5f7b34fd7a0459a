package mobi.zallefen.models;

import android.os.Bundle;

import java.util.Random;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/** A notification model class for simpler notification handling */
public class PANotification {

	private String notificationId;
	private String title;
	private String text;
	private String url;
	private String imageUrl;
	private String sound;
	private String campaignId;
	private int internalNotificationId;
	private String launchIntentClassName;
	private String type;
	private String videoUrl;
	private JSONObject customJSON;

	/**
	 * Copies only the fields the Builder has; type, notificationId, videoUrl and customJSON stay
	 * null. A new random internal id is drawn for each build.
	 */
	private PANotification(Builder builder) {
		this.title = builder.title;
		this.text = builder.text;
		this.url = builder.url;
		this.imageUrl = builder.imageUrl;
		this.sound = builder.sound;
		this.campaignId = builder.campaignId;
		this.internalNotificationId = generateInternalNotificationId();
		this.launchIntentClassName = builder.launchIntentClassName;
	}

	/**
	 * Only the internal id is set here, to a random value from 1 to 230485. Every other field
	 * starts null.
	 */
	public PANotification() {
		this.internalNotificationId = generateInternalNotificationId();
	}

	/**
	 * Reads "n_id" from the bundle itself and every other field from the JSON string under "pa",
	 * whose notification fields sit in its "d" object. If the bundle fails the check, all fields
	 * keep their defaults and the internal id stays 0.
	 */
	public PANotification(Bundle bundle) {
		if(!bundleContainsPANotification(bundle))
		{
			// This is not a ZalleFen notification so return early
			return;
		}

		try {
			if(bundle.containsKey("n_id")) {
				this.notificationId = bundle.getString("n_id");
			}

			// The "pa" string is parsed again here. The check above only confirmed that it parses
			// and has "type".
			JSONObject paJson = new JSONObject(bundle.getString("pa"));
			if(paJson.has("type")) {
				this.type = paJson.getString("type");
			}

			JSONObject dJson = paJson.getJSONObject("d");

			// "text" is the one required key in "d". If it is missing, getString throws, and the
			// catch keeps only notificationId and type, with the internal id left at 0.
			this.text = dJson.getString("text");
			if(dJson.has("title")) {
				this.title = dJson.getString("title");
			}
			if(dJson.has("url")) {
				this.url = dJson.getString("url");
			}
			if(dJson.has("sound")) {
				this.sound = dJson.getString("sound");
			}
			if(dJson.has("image_url")) {
				this.imageUrl = dJson.getString("image_url");
			}
			if(dJson.has("c_id")) {
				this.campaignId = dJson.getString("c_id");
			}
			if(dJson.has("video_url")) {
				this.videoUrl = dJson.getString("video_url");
			}
			// The id is drawn last, so any parse failure above leaves it at 0.
			this.internalNotificationId = generateInternalNotificationId();
		}
		catch (Exception e) {
			PALogger.logError("Failed to create PANotification");
		}
	}

	/**
	 * Reads the keys that toJSON writes. No random id is drawn here: internalNotificationId stays
	 * 0 unless "internal_n_id" is present. A value of the wrong type stops parsing at that key and
	 * keeps the fields read before it.
	 */
	public PANotification(JSONObject notificationJson) {
		try {
			if(notificationJson.has("title")) {
				this.title = notificationJson.getString("title");
			}
			if(notificationJson.has("text")) {
				this.text = notificationJson.getString("text");
			}
			if(notificationJson.has("url")) {
				this.url = notificationJson.getString("url");
			}
			if(notificationJson.has("image_url")) {
				this.imageUrl = notificationJson.getString("image_url");
			}
			if(notificationJson.has("sound")) {
				this.sound = notificationJson.getString("sound");
			}
			if(notificationJson.has("c_id")) {
				this.campaignId = notificationJson.getString("c_id");
			}
			if(notificationJson.has("internal_n_id")) {
				this.internalNotificationId = notificationJson.getInt("internal_n_id");
			}
			if(notificationJson.has("type")) {
				this.type = notificationJson.getString("type");
			}
			if(notificationJson.has("custom_json")) {
				this.customJSON = notificationJson.getJSONObject("custom_json");
			}
			if(notificationJson.has("n_id")) {
				this.notificationId = notificationJson.getString("n_id");
			}
			if(notificationJson.has("video_url")) {
				this.videoUrl = notificationJson.getString("video_url");
			}
		}
		catch (Exception e) {
			PALogger.log("Could not create PANotification from this JSON");
		}
	}

	/** Gets sound uri
	 * @return A sound uri string
	 */
	public String getSound() {
		return sound;
	}

	/** Sets sound uri
	 * @param sound a string containing the notification sound uri
	 */
	public void setSound(String sound) {
		this.sound = sound;
	}

	/** Gets the text that represents the title property of the notification
	 * @return The title of the notification
	 */
	public String getTitle() {
		return title;
	}

	/** Sets the text that represents the title property of the notification
	 * @param title A string that represents the title property of the notification
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** Gets the text that represents the text(content) property of the notification
	 * @return The text of the notification
	 */
	public String getText() {
		return text;
	}

	/** Sets the text that represents the text(content) property of the notification
	 * @param text The text of the notification
	 */
	public void setText(String text) {
		this.text = text;
	}

	/** Gets the url property of the ZalleFen push notification
	 * @return The url string of the notification
	 */
	public String getUrl() {
		return url;
	}

	/** Sets the url property of the ZalleFen push notification
	 * @param url A url string
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/** Gets the image url property of the ZalleFen push notification
	 * @return The image url string of the notification
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/** Sets the image url property of the ZalleFen push notification
	 * @param imageUrl An image url string
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Gets the campaign id property of the ZalleFen push notification
	 * @return The campaign id string of the notification
	 */
	public String getCampaignId() {
		return campaignId;
	}

	/** Sets the campaign id property of the ZalleFen push notification
	 * @param campaignId An campaign id string
	 */
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	/** Gets internal notification id ( generated locally on ZalleFen android lib )
	 * @return An internal notification id
	 */
	public int getInternalNotificationId() {
		return internalNotificationId;
	}

	/** Sets internal notification id ( generated locally on ZalleFen android lib )
	 * @param notificationId
	 */
	public void setInternalNotificationId(int notificationId) {
		this.internalNotificationId = notificationId;
	}

	/** Gets notification type
	 * @return A notification type string
	 */
	public String getType() {
		return type;
	}

	/** Sets notification type
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/** Gets the custom user undefined data
	 * @return The custom user JSON object
	 */
	public JSONObject getCustomJSON() {
		return customJSON;
	}

	/** Sets the custom user undefined data
	 * @param customJSON
	 */
	public void setCustomJSON(JSONObject customJSON) {
		this.customJSON = customJSON;
	}

	/** Gets notification unique id
	 * @return The notification unique id
	 */
	public String getNotificationId() {
		return notificationId;
	}

	/** Sets notification unique id
	 * @param notificationId
	 */
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	/** Gets notification video url
	 * @return The notification video url
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	/** Sets notification video url
	 * @param videoUrl
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLaunchIntentClassName() {
		return launchIntentClassName;
	}

	/** Translates PANotification model object to json
	 * @return Returns json object of the PANotification object
	 */
	public JSONObject toJSON() {
		// Only non-null fields are written, so reading the result back with the JSON constructor
		// leaves the same fields null. launchIntentClassName is not written.
		JSONObject json = new JSONObject();

		try {
			if(title != null) {
				json.put("title", title);
			}
			if(text != null) {
				json.put("text", text);
			}
			if(url != null) {
				json.put("url", url);
			}
			if(imageUrl != null) {
				json.put("image_url", imageUrl);
			}
			if(sound != null) {
				json.put("sound", sound);
			}
			if(campaignId != null) {
				json.put("c_id", campaignId);
			}
			// 0 marks an id that was never set, since generated ids start at 1. It is left out,
			// and the JSON constructor then keeps 0.
			if(internalNotificationId != 0) {
				json.put("internal_n_id", internalNotificationId);
			}
			if(type != null) {
				json.put("type", type);
			}
			if(customJSON != null) {
				json.put("custom_json", customJSON);
			}
			if(notificationId != null) {
				json.put("n_id", notificationId);
			}
			if(videoUrl != null) {
				json.put("video_url", videoUrl);
			}
		}
		catch(Exception e) {
			PALogger.log("Could not translate PAFeature to json object");
		}

		return  json;
	}

	/** In this method check if the bundle contains the ZalleFen notification corresponding data
	 * @return True: This is a ZalleFen notification. False: This is not a ZalleFen notification.
	 */
	public static boolean bundleContainsPANotification(Bundle bundle) {
		try {
			// A bundle counts as a ZalleFen notification only if "pa" parses as a JSON object with
			// a "type" key. Any parse failure is caught and yields false.
			if(bundle != null && bundle.get("pa") != null) {
				JSONObject paJson = new JSONObject(bundle.getString("pa"));
				if(paJson.has("type")) {
					PALogger.log("This is  a ZalleFen notification.");
					return true;
				}
			}
		} catch (Exception e) {
			PALogger.logError("This is not a ZalleFen notification.");
		}
		return false;
	}

	private int generateInternalNotificationId() {
		// nextInt(230485) gives 0 to 230484, so the +1 shifts the range to 1 to 230485 and never
		// gives 0. Ids are not checked against ones already in use, so two notifications can get
		// the same id.
		Random rand = new Random();
		return rand.nextInt(230485) + 1; // Generate in range 1 - 230485
	}


	/**
	 * Covers only a subset of the notification fields; the rest must be set through setters after
	 * build().
	 */
	public static class Builder {
		private String title;
		private String text;
		private String url;
		private String imageUrl;
		private String sound;
		private String campaignId;
		private String launchIntentClassName;

		public Builder title(String val) {
			this.title = val;
			return this;
		}
		public Builder text(String val) {
			this.text = val;
			return this;
		}
		public Builder url(String val) {
			this.url = val;
			return this;
		}
		public Builder imageUrl(String val) {
			this.imageUrl = val;
			return this;
		}
		public Builder sound(String val) {
			this.sound = val;
			return this;
		}
		public Builder launchIntentClassName(String val) {
			this.launchIntentClassName = val;
			return this;
		}
		public Builder campaignId(String val) {
			this.campaignId = val;
			return this;
		}

		public PANotification build() {
			return new PANotification(this);
		}
	}

	/**
	 * Values expected in the "type" field.
	 */
	public static class PANotificationType{
		public final static String DEFAULT = "default";
		public final static String CAMPAIGN = "campaign";
		public final static String POLL = "poll";
	}

}
