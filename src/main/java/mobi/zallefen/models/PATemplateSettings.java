package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/** Model class for ZalleFen template settings */
public class PATemplateSettings {

    private boolean showSmallShareButton;
    private boolean showBigShareButton;
    private boolean showSmallView;
    private boolean buildWithoutMainImage;
    private boolean showDragToExpand;
    private String theme;
    private String autoMedia;

    public PATemplateSettings() {

    }

    /**
     * Booleans default to false when their key is absent, and theme and autoMedia stay null. A
     * value that is not a boolean stops parsing at that key and keeps the fields read before it.
     */
    public PATemplateSettings(JSONObject paTemplateSettingsJson) {

        try {
            if(paTemplateSettingsJson.has("small_share_button")) {
                this.showSmallShareButton = paTemplateSettingsJson.getBoolean("small_share_button");
            }
            if(paTemplateSettingsJson.has("big_share_button")) {
                this.showBigShareButton = paTemplateSettingsJson.getBoolean("big_share_button");
            }
            if(paTemplateSettingsJson.has("small_view")) {
                this.showSmallView = paTemplateSettingsJson.getBoolean("small_view");
            }
            if(paTemplateSettingsJson.has("build_without_image")) {
                this.buildWithoutMainImage = paTemplateSettingsJson.getBoolean("build_without_image");
            }
            if(paTemplateSettingsJson.has("drag_to_expand")) {
                this.showDragToExpand = paTemplateSettingsJson.getBoolean("drag_to_expand");
            }
            if(paTemplateSettingsJson.has("theme")) {
                this.theme = paTemplateSettingsJson.getString("theme");
            }
            if(paTemplateSettingsJson.has("auto_media")) {
                this.autoMedia = paTemplateSettingsJson.getString("auto_media");
            }

        }
        catch (Exception e) {
            PALogger.log("Could not parse the PAMainSettings object");
        }
    }

    /** Translates PATemplateSettings model object to json
     * @return Returns json object of the PATemplateSettings object
     */
    public JSONObject toJSON() {
        JSONObject mainSettingsJson = new JSONObject();

        try{
            // Booleans are always written, so an explicit false survives a round trip. The string
            // fields are written only when non-null.
            mainSettingsJson.put("small_share_button", showSmallShareButton);
            mainSettingsJson.put("big_share_button", showBigShareButton);
            mainSettingsJson.put("small_view", showSmallView);
            mainSettingsJson.put("build_without_image", buildWithoutMainImage);
            mainSettingsJson.put("drag_to_expand", showDragToExpand);

            if(theme != null) {
                mainSettingsJson.put("theme", theme);
            }
            if(autoMedia != null) {
                mainSettingsJson.put("auto_media", autoMedia);
            }
        }
        catch(Exception e) {
            PALogger.log("Could not translate PAFeature to json object");
        }

        return mainSettingsJson;
    }

    /** Checks if template is set to build with small share button
     * @return True if enabled False if disabled
     */
    public boolean isShowSmallShareButton() {
        return showSmallShareButton;
    }

    /** Checks if template is set to build with big share button
     * @return True if enabled False if disabled
     */
    public boolean isShowBigShareButton() {
        return showBigShareButton;
    }

    /** Checks if template is set to build with small view
     * @return True if enabled False if disabled
     */
    public boolean isShowSmallView() {
        return showSmallView;
    }

    /** Checks if template is set to build without main image
     * @return True if enabled False if disabled
     */
    public boolean isBuildWithoutMainImage() {
        return buildWithoutMainImage;
    }

    /** Checks if template is set to build with drag to expand option
     * @return True if enabled False if disabled
     */
    public boolean isShowDragToExpand() {
        return showDragToExpand;
    }

    /** Gets template theme
     * @return Template theme
     */
    public String getTheme() {
        return theme;
    }

    /** Sets template theme
     * @param theme The template theme
     */
    public void setTheme(String theme) {
        this.theme = theme;
    }

    /** Gets template auto media
     * @return Template auto media
     */
    public String getAutoMedia() {
        return autoMedia;
    }

    /** Sets template auto media
     * @param autoMedia Template auto media
     */
    public void setAutoMedia(String autoMedia) {
        this.autoMedia = autoMedia;
    }

    /**
     * Values for theme. No default is applied here, so theme stays null when the JSON has none.
     */
    public class PATemplateSettingsThemeType {
        public final static String DARK = "dark";
        public final static String LIGHT = "light";
    }

    /**
     * auto_media holds these short codes, so comparisons must use these constants and not their
     * names.
     */
    public class PATemplateSettingsAutoMediaType {
        public final static String NONE = "none";
        public final static String IMAGE = "img";
        public final static String VIDEO = "vid";
        public final static String IMAGE_VIDEO = "img_vid";
        public final static String VIDEO_IMAGE = "vid_img";
    }
}
