/*
 * Builds a two-tab list widget that shows either the most-viewed or the most-commented articles in
 * one shared container. processData parses a JSON response into two item lists. setViews and
 * setTabElements bind the inflated views and the tab click handlers, and showData renders
 * whichever tab was shown last. Switching tabs recolours the tab labels, rebuilds the rows from
 * the matching list and records the tab in lastState. The first tap on a tab or row logs one
 * analytics event for the instance through the activity.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostEverythingElement extends ListObject {

    public ConstraintLayout mostRead_layout;
    public ConstraintLayout mostCommented_layout;
    public TextView mostRead;
    public TextView mostCommented;
    private LinearLayout holder;
    private LayoutInflater inflater;
    public View convertView;
    public LinearLayout list;
    /**
     * Never reassigned in this class, so every row navigation passes 0.
     */
    private int design = 0;
    public RMActivity act;
    /**
     * 0 means the most-read tab and 1 the most-commented tab. Because it starts at 0, the first
     * showData shows most read.
     */
    private int lastState = 0;
    private ArrayList<MostReadItem> items_mostRead = new ArrayList<>(0);
    private ArrayList<MostReadItem> items_mostCommented = new ArrayList<>(0);
    /**
     * Set once the analytics event has been sent, so each instance logs at most one interaction.
     */
    private Boolean loggedInteraction = false;
    /**
     * The context is held weakly, and setViews and setFocus read it through get(), so they need
     * the context to still be reachable when they run.
     */
    private WeakReference<Context> contextRef;

    public MostEverythingElement(Context c) {
        this.contextRef = new WeakReference<>(c);
    }

    /**
     * Must run before fillUi, because it supplies the inflater and the holder container that rows
     * are added to.
     */
    public void setViews(View view, LinearLayout list) {
        this.convertView = view;
        this.list = list;
        inflater = LayoutInflater.from(contextRef.get());
        holder = convertView.findViewById(R.id.mostread_everything_list);
    }

    public void setAct(RMActivity act) {
        this.act = act;
    }

    /**
     * Clears the holder first, so switching tabs replaces the rows instead of appending to them.
     * It then inflates one row per item, in list order.
     */
    public void fillUi(ArrayList<MostReadItem> items) {
        holder.removeAllViews();
        for(int i = 0; i < items.size(); i++) {
            MostReadItem item = items.get(i);
            View arrLayoutChild = inflater.inflate(R.layout.aufmacher_most_everything_item, null);
            TextView title = arrLayoutChild.findViewById(R.id.item_title);
            title.setText(item.getTitle());
            ImageView image = arrLayoutChild.findViewById(R.id.most_everything_item_image);
            TextView count = arrLayoutChild.findViewById(R.id.most_everything_item_count);
            // Most-read items are built with a null comment count, so their rows hide both the
            // count and its icon. Most-commented items show the count text exactly as parsed.
            if(item.getComments() != null) {
                count.setText(item.getComments());
                image.setVisibility(View.VISIBLE);
            } else {
                count.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
            }
            arrLayoutChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs before navigating. act must be set through setAct before any row is
                    // clicked, because the URL below is built from its string resource.
                    processInteraction();
                    // The article URL is the url_native_article resource with the raw item id
                    // appended directly, with no separator added.
                    String url = act.getString(R.string.url_native_article)+item.getId();
                    act.navigateTo(url, null, null, design);
                }
            });
            holder.addView(arrLayoutChild);
        }
    }

    /**
     * Both the labels and their surrounding layouts switch tabs, so a tap anywhere on a tab works.
     * The labels are also the views that setFocus recolours, so this must run before showData.
     */
    public void setTabElements(TextView mostRead, TextView mostCommented, ConstraintLayout mostReadLayout,
                               ConstraintLayout mostCommentedLayout) {
        this.mostRead = mostRead;
        this.mostCommented = mostCommented;
        this.mostRead_layout = mostReadLayout;
        this.mostCommented_layout = mostCommentedLayout;

        mostRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMostRead();
                processInteraction();
            }
        });

        mostCommented.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMostCommented();
                processInteraction();
            }
        });

        mostRead_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMostRead();
                processInteraction();
            }
        });

        mostCommented_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMostCommented();
                processInteraction();
            }
        });
    }

    @Override
    public int getListType() {
        return 26;
    }

    public void showData() {
        showLastState(lastState);
    }

    public void showMostRead() {
        setFocus(mostRead, mostCommented);
        fillUi(items_mostRead);
        lastState = 0;
    }

    public void showMostCommented() {
        setFocus(mostCommented, mostRead);
        fillUi(items_mostCommented);
        lastState = 1;
    }

    /**
     * Any value other than 0 or 1 falls to default and leaves the display and lastState unchanged.
     */
    public void showLastState(int state) {
        switch(state) {
            case 0:
                showMostRead();
                break;
            case 1:
                showMostCommented();
                break;
            default:
                break;
        }
    }

    /**
     * Items are appended to the existing lists, so a second call adds to what earlier calls
     * stored. A JSONException at any point stops parsing of the remaining elements, but items
     * added before it are kept.
     */
    public void processData(JSONObject data) {
        JSONArray elements;
        try {
            elements = data.getJSONArray("elements");

            for (int i = 0; i < elements.length(); i++) {
                JSONObject curObj = elements.getJSONObject(i);

                // An element's type can match at most one of the two checks; elements of any other
                // type are skipped.
                if(curObj.getString("type").equals("mostviewedarticles")) {
                    JSONObject config = curObj.getJSONObject("config");
                    config.getString("title");

                    JSONArray mostviewedarticles = curObj.getJSONArray("elements");
                    for(int a = 0; a < mostviewedarticles.length(); a++) {
                        JSONObject currentArticle = mostviewedarticles.getJSONObject(a);
                        // HTML entities in the title are decoded before display, so for example
                        // "&amp;" becomes "&".
                        MostReadItem item =
                                new MostReadItem(
                                        currentArticle.getString("id"),
                                        StringEscapeUtils.unescapeHtml4(currentArticle.getString("title")),
                                        null
                                );
                        items_mostRead.add(item);
                    }
                }

                if(curObj.getString("type").equals("mostcommentedarticles")) {
                    JSONObject config = curObj.getJSONObject("config");
                    config.getString("title");

                    JSONArray mostcommentedarticles = curObj.getJSONArray("elements");
                    for(int b = 0; b < mostcommentedarticles.length(); b++) {
                        JSONObject currentArticle = mostcommentedarticles.getJSONObject(b);
                        // Each commented article must carry meta.comment-count, or parsing stops
                        // here. The count is kept as the given string and is not parsed as a
                        // number.
                        JSONObject meta = currentArticle.getJSONObject("meta");
                        String comments = meta.getString("comment-count");
                        MostReadItem item =
                                new MostReadItem(
                                        currentArticle.getString("id"),
                                        StringEscapeUtils.unescapeHtml4(currentArticle.getString("title")),
                                        comments
                                );
                        items_mostCommented.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When no activity is set, nothing is logged and the flag stays false, so a later call made
     * after setAct can still log.
     */
    public void processInteraction() {

        if(!loggedInteraction && this.act != null) {

            loggedInteraction = true;
            // analytics code for firebase analytics
            act.logCustomFirebaseEvent(act.getResources().getString(R.string.fb_analytics_widget_mosteverything_interaction),"");

        }

    }

    /**
     * Paints the first label in the active colour and the second in the inactive colour, so the
     * argument order decides which tab looks selected.
     */
    public void setFocus(TextView selected, TextView unselected) {
        selected.setTextColor(contextRef.get().getResources().getColor(R.color.most_everything_tab_active));
        unselected.setTextColor(contextRef.get().getResources().getColor(R.color.most_everything_tab_inactive));
    }
}
