package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/** Zallefen article model class: a recommendation shown in an enriched notification */
public class PAArticle {

    private String title;
    private String url;
    private String thumbUrl;
    private String originalThumbUrl;
    private String alId;
    private String systemSource;
    private String publisher;
    private String mediaType;
    private String notId;
    private boolean external;
    private boolean shouldOpenInBrowser;

    // The campaigns and templates the article may be shown in: [{c_id, t_id, a_id}, ...]
    private JSONArray campaigns;

    public PAArticle() {

    }

    public PAArticle(JSONObject paArticleJson) {

        try {
            if(paArticleJson.has("title")) {
                this.title = paArticleJson.getString("title");
            }
            if(paArticleJson.has("url")) {
                this.url = paArticleJson.getString("url");
            }
            if(paArticleJson.has("thumb_url")) {
                this.thumbUrl = paArticleJson.getString("thumb_url");
            }
            if(paArticleJson.has("original_thumb_url")) {
                this.originalThumbUrl = paArticleJson.getString("original_thumb_url");
            }
            if(paArticleJson.has("al_id")) {
                this.alId = paArticleJson.getString("al_id");
            }
            if(paArticleJson.has("source")) {
                this.systemSource = paArticleJson.getString("source");
            }
            if(paArticleJson.has("publisher")) {
                this.publisher = paArticleJson.getString("publisher");
            }
            if(paArticleJson.has("media_type")) {
                this.mediaType = paArticleJson.getString("media_type");
            }
            else {
                this.mediaType = "article";
            }
            if(paArticleJson.has("n_id")) {
                this.notId = paArticleJson.getString("n_id");
            }
            if(paArticleJson.has("external")) {
                this.external = paArticleJson.getBoolean("external");
            }
            if(paArticleJson.has("open_in_browser")) {
                this.shouldOpenInBrowser = paArticleJson.getBoolean("open_in_browser");
            }
            if(paArticleJson.has("campaigns")) {
                this.campaigns = paArticleJson.getJSONArray("campaigns");
            }
        } catch (Exception e) {
            PALogger.logError("Could not create article: " + e.getLocalizedMessage());
        }
    }

    /** Gets the id the article has in the given campaign and template
     * @return The article id, or null if the article is not part of them
     */
    public String getArticleIdForCampaignAndTemplate(String campaignId, String templateId) {
        JSONObject entry = getCampaignEntry(campaignId, templateId);
        return entry != null ? entry.optString("a_id", null) : null;
    }

    /** Checks if the article may be shown in the given campaign and template
     * @return True if it may
     */
    public boolean isAvailabeForCampaignAndTemplate(String campaignId, String templateId) {
        return getCampaignEntry(campaignId, templateId) != null;
    }

    private JSONObject getCampaignEntry(String campaignId, String templateId) {
        if (campaigns == null || campaignId == null || templateId == null) {
            return null;
        }
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject entry = campaigns.optJSONObject(i);
            if (entry != null && campaignId.equals(entry.optString("c_id")) && templateId.equals(entry.optString("t_id"))) {
                return entry;
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** Gets the URL of the image the thumbnail was made from
     * @return The original image url
     */
    public String getOriginalThumbUrl() {
        return originalThumbUrl;
    }

    /** Gets the id of the algorithm that recommended the article
     * @return The algorithm id
     */
    public String getAlId() {
        return alId;
    }

    public void setAlId(String alId) {
        this.alId = alId;
    }

    /** Gets the system the article comes from (e.g. pa, ob_sdk, tb_api)
     * @return The source
     */
    public String getSystemSource() {
        return systemSource;
    }

    public void setSystemSource(String systemSource) {
        this.systemSource = systemSource;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /** Gets the media type of the article (article, video)
     * @return The media type
     */
    public String getMediaType() {
        return mediaType;
    }

    public void setNotId(String notId) {
        this.notId = notId;
    }

    /** Checks if the article is external (paid / sponsored) content
     * @return True if external
     */
    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setShouldOpenInBrowser(boolean shouldOpenInBrowser) {
        this.shouldOpenInBrowser = shouldOpenInBrowser;
    }

    public JSONObject toJSON() {
        JSONObject articleJson = new JSONObject();

        try{
            if(title != null) {
                articleJson.put("title", title);
            }
            if(url != null) {
                articleJson.put("url", url);
            }
            if(thumbUrl != null) {
                articleJson.put("thumb_url", thumbUrl);
            }
            if(originalThumbUrl != null) {
                articleJson.put("original_thumb_url", originalThumbUrl);
            }
            if(alId != null) {
                articleJson.put("al_id", alId);
            }
            if(systemSource != null) {
                articleJson.put("source", systemSource);
            }
            if(publisher != null) {
                articleJson.put("publisher", publisher);
            }
            if(mediaType != null) {
                articleJson.put("media_type", mediaType);
            }
            if(notId != null) {
                articleJson.put("n_id", notId);
            }
            articleJson.put("external", external);
            articleJson.put("open_in_browser", shouldOpenInBrowser);
            if(campaigns != null) {
                articleJson.put("campaigns", campaigns);
            }
        }
        catch(Exception e) {
            PALogger.log("Could not translate PAArticle to json object");
        }

        return articleJson;
    }
}
