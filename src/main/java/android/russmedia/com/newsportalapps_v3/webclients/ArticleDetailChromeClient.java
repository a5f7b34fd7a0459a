package android.russmedia.com.newsportalapps_v3.webclients;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient of the article body: file uploads of forms in the article go through the
 * file chooser; the result arrives in ActivityArticleDetail.onActivityResult (INPUT_FILE_REQUEST_CODE)
 */
public class ArticleDetailChromeClient extends WebChromeClient {

    private ActivityArticleDetail activity;

    public ArticleDetailChromeClient(ActivityArticleDetail activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (activity.uploadMessage != null) {
            activity.uploadMessage.onReceiveValue(null);
        }
        activity.uploadMessage = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), activity.INPUT_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.uploadMessage = null;
            return false;
        }
        return true;
    }
}
