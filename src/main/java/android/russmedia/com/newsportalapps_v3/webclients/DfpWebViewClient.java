package android.russmedia.com.newsportalapps_v3.webclients;

import android.graphics.Bitmap;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebViewClient of an ad slot (AdFactory): shows a spinner in the slot while the ad loads,
 * clicks on the ad open in the external browser
 */
public class DfpWebViewClient extends WebViewClient {

    private RMActivity activity;
    private boolean loading_spinner;
    private ProgressBar spinner;

    public DfpWebViewClient(RMActivity activity, boolean loading_spinner) {
        this.activity = activity;
        this.loading_spinner = loading_spinner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loading_spinner && spinner == null && view.getParent() instanceof ViewGroup) {
            spinner = new ProgressBar(activity);
            ((ViewGroup) view.getParent()).addView(spinner);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (spinner != null) {
            ((ViewGroup) spinner.getParent()).removeView(spinner);
            spinner = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.openExternalBrowser(url);
        return true;
    }
}
