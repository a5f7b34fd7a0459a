// Stand-in for the AppNexus (Xandr) mobile SDK (not served by any registry): the banner view
// intelligence.AdFactory places for ads of type 3. It keeps the placement id, the sizes and the custom
// keywords it is given (readable back). Ads come from AppNexus' ad server, which is not here, so loadAd
// tells the listener the request failed.
package com.appnexus.opensdk;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

public class BannerAdView extends AdView {

    private String placementID;

    private ANClickThroughAction clickThroughAction;

    private int autoRefreshInterval;

    private AdListener adListener;

    private ArrayList<AdSize> adSizes = new ArrayList<>();

    private final ArrayList<Pair<String, String>> customKeywords = new ArrayList<>();

    public BannerAdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public String getPlacementID() {
        return placementID;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public void setAutoRefreshInterval(int autoRefreshInterval) {
        this.autoRefreshInterval = autoRefreshInterval;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSizes(ArrayList<AdSize> adSizes) {
        this.adSizes = adSizes;
    }

    public ArrayList<AdSize> getAdSizes() {
        return adSizes;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

    public ArrayList<Pair<String, String>> getCustomKeywords() {
        return customKeywords;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onAdRequestFailed(this, new ResultCode("No ad server to request an ad from"));
        }
    }
}
