package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;

/**
 * Single post of an instagram / party box
 */
public class InstagramItem {

    private String title;
    private String url;
    private String image;

    public InstagramItem(RMActivity activity, String title, String url, String image) {
        this.title = title;
        this.url = url;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
