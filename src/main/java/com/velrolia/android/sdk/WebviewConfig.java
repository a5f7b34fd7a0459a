package com.velrolia.android.sdk;

/**
 * WebView settings a host app hands to AditionView.setWebviewConfig() before execute().
 * They apply in addition to the webview config the ad server sends with the ad.
 */
public class WebviewConfig {

    public boolean hardwareAccelerated = false;
}
