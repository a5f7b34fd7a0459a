/*
 * Shows a privacy consent dialog in which a web view loads the policy page passed as "urlToLoad"
 * and a text view renders the HTML link hint. Two buttons record the user's choice. Either button
 * logs that choice to Firebase analytics, stores the first_open flag plus a flag for the chosen
 * option in SharedPreferencesCache, and then closes the dialog.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class ActivityPrivacyDialog extends RMActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_dialog);

        Button accept = (Button) findViewById(R.id.notif_accept);
        Button acceptAll = (Button) findViewById(R.id.notif_accept_all);

        // Full-consent path: logs choice "all" and stores privacy_accept_all.
        acceptAll.setOnClickListener(v -> {
            logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_privacy_dialog_choice), "choice", "all");

            SharedPreferencesCache.putBoolean(this, "first_open", false, true);
            SharedPreferencesCache.putBoolean(this, "privacy_accept_all", false, true);

            finish();
        });

        // Necessary-only path: logs choice "necessary" and stores privacy_accept.
        accept.setOnClickListener(v -> {
            logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_privacy_dialog_choice), "choice", "necessary");

            SharedPreferencesCache.putBoolean(this, "first_open", false, true);
            SharedPreferencesCache.putBoolean(this, "privacy_accept", false, true);

            finish();
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        String urlToLoad = bundle.getString("urlToLoad");

        TextView tvLinks = findViewById(R.id.notif_links);

        Utils.setTextViewHTML(this, tvLinks, getString(R.string.privacy_hint_links), true);

        webView = findViewById(R.id.notif_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page and link loading inside the policy view goes through ArticleDetailViewClient, with
        // this activity as its context.
        webView.setWebViewClient(new ArticleDetailViewClient(this, 0, null, null, false));
        webView.loadUrl(urlToLoad);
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
     * Left empty so the back button cannot dismiss the dialog; the user has to pick one of the two
     * buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
