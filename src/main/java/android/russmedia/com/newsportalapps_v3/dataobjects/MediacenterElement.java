/*
 * Builds a horizontally scrolling media center widget. processData parses a JSON feed into
 * MediaCenterItem entries grouped by category, and initialize collects the distinct categories.
 * setItemPicker then wires a DiscreteScrollView through an InfiniteScrollAdapter so the list loops
 * without end. Scroll callbacks map each infinite adapter position back to a real item index, look
 * up its category, recolor up to three category tabs and move a page indicator. Tab taps jump to
 * real indexes 0, 3 and 6, and the indicator subtracts three per category, so both rely on every
 * category holding three items; the view setters must be called before any scrolling, because the
 * callbacks use those views directly.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.graphics.Rect;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.misc.MediaCenterAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.PageIndicatorView;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediacenterElement extends ListObject {

    /**
     * Filled by processData in feed order; categories is filled from it by initialize, in order of
     * first appearance.
     */
    ArrayList<MediaCenterItem> items = new ArrayList<MediaCenterItem>();
    ArrayList<String> categories = new ArrayList<String>();
    /**
     * Read from config.url; while it is null, taps on the video button do nothing.
     */
    String videoURL = null;

    /**
     * Flips to true on the first scroll so the analytics event is sent at most once per instance.
     */
    Boolean user_interacted = false; // logging purposes
    /**
     * Written in onScrollEnd with the infinite adapter position, not the real item index.
     */
    int current_position; // for selector position keeping
    /**
     * Index into categories of the category of the focused item; -1 when that category is not in
     * the list.
     */
    int cat_pos;

    TextView e1_textView, e2_textView, e3_textView;
    ConstraintLayout e1_outerLayout, e2_outerLayout, e3_outerLayout;
    ConstraintLayout picker_goright, picker_goleft;
    ImageView logo_background;
    Button showVideos;

    PageIndicatorView piv;

    MediaCenterAdapter mca = null;
    private DiscreteScrollView itemPicker;
    private InfiniteScrollAdapter infiniteAdapter;

    WeakReference<Context> contextRef;

    RMActivity act;

    public MediacenterElement(Context ctx)
    {
        contextRef = new WeakReference<>(ctx);
        // Throws ClassCastException unless the context is an RMActivity; act keeps a strong
        // reference to the same object that contextRef holds weakly.
        act = (RMActivity) ctx;
    }

    public void setTextViews(TextView e1, TextView e2, TextView e3)
    {
        e1_textView = e1;
        e2_textView = e2;
        e3_textView = e3;
    }

    public void setVideoButton(Button videoButton)
    {
        showVideos = videoButton;

        showVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(videoURL != null)
                {
                    act.openInappBrowser(videoURL, 0);
                }
            }
        });
    }

    public void setIndicator(PageIndicatorView pageIndicatorView)
    {
        piv = pageIndicatorView;
    }

    public void setPickerNavElements(ConstraintLayout leftNavImageView, ConstraintLayout rightNavImageView, ImageView backgroundImageView)
    {
        picker_goleft = leftNavImageView;
        picker_goright = rightNavImageView;
        logo_background = backgroundImageView;

        // previous / next item, wrapping around at the ends
        picker_goleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // infiniteAdapter is created in the same createAdapter call that needs itemPicker,
                // so once itemPicker is set both are usable.
                if (itemPicker != null)
                {
                    itemPicker.setItemTransitionTimeMillis(120);

                    // Wraps at the start: with 9 real items, a left tap on item 0 goes to item 8,
                    // otherwise to the current index minus one. getClosestPosition picks the
                    // nearest adapter position for that real index, so the scroll stays short.
                    if (infiniteAdapter.getRealCurrentPosition() != 0)
                        itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(infiniteAdapter.getRealCurrentPosition() - 1));
                    else
                        itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(infiniteAdapter.getRealItemCount()-1));
                }
            }
        });

        picker_goright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemPicker != null)
                {
                    itemPicker.setItemTransitionTimeMillis(120);

                    // Wraps at the end: with 9 items, a right tap on item 8 goes to item 0.
                    if (infiniteAdapter.getRealCurrentPosition() != infiniteAdapter.getRealItemCount() - 1)
                        itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(infiniteAdapter.getRealCurrentPosition() + 1));
                    else
                        itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(0));
                }
            }
        });
    }

    public void setConstraintLayouts(ConstraintLayout e1_outerLayout, ConstraintLayout e2_outerLayout, ConstraintLayout e3_outerLayout)
    {
        this.e1_outerLayout = e1_outerLayout;
        this.e2_outerLayout = e2_outerLayout;
        this.e3_outerLayout = e3_outerLayout;

        e1_outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The targets 0, 3 and 6 are the first item of each category only when every
                // category holds exactly three items, the same spacing that setSelector uses.
                itemPicker.setItemTransitionTimeMillis(100);

                // Colors change at once; processFocus sets them again when the scroll settles.
                setFocus(e1_textView, e2_textView, e3_textView);
                itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(0));
            }
        });

        e2_outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemPicker.setItemTransitionTimeMillis(100);
                setFocus(e2_textView, e1_textView, e3_textView);
                itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(3));
            }
        });

        e3_outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemPicker.setItemTransitionTimeMillis(100);
                setFocus(e3_textView, e2_textView, e1_textView);
                itemPicker.smoothScrollToPosition(infiniteAdapter.getClosestPosition(6));
            }
        });
    }

    /**
     * The first view gets the active color and the other two the inactive one; contextRef.get()
     * must still return a context here.
     */
    public void setFocus(TextView aon, TextView a, TextView b)
    {
        aon.setTextColor(contextRef.get().getResources().getColor(R.color.most_everything_tab_active));
        a.setTextColor(contextRef.get().getResources().getColor(R.color.most_everything_tab_inactive));
        b.setTextColor(contextRef.get().getResources().getColor(R.color.most_everything_tab_inactive));
    }

    public void processFocus(int adapterPos)
    {
        // getRealPosition turns the infinite adapter position into an index in items. If
        // initialize has not run, indexOf returns -1, no case below matches and the colors stay as
        // they were.
        cat_pos = categories.indexOf(items.get(infiniteAdapter.getRealPosition(adapterPos)).getCategory());

        // Only the first three categories have tabs; a cat_pos of 3 or more leaves the colors
        // unchanged.
        switch (cat_pos)
        {
            case 0:
                setFocus(e1_textView, e2_textView, e3_textView);
                break;

            case 1:
                setFocus(e2_textView, e1_textView, e3_textView);
                break;

            case 2:
                setFocus(e3_textView, e2_textView, e1_textView);
                break;
        }
    }

    /**
     * The parameter hides the field of the same name, but the results go into the categories
     * field. Duplicates are skipped and first-seen order is kept: items in categories A, A, B, A,
     * C give [A, B, C], and a second call adds nothing new.
     */
    public void getCategories(ArrayList<MediaCenterItem> items)
    {
        for (int i = 0; i < items.size(); i++)
        {
            String category = items.get(i).getCategory();
            Boolean contains = false;

            // If contains throws, contains stays false and the category is added anyway.
            try {
                contains = categories.contains(category);
            } catch (Exception ex) {
            }

            if (!contains) categories.add(category);
        }
    }

    /**
     * Returns false until createAdapter has built the adapter.
     */
    public boolean setFullscreen(Boolean triggerFullscreen)
    {
        if (mca != null)
        {
            return mca.setFullscreen(triggerFullscreen);
        }
        else
        {
            return false;
        }
    }

    public void setItemPicker(DiscreteScrollView itemPicker)
    {
        this.itemPicker = itemPicker;
        // The adapter is built over the items list as it stands now, so processData should run
        // first. Each call also adds one more scroll listener and one more item decoration to the
        // picker.
        createAdapter();
    }

    /**
     * Tabs are disabled while the picker moves and enabled again in onScrollEnd, so they cannot be
     * tapped halfway through a scroll.
     */
    public void enableTitles(Boolean state)
    {
        e1_textView.setEnabled(state);
        e1_outerLayout.setEnabled(state);

        e2_textView.setEnabled(state);
        e2_outerLayout.setEnabled(state);

        e3_textView.setEnabled(state);
        e3_outerLayout.setEnabled(state);
    }

    public void createAdapter()
    {
        if (itemPicker == null || items == null) return;

        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        itemPicker.setSlideOnFling(false);
        itemPicker.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                // When the picker settles, the tabs become usable again and the tab focus and
                // indicator follow the item that is now centered.
                enableTitles(true);
                processFocus(adapterPosition);
                setSelector(adapterPosition);

                current_position = adapterPosition;
            }

            @Override
            public void onScroll(float profress, int currentItemPos, int newItemPos, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newHolder) {
                // Called repeatedly during a scroll, so tab focus follows the incoming item as it
                // moves, while logScroll reports only the first call.
                enableTitles(false);
                processFocus(newItemPos);
                logScroll();

                // The indicator moves only once the scroll is more than a quarter done in either
                // direction; at progress 0.3 or -0.3 it already shows newItemPos, at 0.2 it keeps
                // the old item.
                if ((profress > 0.25) || (profress < -0.25)) {
                    enableTitles(false);
                    processFocus(newItemPos);
                    setSelector(newItemPos);
                }
            }
        });

        mca = new MediaCenterAdapter(items, contextRef.get());
        // The wrapper makes the list endless; real indexes are recovered with getRealPosition and
        // getClosestPosition.
        infiniteAdapter = InfiniteScrollAdapter.wrap(mca);
        itemPicker.setAdapter(infiniteAdapter);
        itemPicker.addItemDecoration(new RecyclerItemDecorator());
        // Items away from the center shrink to 90% around their bottom center; the centered item
        // stays at full size.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.90f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
    }

    public void logScroll()
    {
        if (!user_interacted)
        {
            user_interacted = true;

            // Uses contextRef.get() without a check, so the context must still exist the first
            // time the user scrolls.
            act.logCustomFirebaseEvent(contextRef.get().getResources().getString(R.string.fb_analytics_widget_mediacenter_interaction), "interaction", "");
        }
    }

    public void setSelector(int pos)
    {
        // Shows the position inside the category: real index 7 with cat_pos 2 gives 7 - 6 = 1.
        // With cat_pos -1 the result is the real index plus 3.
        piv.setSelection(infiniteAdapter.getRealPosition(pos) - cat_pos * 3);
    }

    public void processData(JSONObject data)
    {
        JSONArray temp;
        JSONObject ctemp;

        /****** Process JSON ********/
        try {
            // A missing config, url or elements key throws JSONException and skips the rest of the
            // parsing.
            ctemp = data.getJSONObject("config");
            videoURL = ctemp.getString("url");
            temp = data.getJSONArray("elements");

            // every category holds its own list of videos
            for (int i = 0; i < temp.length(); i++) {
                ctemp = temp.getJSONObject(i);
                String category = ctemp.getString("category");
                JSONArray elements = ctemp.getJSONArray("video");

                for (int j = 0; j < elements.length(); j++) {
                    JSONObject video = elements.getJSONObject(j);
                    // The banner URL is read from image.imagedetails.src and the video URL from
                    // video.src; a missing key in any video stops the loop at that point.
                    String banner = video.getJSONObject("image").getJSONObject("imagedetails").getString("src");

                    MediaCenterItem mci = new MediaCenterItem(category, video.getString("title"), video.getString("duration"), banner, video.getJSONObject("video").getString("src"));
                    items.add(mci);
                }
            }
        } catch (JSONException e) {
            // The error is only printed; the items added before it, and videoURL if it was read,
            // are kept.
            e.printStackTrace();
        }
    }

    /**
     * Must run after processData, otherwise categories stays empty and processFocus finds -1 for
     * every item.
     */
    public void initialize()
    {
        getCategories(items);
    }

    @Override
    public int getListType() {
        return 27;
    }

    public class RecyclerItemDecorator extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The negative left and right offsets pull neighboring items together by three
            // density-independent pixels on each side, so the cards overlap. The value is cut to
            // an int before it is negated: at density 1.5, 4.5 becomes 4, giving -4 px.
            outRect.left = (int) (3 * view.getResources().getDisplayMetrics().density) * -1;
            outRect.right = (int) (3 * view.getResources().getDisplayMetrics().density) * -1;

            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
