// Stand-in for the AppNexus (Xandr) mobile SDK (not served by any registry): told what happens to an ad
// (listeners.AppnexusAdListener implements it).
package com.appnexus.opensdk;

public interface AdListener {
    void onAdLoaded(AdView adView);

    void onAdLoaded(NativeAdResponse nativeAdResponse);

    void onAdRequestFailed(AdView adView, ResultCode resultCode);

    void onAdClicked(AdView adView);

    void onAdClicked(AdView adView, String clickUrl);

    void onAdExpanded(AdView adView);

    void onAdCollapsed(AdView adView);
}
