package android.russmedia.com.newsportalapps_v3.webclients;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ApplinkResult;
import android.russmedia.com.newsportalapps_v3.dataobjects.EmailData;
import android.russmedia.com.newsportalapps_v3.fragments.WebviewFragment;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ArticleForum;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the article body, the web pages of the cube and the in-app browser.
 * Links of the article body go through the router of the activity; in web pages links to
 * articles open natively and other links stay in the page.
 */
public class ArticleDetailViewClient extends WebViewClient {

    private RMActivity activity;
    private int design;
    private ArticleForum forum;
    private WebviewFragment fragment;
    private boolean emergency;

    /**
     * @param forum     forum of the article whose body is shown, else null
     * @param fragment  the cube page showing the web page, else null
     * @param emergency emergency page: links stay in the page
     */
    public ArticleDetailViewClient(RMActivity activity, int design, ArticleForum forum, WebviewFragment fragment, boolean emergency) {
        this.activity = activity;
        this.design = design;
        this.forum = forum;
        this.fragment = fragment;
        this.emergency = emergency;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!request.isForMainFrame()) {
            return false;
        }
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            EmailData emailData = Utils.getEmailData(url);
            Utils.applyApplicationEmailSendLogic(emailData, activity);
            Utils.sendEmail(emailData, null, activity);
            return true;
        }
        if (url.startsWith("tel:")) {
            Utils.dialNumber(activity, url);
            return true;
        }
        if (emergency) {
            return false;
        }
        if (forum != null) {
            activity.navigateTo(url, null, null, design);
            return true;
        }
        ApplinkResult applink = new ApplinkResult(Uri.parse(url), activity, activity.getString(R.string.url_base));
        if (applink.getType() == ApplinkResult.TYPE_ARTICLE && applink.getData() != null) {
            activity.navigateTo(activity.getString(R.string.url_native_article) + applink.getData(), null, null, design);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment != null && fragment.isAdded()) {
            fragment.hideLoadIndicator();
        }
        if (forum != null) {
            forum.handleActionbutton();
        }
    }
}
