/*
 * Opens the stored URL in the activity's "webview" destination with the given design value when
 * clicked, doing nothing if the activity or URL is null.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.view.View;

public class RecommendationsFooterClick implements View.OnClickListener {

    private RMActivity act;
    private int design;
    private String url;

    public RecommendationsFooterClick(RMActivity act, int design, String url){
        this.act = act;
        this.design = design;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if(this.act != null && this.url != null){
            this.act.navigateTo(this.url, "webview", null, this.design);
        }
    }
}
