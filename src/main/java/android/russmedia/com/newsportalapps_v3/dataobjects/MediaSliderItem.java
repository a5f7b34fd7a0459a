/*
 * Holds one entry of a media slider: a type code, identifiers, display texts, URLs and flags, plus
 * the JSON object it may have been built from. Plain getters and setters expose every field. Java
 * serialization writes the transient JSON object by hand as text and parses it back on read, so
 * the object survives serialization even though JSONObject is not Serializable.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSliderItem implements Serializable
{
    private int type;
    private int id;
    private String title;
    private String pic_url;
    private String detail_desc;
    private String click_url;
    private String gallery_id;
    private Boolean show_ads;
    private Boolean enableOnClick;
    private String copyright;
    /**
     * Transient, so default serialization skips it; writeObject/readObject carry it as a JSON
     * string instead. It stays null when the first constructor is used.
     */
    private transient JSONObject item;

    /**
     * These codes are static and not final, so the setters below change them for every instance at
     * once, and any comparison with getType() uses whatever values they hold at that moment.
     */
    public static int TYPE_ARTICLE = 1;
    public static int TYPE_GALLERY = 2;
    public static int TYPE_VIDEO = 3;
    public static int TYPE_WEBVIEW = 4;

    /**
     * The primitive show_ads and enableOnClick arguments are boxed into the Boolean fields, so
     * right after construction these fields are never null.
     */
    public MediaSliderItem(int type, int id, String title, String pic_url, String detail_desc, String click_url, String gallery_id, boolean show_ads, boolean enableOnClick, String copyright)
    {
        this.type = type;
        this.id = id;
        this.title = title;
        this.pic_url = pic_url;
        this.detail_desc = detail_desc;
        this.click_url = click_url;
        this.gallery_id = gallery_id;
        this.show_ads = show_ads;
        this.enableOnClick = enableOnClick;
        this.copyright = copyright;
    }

    // keeps the source JSON object as well
    public MediaSliderItem(int type, int id, String title, String pic_url, String detail_desc, String click_url, String gallery_id, boolean show_ads, boolean enableOnClick, String copyright, JSONObject item)
    {
        this.type = type;
        this.id = id;
        this.title = title;
        this.pic_url = pic_url;
        this.detail_desc = detail_desc;
        this.click_url = click_url;
        this.gallery_id = gallery_id;
        this.show_ads = show_ads;
        this.enableOnClick = enableOnClick;
        this.copyright = copyright;
        this.item = item;
    }

    public static int getTypeArticle() {
        return TYPE_ARTICLE;
    }

    public static void setTypeArticle(int TYPE_ARTICLE) {
        MediaSliderItem.TYPE_ARTICLE = TYPE_ARTICLE;
    }

    public static int getTypeGallery() {
        return TYPE_GALLERY;
    }

    public static void setTypeGallery(int TYPE_GALLERY) {
        MediaSliderItem.TYPE_GALLERY = TYPE_GALLERY;
    }

    public static int getTypeVideo() {
        return TYPE_VIDEO;
    }

    public static void setTypeVideo(int TYPE_VIDEO) {
        MediaSliderItem.TYPE_VIDEO = TYPE_VIDEO;
    }

    public static int getTypeWebview() {
        return TYPE_WEBVIEW;
    }

    public static void setTypeWebview(int TYPE_WEBVIEW) {
        MediaSliderItem.TYPE_WEBVIEW = TYPE_WEBVIEW;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail_desc() {
        return detail_desc;
    }

    public void setDetail_desc(String detail_desc) {
        this.detail_desc = detail_desc;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getGallery_id() {
        return gallery_id;
    }

    public void setGallery_id(String gallery_id) {
        this.gallery_id = gallery_id;
    }

    /**
     * Can return null only after setShow_ads(null), since both constructors store a non-null
     * value; unboxing a null result throws NullPointerException.
     */
    public Boolean getShow_ads() {
        return show_ads;
    }

    public void setShow_ads(Boolean show_ads) {
        this.show_ads = show_ads;
    }

    public void setEnableOnClick(Boolean enableOnClick)
    {
        this.enableOnClick = enableOnClick;
    }

    public Boolean getEnableOnClick()
    {
        return this.enableOnClick;
    }

    public void setCopyright(String copyright)
    {
        this.copyright = copyright;
    }

    public String getCopyright()
    {
        return this.copyright;
    }

    /**
     * Returns the stored reference itself, so changes made through it affect this item; null when
     * the first constructor was used or when null was serialized.
     */
    public JSONObject getItem()
    {
        return this.item;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Default fields go first and the JSON text second; readObject must read them in this same
        // order or the stream gets out of step.
        out.defaultWriteObject();
        out.writeObject(item != null ? item.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // A null written for a missing item reads back as null and is kept as null below.
        String json = (String) in.readObject();
        try
        {
            item = json != null ? new JSONObject(json) : null;
        }
        catch (JSONException e)
        {
            // Wrapping the parse error as InvalidObjectException (an IOException) makes
            // deserialization fail instead of leaving a half-built item.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
