package android.russmedia.com.newsportalapps_v3.activities;

import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.misc.ImageSliderAdapter;

import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class with utils for showing a gallery
 */

public class UtilsGallery {

    /**
     * Marks a slider url as an ad; the text after it is the ad entry's whole JSON object.
     */
    public static final String ADPREFIX = "ad//";

    /**
     * Builds an infinite scroll adapter for a gallery
     *
     * @param imagesJsonArray  server json array
     * @param jsonObjectAd     server ad json object
     * @param rmFragment       activity containing the gallery
     * @param removeFragPrefix whether ad items are included
     * @param articleId        id of the article
     * @param isHeaderGallery  news list or news detail gallery
     * @param copyright        copyright text of the items
     * @param articletitle     title of article, shown on the first item
     * @param cropType
     * @return InfiniteScrollAdapter with media slider items
     */
    public static InfiniteScrollAdapter genInfiniteAdapter(JSONArray imagesJsonArray, JSONObject jsonObjectAd, RMActivity rmFragment, boolean removeFragPrefix, int articleId, boolean isHeaderGallery, String copyright, String articletitle, boolean cropType) {
        // Stays null when the input array is null, and that null is what the method then returns.
        InfiniteScrollAdapter infiniteScrollAdapter = null;
        ArrayList<MediaSliderItem> galleryImages;
        if (imagesJsonArray != null) {
            galleryImages = new ArrayList<>();
            boolean isFirstItem = true;
            for (int i = 0; i < imagesJsonArray.length(); i++) {
                JSONObject jsonObject = JsonParser.getJSONObject(imagesJsonArray, i);


                String type = JsonParser.getString(jsonObject, "type");
                String url = null, desc = null;

                // Ad entries are kept only when removeFragPrefix is true; otherwise they match no
                // branch, get no url and are skipped.
                if ("ad".equals(type) && removeFragPrefix) {
                    url = ADPREFIX + jsonObject.toString();

                } else if ("picture".equals(type)) {
                    url = JsonParser.getString(jsonObject, "u");
                    desc = JsonParser.getString(jsonObject, "d");

                } else if (type == null) {
                    // case gallery
                    url = JsonParser.getString(jsonObject, "src");
                    copyright = JsonParser.getString(jsonObject, "copyright");
                }


                if (url != null) {
                    MediaSliderItem mediaSliderItem;
                    if (isFirstItem && articletitle != null) {
                        // The position passed is the array index i, not the list index, so skipped
                        // entries leave gaps: for [picture, unknown type, picture] the items get
                        // positions 0 and 2.
                        mediaSliderItem = new MediaSliderItem(MediaSliderItem.TYPE_GALLERY, i, null, url, desc, null, String.valueOf(articleId), removeFragPrefix, isHeaderGallery, articletitle);
                        isFirstItem = false;
                        articletitle = null;
                    } else {
                        mediaSliderItem = new MediaSliderItem(MediaSliderItem.TYPE_GALLERY, i, null, url, desc, null, String.valueOf(articleId), removeFragPrefix, isHeaderGallery, copyright);
                    }


                    galleryImages.add(mediaSliderItem);
                }
            }
            // bool --> isGallery
            infiniteScrollAdapter = InfiniteScrollAdapter.wrap(new ImageSliderAdapter(galleryImages, rmFragment, jsonObjectAd, true, cropType));
            return infiniteScrollAdapter;
        } else {
            return infiniteScrollAdapter;
        }
    }


    public static ArrayList<MediaSliderItem> genMediaSliderItemArrayList(JSONArray imagesJsonArray, JSONObject jsonObjectAd, RMActivity rmFragment, boolean removeFragPrefix, boolean cropType) {
        ArrayList<MediaSliderItem> galleryImages;
        if (imagesJsonArray != null) {
            galleryImages = new ArrayList<>();

            for (int i = 0; i < imagesJsonArray.length(); i++) {
                JSONObject jsonObject = JsonParser.getJSONObject(imagesJsonArray, i);

                String type = JsonParser.getString(jsonObject, "type");
                String url = null, desc = null, copyright = null;

                if ("ad".equals(type) && removeFragPrefix) {
                    url = ADPREFIX + jsonObject.toString();

                } else if ("picture".equals(type)) {
                    url = JsonParser.getString(jsonObject, "u");
                    desc = JsonParser.getString(jsonObject, "d");

                } else if (type == null) {
                    // case gallery
                    url = JsonParser.getString(jsonObject, "src");
                    copyright = JsonParser.getString(jsonObject, "copyright");
                }


                if (url != null) {
                    MediaSliderItem mediaSliderItem = new MediaSliderItem(MediaSliderItem.TYPE_GALLERY, i, null, url, desc, null, null, removeFragPrefix, cropType, copyright);

                    galleryImages.add(mediaSliderItem);
                }
            }

            return galleryImages;
        } else {
            // A null input array yields null rather than an empty list.
            return null;
        }
    }


    public static JSONArray addArticleImageAsFirstGalleryImage(ArticleDetail cachedArticleDetail, JSONArray imgJsonArray) {
        if (cachedArticleDetail.getArticleImgSrc() != null) {
            // Builds the entry {"u": image, "type": "picture"}; JSONObject.quote escapes the url,
            // so quotes or backslashes in it keep the JSON valid.
            return JsonParser.insertFirst(imgJsonArray, JsonParser.JSONObject("{\n" +
                    "\"u\": " + JSONObject.quote(cachedArticleDetail.getArticleImgSrc()) + ",\n" +
                    "\"type\": \"picture\"\n" +
                    "}"));
        }

        // Without an article image the result is null, not the unchanged array.
        return null;
    }
}
