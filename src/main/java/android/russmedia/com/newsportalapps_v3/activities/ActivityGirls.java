/*
 * Builds a grid of gallery tiles from the JSON array held by the Girls singleton: each entry
 * becomes a tile with its title, a 185x185 Picasso thumbnail and a click handler that opens the
 * gallery by its id. Tiles are grouped into horizontal line layouts of itemsPerLine tiles, and
 * each finished line is added to girls_layout. At most maxItems entries are shown. The screen
 * slides in from the bottom on open and slides back out on back.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGirls extends RMActivity{

    private String TAG = "Girls";
    /**
     * Cap on entries rendered; the loop breaks at the first index that reaches it.
     */
    private int maxItems = 200;
    /**
     * Tiles per row; this also sets each tile's share of the row width, 1/itemsPerLine.
     */
    private int itemsPerLine = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girls);
        overridePendingTransition(R.anim.bottom_in, R.anim.stay_in_place);
        set_actionbar(null, 0);

        LinearLayout girlsLayout = (LinearLayout) findViewById(R.id.girls_layout);
        JSONArray jsonArray = Girls.getInstance().get_data();
        if (jsonArray != null) {
            final int length = jsonArray.length();
            LayoutInflater inflater = LayoutInflater.from(this);
            // With 3 per line each tile gets weight 1/3, so three tiles split a row evenly.
            final float defaultWeight = 1f / (float)itemsPerLine;
            LinearLayout girlsLine = null;
            RelativeLayout girlsItem;
            float weight = 0f;

            for (int i = 0; i < length; i++) {
                try {
                    final JSONObject object = jsonArray.getJSONObject(i);
                    if (i < maxItems) {
                        // A fresh line layout is inflated whenever the previous one has been
                        // flushed to girlsLayout.
                        if (girlsLine == null) {
                            View v = inflater.inflate(R.layout.activity_girls_line, null);
                            girlsLine = (LinearLayout) v.findViewById(R.id.girls_line);
                        }
                        View girlsSingle = inflater.inflate(R.layout.activity_girls_item, null);
                        girlsItem = (RelativeLayout) girlsSingle.findViewById(R.id.girls_single_item);

                        if (itemsPerLine > 1) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            // A newly built LayoutParams has weight 0, so this always falls
                            // through to defaultWeight.
                            weight = lp.weight;
                            if (weight < 1f) {
                                weight = defaultWeight;
                            }
                            lp.weight = weight;
                            girlsSingle.setLayoutParams(lp);
                        }

                        TextView girlsDesc = (TextView) girlsItem.findViewById(R.id.girls_desc);
                        girlsDesc.setText(object.getString("title"));
                        ImageView girlsIcon = (ImageView) girlsSingle.findViewById(R.id.girls_button);
                        String imageUrl = object.getString("thumbnail");
                        Log.v("ActivityGirl/Picasso", imageUrl);
                        Picasso.get().load(imageUrl).resize(185,185).into(girlsIcon);
                        final String galleryid = Integer.toString(object.getInt("id"));
                        girlsItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGalleryLink(galleryid, 0, 0, true);
                            }
                        });
                        girlsLine.addView(girlsItem);
                        // Flush the row when it is full or when this is the last entry that will
                        // be shown. Example: with 7 entries and 3 per line, rows flush after i =
                        // 2, 5 and 6, giving rows of 3, 3 and 1.
                        if ((i + 1) % itemsPerLine == 0 || i + 1 == Math.min(length, maxItems)) {
                            girlsLayout.addView(girlsLine);
                            girlsLine = null;
                        }
                    } else {
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void navigateTo(String url, String title, String teaser, int type) {

    }

    @Override
    public void apiResponseReceived(String response, int id) {

    }

    @Override
    public void onBackPressed() {
        // Slide-down exit animation that mirrors the slide-up entry set in onCreate.
        overridePendingTransition(R.anim.stay_in_place, R.anim.bottom_out);
        super.onBackPressed();
    }
}
