package com.velrolia.android.sdk.browser;

/**
 * Opens the URLs an ad opens (mraid.open(), links in the creative). A host app can set its own
 * through AditionView.setBrowser(); by default AditionView uses AditionBrowserImpl.
 */
public interface AditionBrowser {

    void openBrowserForAd(String url);
}
