/*
 * Builds an ad view from a ListAd into a container. Type 2 becomes a WebView loading a URL built
 * by the activity's Advertisement. Type 3 becomes a BannerAdView with custom keywords and sizes;
 * any other type, or a null ad, adds nothing. The keywords come from tracking keywords, when the
 * config turns them on, and from fields of the content JSON. Sizes come from the ad's size string,
 * but when recommendations are passed a single 1x1 size is requested instead.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.listeners.AppnexusAdListener;
import android.russmedia.com.newsportalapps_v3.webclients.DfpWebViewClient;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.appnexus.opensdk.ANClickThroughAction;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.BannerAdView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Business Logik für das erstellen von {@link Advertisement}
 */

public class AdFactory {

    /**
     * Returns true only when a banner was added and its load started; the WebView branch adds its
     * view yet returns false, so false does not mean nothing was added.
     */
    public static boolean init_ad(RMActivity ctx, final ViewGroup container, ListAd list_ad, boolean first_element, JSONObject content_json, String articleId, ArticleRecommendations recommendations){

        if(list_ad != null) {
            if(list_ad.get_type() == 2) {
                String ad_tag = list_ad.get_alias();

                Advertisement ad = ctx.getAdvertisement();
                WebView dfpView = new WebView(ctx);
                dfpView.setTag(ad_tag);
                boolean loading_spinner = false;
                Utils.enableJavascript(dfpView);

                // Only aliases containing "banner_1" get no loading spinner; a null alias gets
                // one.
                if(ad_tag != null && ad_tag.contains("banner_1"))
                    loading_spinner = false;
                else
                    loading_spinner = true;
                dfpView.setWebViewClient(new DfpWebViewClient(ctx, loading_spinner));

                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dfpView.setLayoutParams(params);

                // The container takes the same params only when this ad is its first element.
                container.addView(dfpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if(first_element) {
                    container.setLayoutParams(params);
                }
                // Without content JSON the WebView is still added but loads no URL.
                if(content_json != null) {
                    String webViewUrl = ad.get_webview_url(ctx.getAppConfig().getBaseUrl(), ctx, content_json, list_ad, articleId);

                    dfpView.loadUrl(webViewUrl);
                }
            }
            else if(list_ad != null && list_ad.get_type() == 3){

                String ad_tag = list_ad.get_alias();
                BannerAdView adView = new BannerAdView(ctx);
                adView.setTag(ad_tag);
                adView.setPlacementID(ad_tag);
                adView.setClickThroughAction(ANClickThroughAction.RETURN_URL);
                // An interval of 0 turns automatic refresh off for this banner.
                adView.setAutoRefreshInterval(0);
                adView.setAdListener(new AppnexusAdListener(ctx));

                processKeywords(ctx, content_json, articleId, adView);

                // Any non-null recommendations object switches to the single 1x1 size and ignores
                // the ad's configured sizes.
                if(recommendations != null){
                    ArrayList<AdSize> minimumAdsize = getMinimumAdsize();
                    if (minimumAdsize != null && minimumAdsize.size() > 0) {
                        adView.setAdSizes(minimumAdsize);
                    }
                }else{
                    //Set the sizes
                    ArrayList<AdSize> parsedAdSize = processSizes(list_ad);
                    if (parsedAdSize != null && parsedAdSize.size() > 0) {
                        adView.setAdSizes(parsedAdSize);
                    }
                }

                // Keywords and sizes are set before the view is added and loaded, so the first
                // request carries them.
                container.addView(adView);

                //Start the loading process for the BannerView. This can be done when appropriate within the lifecycle of your containing component
                adView.loadAd();

                return true;
            }
        }

        return false;
    }

    private static ArrayList<AdSize> getMinimumAdsize() {
        ArrayList<AdSize> parsedAdSize = new ArrayList<>();
        parsedAdSize.add(new AdSize(1,1));
        return parsedAdSize;
    }

    /**
     * Extracts the proper sizes from the Advertisement and returns an arraylist which containes the parsed
     *
     * @param ad
     * @return
     */
    private static ArrayList<AdSize> processSizes(ListAd ad){
        ArrayList<AdSize> parsedAdSize = null;
        String adSize = ad.get_size();

        //Set the sizes
        if(adSize != null){
            // The size string is a comma-separated list: "300x250,320x50" yields two AdSize
            // entries.
            String[] splittedSize = adSize.split(",");
            parsedAdSize = new ArrayList<>(0);

            for(String sizes : splittedSize){
                parsedAdSize.add(getAdSize(sizes));
            }
        }

        return parsedAdSize;
    }

    private static AdSize getAdSize(String s) {
        // Each part must be exactly WIDTHxHEIGHT with integer values, or parseInt or the array
        // index throws; spaces are not trimmed.
        String[] splittet = s.split("x");
        return new AdSize(Integer.parseInt(splittet[0]),Integer.parseInt(splittet[1]));
    }


    private static void processKeywords(RMActivity ctx, JSONObject content_json, String articleId, Object adView){
        String[] aymoKeywords = null;
        // Tracking keywords are fetched only when the app config turns them on.
        if(ctx.getAppConfig().cfg().trackAymo()) {
            aymoKeywords = Utils.getAymoKeywords(ctx);
        }
        JSONObject adtech             = JsonParser.nestedJSONObject(content_json, "config>meta>ads>adtech");
        String channel                = JsonParser.getString(adtech, "channel");

        JSONObject categoryJsonObj = JsonParser.nestedJSONObject(content_json, "meta>category");
        String category            = JsonParser.getString(categoryJsonObj, "slug");
        Integer id                 = JsonParser.getInt(content_json, "id");

        addKeywords(aymoKeywords, articleId, channel, category, id, adView);
    }

    /**
     * Each tracking keyword becomes its own "apg_keywords" entry. channel falls back to "front"
     * when absent; any other null value adds no keyword. The content id is sent under "gallery".
     */
    private static void addKeywords(String[] appnexufIds,String articleId, String channel, String category, Integer galleryId, Object adView){
        if( appnexufIds != null){
            for (String kw : appnexufIds) {
                addKeyword("apg_keywords" , kw,adView);
            }
        }
        if( articleId           != null) addKeyword("articleId"  , articleId,adView);
        if( channel             != null) addKeyword("channel"    , channel,adView);
        else addKeyword("channel"    , "front",adView);
        if( category            != null) addKeyword("category"   , category,adView);
        if( galleryId           != null) addKeyword("gallery"    , galleryId.toString(),adView);
    }

    /**
     * Only BannerAdView instances receive keywords; any other object is ignored.
     */
    private static void addKeyword(String key, String val, Object adView){
        if(adView instanceof BannerAdView){
            ((BannerAdView) adView).addCustomKeywords(key,val);
        }
    }
}
