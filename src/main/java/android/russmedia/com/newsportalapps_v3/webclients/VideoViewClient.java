package android.russmedia.com.newsportalapps_v3.webclients;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the article video: once the blank page is loaded it shows the video markup
 */
public class VideoViewClient extends WebViewClient {

    private String video_html;
    private boolean loaded = false;

    public VideoViewClient(String video_html) {
        this.video_html = video_html;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!loaded) {
            loaded = true;
            view.loadDataWithBaseURL(null, video_html, "text/html", "utf-8", null);
        }
    }
}
