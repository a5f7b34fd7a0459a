/*
 * Holds one article's parsed data in a Serializable form. The constructor unescapes HTML entities
 * in the display texts and pulls the author, media extension, category, video and external
 * permalink from the config's "meta" object. JSON parts (config, author, media array, ads) are
 * kept as text, and getArticleConfig and getAuthor parse them again on each call. After
 * construction, callers attach ads, recommendation keys, feedback subjects and a feedback title
 * through the add and set methods. Login and paid restrictions are read once from the restriction
 * object.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetail implements Serializable {
    private String articleVideoHtml;
    private String adsString;
    private String id;
    private String title;
    private String excerpt;
    private String htmlContent;
    private String articleImgSrc;
    private String articleImgTitle;
    private String articleImgCopyright;
    private String articleVideoUrl;
    private String articleYoutubeId;
    private String articleConfigString;
    /**
     * JSON text of the chosen author: the explicit article_author if given, else meta.author, else
     * null.
     */
    private String authorString;
    private String mediaArrayString;
    private String date;
    private String modifiedDate;
    private String category;
    private String feedbackTitle;
    private ArrayList<String> feedbackSubjects;
    private ArrayList<String> recPositionKeys;
    private String externalPermalink;
    private boolean externalArticle = false;
    private boolean requireLogIn = false;
    private boolean requirePlusAbo = false;

    /**
     * articleConfig must be non-null because toString is called on it directly; restriction and
     * article_author may be null. A null restriction leaves both restriction flags false.
     */
    public ArticleDetail(RMActivity act, String id, String title, String excerpt, String htmlContent, String articleImgSrc, String articleImgTitle, String articleImgCopyright, JSONObject articleConfig, String date, String modifiedDate, JSONObject article_author, JSONObject restriction, boolean extern) {
        this.id = id;
        this.title = StringEscapeUtils.unescapeHtml4(title);
        this.excerpt = StringEscapeUtils.unescapeHtml4(excerpt);
        this.htmlContent = htmlContent;
        this.articleImgSrc = articleImgSrc;
        this.articleImgTitle = StringEscapeUtils.unescapeHtml4(articleImgTitle);
        this.articleImgCopyright = StringEscapeUtils.unescapeHtml4(articleImgCopyright);
        // Kept as text, so getArticleConfig returns a freshly parsed object each time and changes
        // to it are not stored back.
        this.articleConfigString = articleConfig.toString();
        this.date = date;
        this.modifiedDate = modifiedDate;
        this.externalArticle = extern;

        // May be null when the config has no "meta"; each later lookup either goes through
        // JsonParser or checks for null first.
        JSONObject metaObject = JsonParser.getJSONObject(articleConfig, "meta");
        if (restriction != null){
            // Each flag changes only when its key is present; a missing key keeps the false
            // default.
            if (restriction.has("paid"))
                requirePlusAbo = JsonParser.getBoolean(restriction, "paid");
            if (restriction.has("login"))
                requireLogIn = JsonParser.getBoolean(restriction, "login");

        }
        // Decide which author will be used:
        // Option 1: no custom author, take the one from the meta data:
        if (article_author == null) {
            // Fallback author from meta; if meta has none, authorString stays null and getAuthor
            // parses null.
            JSONObject a = JsonParser.getJSONObject(metaObject, "author");
            if (a != null)
                this.authorString = a.toString();
        }
        // Option 2: custom author given:
        else{
            this.authorString = article_author.toString();
        }
        // Store the array from the media-extension tag:
        JSONArray mediaExtension = JsonParser.getJSONArray(metaObject, "media-extension");
        if (mediaExtension != null)
            this.mediaArrayString = mediaExtension.toString();

        // Get the category:
        if (metaObject != null){
            if(metaObject.has("category")){
                JSONObject categoryObject = JsonParser.getJSONObject(metaObject, "category");
                if (categoryObject != null && categoryObject.has("title"))
                    this.category = JsonParser.getString(categoryObject, "title");
            }
        }

        String videoimage = null;
        if (metaObject!=null){
            if(metaObject.has("videoimage")){
                videoimage = JsonParser.getString(metaObject, "videoimage");
            }
        }
        // The video HTML is built only when meta carries "videoimage"; the value is trimmed before
        // the URL checks in setArticleVideoHtml.
        if (!(videoimage == null)){
            this.setArticleVideoHtml(videoimage.trim());
        }

        this.externalPermalink = Utils.getExternalPermalink(act, metaObject);
    }

    /**
     * ads must be non-null; the array is stored as text in adsString.
     */
    public void add_ads(JSONArray ads){
        this.adsString = ads.toString();
    }
    public void addRecommendations(ArrayList<String> recPositionKeys){
        this.recPositionKeys = recPositionKeys;
    }
    public void addSubjects(ArrayList<String> subjectsArray){
        this.feedbackSubjects = subjectsArray;
    }
    public void setFeedbackTitle(String title){
        this.feedbackTitle = title;
    }

    /**
     * Sets articleVideoUrl, optionally articleYoutubeId, and always articleVideoHtml. A YouTube
     * URL keeps its exact form and its id is extracted. Any other URL gets playsinline and
     * autoplay parameters, joined with "&" if it already has a "?", otherwise with "?". For
     * example, a URL ending in "?x=1" becomes "...?x=1&playsinline=1&autoplay=1".
     */
    public void setArticleVideoHtml(String articleVideoHtml){
        // Store the youtube video id if available:
        this.articleVideoUrl = articleVideoHtml;
        // Lookbehind alternatives mean group() returns only the text after the matched prefix,
        // stopping at the first #, &, ? or newline. So "watch?v=abc&t=5" yields "abc".
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        Pattern compiledPatter = Pattern.compile(pattern);
        Matcher matcher = compiledPatter.matcher(this.articleVideoUrl);
        // Dots are removed first, so a youtu.be short link also counts as "youtube". Because of
        // &&, find() runs only when that check passes. A YouTube URL whose id the pattern cannot
        // find falls through to the autoplay branches.
        if (articleVideoHtml.replace(".", "").toLowerCase().contains("youtube") && matcher.find()){
            this.articleYoutubeId = matcher.group();
        }
        // Otherwise append the autoplay parameters:
        else if (this.articleVideoUrl.contains("?")){
            this.articleVideoUrl = this.articleVideoUrl + "&playsinline=1&autoplay=1";
        }
        else{
            this.articleVideoUrl = this.articleVideoUrl + "?playsinline=1&autoplay=1";
        }
        // The URL is HTML-escaped so quotes or ampersands in it cannot end the src attribute
        // early.
        this.articleVideoHtml = "<html><head><script src=\"https://code.jquery.com/jquery-latest.min.js\" type=\"text/javascript\"></script></head><body style='margin:0px;'><iframe type='text/html' width='100%' height='100%' src=\""+StringEscapeUtils.escapeHtml4(this.articleVideoUrl)+"\" frameborder='0'></body></html>";

    }
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getArticleImgSrc() {
        return articleImgSrc;
    }

    public String getArticleImgTitle() {
        return articleImgTitle;
    }

    public String getArticleImgCopyright() {
        return articleImgCopyright;
    }

    public String getArticleVideoHtml() {
        return articleVideoHtml;
    }
    public String getArticleVideoUrl() {
        return articleVideoUrl;
    }

    public JSONObject getArticleConfig() {
        return JsonParser.JSONObject(this.articleConfigString);
    }

    public String getMediaArrayString(){
        return this.mediaArrayString;
    }

    public String getArticleConfigString(){
        return this.articleConfigString;
    }
    public String getDate() {
        return date;
    }
    public String getModifiedDate() {
        return modifiedDate;
    }
    /**
     * Returns meta.permalink, or null when "meta" or "permalink" is missing or reading it throws
     * JSONException.
     */
    public String getPermalink(){
        JSONObject articleConfig = this.getArticleConfig();
        String permalink = null;
        try {
            if (articleConfig.has("meta")){
                JSONObject metaObject = articleConfig.getJSONObject("meta");
                if (metaObject.has("permalink")){
                    permalink = metaObject.getString("permalink");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return permalink;
    }
    public String getExternalPermalink(){
        return this.externalPermalink;
    }
    public JSONObject getAuthor(){
        return JsonParser.JSONObject(this.authorString);
    }

    public String getAuthorString() {
        return authorString;
    }

    /**
     * Always null for this type.
     */
    public String getBadge(){
        return null;
    }
    public String getAdsString() {
        return adsString;
    }
    public String getCategory() {
        return this.category;
    }

    public String getArticleYoutubeId() {
        return articleYoutubeId;
    }
    /**
     * Returns null when no keys were added or the position is at or past the end; with 3 keys,
     * position 3 gives null.
     */
    public String getRecommendationKey(int listPosition){
        if (recPositionKeys != null && recPositionKeys.size() > listPosition){
            return recPositionKeys.get(listPosition);
        }
        else{
            return null;
        }
    }

    public String getFeedbackTitle() {
        return feedbackTitle;
    }

    public ArrayList<String> getFeedbackSubjects() {
        return feedbackSubjects;
    }
    public boolean isRequireLogIn(){
        return this.requireLogIn;
    }
    public boolean isRequirePlusAbo(){
        return this.requirePlusAbo;
    }
    public boolean isExternalArticle () { return this.externalArticle; }


}
