package com.velrolia.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrolia.android.sdk.browser.AditionBrowserImpl;

/**
 * The SDK's in-app browser, started by AditionBrowserImpl: shows the page an ad opens in a WebView.
 * Host apps have to declare it in their manifest (AditionView checks this).
 */
public class AditionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // keep the pages the user follows in this browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(AditionBrowserImpl.EXTRA_URL));
    }
}
