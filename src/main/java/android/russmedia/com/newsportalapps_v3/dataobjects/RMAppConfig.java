/*
 * Holds app-wide settings read once from the activity's resources and package info during
 * construction. Feature and tracking switches come from R.bool entries, and URLs from R.string
 * entries. None of them are reloaded later, so picking up different resource values needs a new
 * instance. The only state that changes after construction is the ads switch, which starts on and
 * can only be turned off.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;

import org.json.JSONArray;

public class RMAppConfig {

    /**
     * Only adsDeactivate changes this, and only to false; this class offers no way to turn ads
     * back on.
     */
    private boolean ads_activated = true;
    private boolean useEngagement;
    private boolean redesign_titles;
    private boolean redesign_aufmacher;
    private boolean mediaslider_onlyopen_articles;
    private boolean aufmacher_extended;
    private boolean images_display_placeholder;
    private boolean localisation;
    private boolean articledetail_show_excerpt;
    private boolean articledetail_show_author;
    private boolean use_sso;
    private boolean use_adaptive_article_date;
    private boolean use_custom_location_dialog;
    private boolean use_new_weather_design;
    private boolean trackAymo;
    private boolean trackOewa;
    private boolean trackFlurry;
    private String thumb_base_url;
    private String base_url;
    private String ad_url_ext;
    /**
     * Keeps this empty default if the package lookup fails.
     */
    private String app_version = "";
    private String protocol = null;
    private String domainName = null;
    private JSONArray baseDomainNames = null;
    private String trackingOewaID = null;
    private String trackingGaId = null;
    private String trackingChartbeatId = null;
    private String trackingNetmetrixUrl = null;





    /**
     * The version lookup uses the activity's own package name. If it throws NameNotFoundException,
     * the trace is printed and construction continues with the remaining fields.
     */
    public RMAppConfig(RMActivity rmact){

        try {
            app_version = rmact.getPackageManager().getPackageInfo(rmact.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Resources res = rmact.getResources();

        // Each flag copies one R.bool resource, so its value is fixed by the bundled resources and
        // cannot be changed at runtime through this class.
        useEngagement = res.getBoolean(R.bool.use_engagement);
        redesign_titles = res.getBoolean(R.bool.redesign_titles);
        redesign_aufmacher = res.getBoolean(R.bool.redesign_aufmacher);
        mediaslider_onlyopen_articles = res.getBoolean(R.bool.mediaslider_onlyopen_articles);
        aufmacher_extended = res.getBoolean(R.bool.aufmacher_extended);
        images_display_placeholder = res.getBoolean(R.bool.images_display_placeholder);
        localisation = res.getBoolean(R.bool.localisation);
        articledetail_show_excerpt = res.getBoolean(R.bool.articledetail_show_excerpt);
        articledetail_show_author = res.getBoolean(R.bool.articledetail_show_author);
        use_sso = res.getBoolean(R.bool.use_sso);
        use_adaptive_article_date = res.getBoolean(R.bool.use_adaptive_article_date);
        use_custom_location_dialog = res.getBoolean(R.bool.use_custom_location_dialog);
        use_new_weather_design = res.getBoolean(R.bool.use_new_weather_design);

        // Tracking switches, read from R.bool resources in the same way as the feature flags.
        trackAymo = res.getBoolean(R.bool.track_aymo);
        trackOewa = res.getBoolean(R.bool.track_oewa);
        trackFlurry = res.getBoolean(R.bool.track_flurry);

        // URL strings are stored exactly as given, with no joining, trimming or checking done
        // here.
        thumb_base_url = res.getString(R.string.thumb_base_url);
        base_url = res.getString(R.string.url_base);
        ad_url_ext = res.getString(R.string.url_ad_ext);

    }

    public boolean ads_activated() {
        return ads_activated;
    }

    /**
     * One-way switch: after this call, ads_activated() returns false for the rest of this
     * instance's life.
     */
    public void adsDeactivate() {
        this.ads_activated = false;
    }

    public boolean useEngagement(){
        return this.useEngagement;
    }

    public boolean redesign_titles(){
        return this.redesign_titles;
    }

    public boolean redesign_aufmacher(){
        return this.redesign_aufmacher;
    }

    public boolean aufmacher_extended(){
        return this.aufmacher_extended;
    }

    public boolean images_display_placeholder(){
        return this.images_display_placeholder;
    }

    public boolean mediaslider_onlyopen_articles() {
        return this.mediaslider_onlyopen_articles;
    }

    public boolean localisation(){
        return this.localisation;
    }

    public boolean use_sso(){
        return this.use_sso;
    }

    public boolean use_adaptive_article_date() {
        return this.use_adaptive_article_date;
    }

    public boolean use_custom_location_dialog(){
        return this.use_custom_location_dialog;
    }

    public boolean trackAymo() {
        return this.trackAymo;
    }

    public boolean trackOewa() {
        return this.trackOewa;
    }

    public boolean trackFlurry() {
        return this.trackFlurry;
    }

    public boolean articledetail_show_excerpt(){
        return this.articledetail_show_excerpt;
    }

    public boolean articledetail_show_author(){
        return this.articledetail_show_author;
    }

    /**
     * Returns the empty string when the version lookup failed.
     */
    public String get_app_version(){
        return this.app_version;
    }

    /**
     * Returns the url_base resource string as read at construction.
     */
    public String get_base_url() { return base_url; }

    public String get_ad_url_ext() { return ad_url_ext; }

}
