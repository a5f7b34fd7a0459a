package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listitem which displays the tweets of the list element (each {"text": ...})
 */
public class ListTwitter extends ListObject {

    private JSONArray tweets;

    public ListTwitter(JSONArray tweets) {
        super();
        this.tweets = tweets;
    }

    /**
     * fills the list cell (layout aufmacher_twitter) with one line per tweet
     */
    public void set_view(View view) {
        LinearLayout holder = view.findViewById(R.id.twitter_list);
        holder.removeAllViews();

        for (int i = 0; i < tweets.length(); i++) {
            JSONObject tweet = JsonParser.getJSONObject(tweets, i);
            String text = JsonParser.getString(tweet, "text");
            if (text != null) {
                TextView tweet_view = new TextView(view.getContext());
                tweet_view.setText(Html.fromHtml(text));
                holder.addView(tweet_view);
            }
        }
    }

    @Override
    public int getListType() {
        return List_Type_Twitter;
    }
}
