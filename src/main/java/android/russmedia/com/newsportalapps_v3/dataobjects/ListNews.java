/*
 * Article teaser row carrying the title, excerpt, images, dates, media label, provider and paid
 * flag for one article. Unlike most rows, its list type is not fixed: set_type stores it. The
 * static weight_types map turns layout weight keys into those list-type codes. Media and extension
 * objects, and the GIF image fields, are attached after construction through setters.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * List item which displays an aufmacher in the parents layout
 */

public class ListNews extends ListObject {

    public static final String EXTRACAT_SPONSORED = "sponsored-content";

    /**
     * Defaults to 0, which equals List_Type_Big, so an item never passed to set_type reports the
     * big layout.
     */
    private int list_type;
    private String type = null;

    private String _title;

    private String _excerpt;
    private String _picurl;
    private String _picurlPortrait;
    private String _gimmick;
    private int _article_id;
    private String _date;
    private String _modified;
    private int _position;
    private String _externalPermalink;

    private boolean _playbutton;
    private boolean _media_portrait_mode;
    private boolean _paid;

    private MediaObject media= null;
    /**
     * Null until set_extensions is called; get_extensions returns whatever was last set.
     */
    private AufmacherExtensions _extensions = null;

    private String mediaLabelText;
    private String mediaLabelImage;
    private boolean mediaLabelRed;

    private String gifImageUrl;
    private String gifImageCopyight;

    private String _provider;



    /**
     * Stores every argument as given except mediaLabel, which is unpacked into three label fields
     * and not kept itself.
     */
    public ListNews(String title, String excerpt, String picurl, String picurlPortrait, JSONObject mediaLabel, String gimmick, String date, String modified, int article_id, boolean playbutton, boolean media_portrait_mode, String externalPermalink, boolean paid, String provider)
    {
        super();
        _title = title;
        _excerpt = excerpt;
        _picurl = picurl;
        _picurlPortrait = picurlPortrait;
        _gimmick = gimmick;
        _article_id = article_id;
        _date = date;
        _modified = modified;
        // Position always starts at 0, and no method here changes it.
        _position = 0;
        _playbutton = playbutton;
        _media_portrait_mode = media_portrait_mode;
        _externalPermalink = externalPermalink;
        _provider = provider;
        _paid = paid;

        // Label text and image are read from the optional mediaLabel JSON object through
        // JsonParser.
        mediaLabelText  = JsonParser.getString(mediaLabel, "label");
        mediaLabelImage  = JsonParser.getString(mediaLabel, "image");

        // Only the presence of the key counts: a label with "red" set to false still makes
        // mediaLabelRed true, while a null label gives false.
        if(mediaLabel != null && mediaLabel.has("red")){
            mediaLabelRed = true;
        }else{
            mediaLabelRed = false;
        }

    }

    public String get_title()
    {
        return _title;
    }

    public String get_excerpt()
    {
        return _excerpt;
    }

    public String get_date()
    {
        return _date;
    }

    public String get_picurl()
    {
        return _picurl;
    }

    public String get_picurlPortrait()
    {
        return _picurlPortrait;
    }

    public String get_gimmick()
    {
        return _gimmick;
    }

    public int get_position()
    {
        return _position;
    }

    public int get_article_id()
    {
        return _article_id;
    }

    public boolean get_playbutton() { return  _playbutton; }

    public boolean is_media_portrait_mode() { return  _media_portrait_mode; }

    /**
     * Stores the value that getListType will return; any int is accepted.
     */
    public void set_type(int type)
    {
        this.list_type = type;
    }

    public void set_media(MediaObject media_object)
    {
        media = media_object;
    }

    public MediaObject get_media()
    {
        return media;
    }

    public void set_extensions(AufmacherExtensions extensions)
    {
        _extensions = extensions;
    }

    public AufmacherExtensions get_extensions()
    {
        return _extensions;
    }

    public String getExternalPermalink() {
        return _externalPermalink;
    }

    public String getMediaLabelText(){
        return mediaLabelText;
    }

    public String getMediaLabelImage(){
        return mediaLabelImage;
    }

    public boolean getMediaLabelRed(){
        return mediaLabelRed;
    }

    public String getGifImageUrl() {
        return gifImageUrl;
    }

    public void setGifImageUrl(String gifImageUrl) {
        this.gifImageUrl = gifImageUrl;
    }

    public String getGifImageCopyight() {
        return gifImageCopyight;
    }

    public void setGifImageCopyight(String gifImageCopyight) {
        this.gifImageCopyight = gifImageCopyight;
    }

    @Override
    public int getListType()
    {
        return list_type;
    }

    public String getProvider() {
        return _provider;
    }

    public boolean isPaid() {
        return _paid;
    }

    /**
     * Public, mutable map from weight keys to list types. For example, "3R" gives List_Type_Small
     * (2). Several keys share a type, such as "0M" and "marquee". An unknown key returns null from
     * get.
     */
    public static final Map<String, Integer> weight_types  = new HashMap<>();
    static
    {
        weight_types.put("0M", List_Type_Marquee);
        weight_types.put("1L", List_Type_Big);
        weight_types.put("1R", List_Type_Big);
        weight_types.put("2L", List_Type_Big);
        weight_types.put("2R", List_Type_Big);
        weight_types.put("3L", List_Type_Small);
        weight_types.put("3R", List_Type_Small);
        weight_types.put("4L", List_Type_Small);
        weight_types.put("4R", List_Type_Small);
        weight_types.put("5", List_Type_Small);
        weight_types.put("live", List_Type_Live);
        weight_types.put(EXTRACAT_SPONSORED, List_Type_Sponsored);
        weight_types.put("marquee", List_Type_Marquee);
        weight_types.put("top", List_Type_Big_First);

        // From the Android Backend decoupled Types:
        weight_types.put("large", List_Type_Big);
        weight_types.put("rowwide", List_Type_Small);
        weight_types.put("rowsmall", List_Type_Small_Half);


    }

    @Override
    public boolean isTikTok() {
        // Always true for news rows, overriding the false default in ListObject.
        return true;
    }
}
