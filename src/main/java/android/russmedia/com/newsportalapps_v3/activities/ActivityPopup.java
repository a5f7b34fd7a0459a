/*
 * Shows a full-width, wrap-height web popup that loads either a URL or an HTML markup string from
 * the intent extras. Any link navigation inside the popup ends it and returns the target URL to
 * the caller as a RESULT_OK result under "url".
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityPopup extends RMActivity {
    private WebView webView;
    private String markup;
    private String urlToLoad;

    public static int POPUP_REQUEST = 3423;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Bundle bundle = getIntent().getExtras();
        // urlToLoad wins when both extras are set; markup is loaded only when there is no URL.
        urlToLoad = bundle.getString("urlToLoad");
        markup = bundle.getString("markup");

        webView = findViewById(R.id.popup_webview);
        Utils.enableJavascript(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Intent intent = new Intent();
                intent.putExtra("url", url);
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        });

        if (urlToLoad != null) {
            webView.loadUrl(urlToLoad);
        } else if (markup != null) {
            // The app's base URL plus a slash is used as the base, so relative links and assets in
            // the markup resolve against the site.
            webView.loadDataWithBaseURL(getAppConfig().getBaseUrl() + "/", markup, "text/html", "utf-8", null);
        }
    }

    @Override
    public void apiResponseReceived(String response, int id) {

    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void navigateTo(String url, String title, String teaser, int type) {

    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it closes the popup without
     * setting a result.
     */
    public void closePopup(View view) {
        finish();
    }
}
