package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * Holds one gallery's preview data as passed; public fields, nothing checked.
 */
public class Gallery {
    public int id;
    public String preview_img_url;
    public String description;
    public String copyright;

    public Gallery(int id, String preview_img_url, String description, String copyright) {
        this.id = id;
        this.preview_img_url = preview_img_url;
        this.description = description;
        this.copyright = copyright;
    }
}
