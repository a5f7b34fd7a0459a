package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Listitem which displays a url or a html snippet in a webview
 * (general webview, facebook widget, pinpoll, instagram widget)
 */
public class ListWebview extends ListObject {

    public static final int WEBVIEW_TYPE_GENERAL = 0;
    public static final int WEBVIEW_TYPE_FACEBOOKWIDGET = 1;
    public static final int WEBVIEW_TYPE_PINPOLL = 2;
    public static final int WEBVIEW_TYPE_INSTAGRAMWIDGET = 3;

    private int type;
    private String url;
    private String html;
    private String title;
    private JSONObject timeControl;
    private boolean userInteractionEnabled;

    public ListWebview(int type, String url, String html, String title, JSONObject timeControl, boolean userInteractionEnabled) {
        super();
        this.type = type;
        this.url = url;
        this.html = html;
        this.title = title;
        this.timeControl = timeControl;
        this.userInteractionEnabled = userInteractionEnabled;
    }

    /**
     * fills the list cell (layout aufmacher_webview)
     */
    public void init(View view) {
        if (!UtilsService.display(timeControl, true)) {
            Utils.hideRecyclerViewCell(view);
            return;
        }

        TextView title_view = view.findViewById(R.id.list_webview_title);
        if (title != null) {
            title_view.setText(title);
            title_view.setVisibility(View.VISIBLE);
        } else {
            title_view.setVisibility(View.GONE);
        }

        WebView webView = view.findViewById(R.id.list_webview);
        Utils.processWebViewSettings(view.getContext(), webView);

        if (!userInteractionEnabled) {
            webView.setOnTouchListener((v, event) -> true);
        }

        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public int getListType() {
        if (type == WEBVIEW_TYPE_INSTAGRAMWIDGET) {
            return List_Type_Instagram;
        }
        return List_Type_Webview;
    }
}
