package android.russmedia.com.newsportalapps_v3.viewholder;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.customviews.HeadlineTextView;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.misc.ImageSliderAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

public class MediaSliderViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    private View view;
    private RMActivity activity;
    /**
     * The slider of the layout most recently bound or reattached.
     */
    private DiscreteScrollView actual_slider2;
    private TextView imagecounter;
    private TextView imagetitle;
    private TextView copyright;
    private int viewtype;
    private int design;
    /**
     * The wrapper that makes the slider loop. Its real positions run from 0 to the item count
     * minus one, whatever the scrolled position is.
     */
    private InfiniteScrollAdapter infiniteScrollAdapter;
    private LayoutInflater inflater;
    /**
     * The real position last tracked, shared by every slider of this holder. Starting at -1 makes
     * sure the first image shown is tracked.
     */
    private int lastPos=-1;

    /**
     * Inflated slider layouts keyed by adapter position, kept for the holder's lifetime.
     */
    private HashMap<Integer,View> sliders;

    public MediaSliderViewHolder(View view, int design, int viewtype) {
        super(view);
        this.view=view;
        this.viewtype=viewtype;
        sliders=new HashMap<>();
        // The view's context must be an RMActivity, or this cast fails.
        activity = (RMActivity) view.getContext();
        inflater = activity.getLayoutInflater();
        this.design=design;
    }

    private int nr_of_items;

    @Override
    public void setCurrentItem(final int position, ListObject listObject) {
        final MediaSlider feed = (MediaSlider) listObject;
        nr_of_items = feed.get_itemcount();
        LinearLayout test= (LinearLayout) view.findViewById(R.id.aufmacher_mediaslider_holder);
        // The container holds only the slider for the position being bound.
        test.removeAllViews();
        // A cached layout keeps its adapter, listeners and scroll position. Only the shared fields
        // are reset to its views.
        if (sliders.containsKey(position)) {
            View alreadyadded=sliders.get(position);
            actual_slider2=(DiscreteScrollView) alreadyadded.findViewById(R.id.media_slider_pager);
            infiniteScrollAdapter = (InfiniteScrollAdapter) actual_slider2.getAdapter();
            if (viewtype == 31) {
                imagetitle = (TextView) alreadyadded.findViewById(R.id.imagetitle);
                copyright = (TextView) alreadyadded.findViewById(R.id.copyright);
                imagecounter = (TextView) alreadyadded.findViewById(R.id.gallery_counter);
            }
            test.addView(alreadyadded);
            return;
        }

        final View layout = inflater.inflate(R.layout.aufmacher_mediaslider, null);


        // gallery viewtype
        if (viewtype == 31) {
            // The gimmick and headline are shown only when present. Otherwise they keep their
            // inflated visibility.
            if (feed.getGimmick() != null) {
                HeadlineTextView gimm = (HeadlineTextView) layout.findViewById(R.id.gimmick);
                gimm.setVisibility(View.VISIBLE);
                gimm.setText(feed.getGimmick());
            }
            if (feed.getTitle() != null) {
                TextView galheader = (TextView) layout.findViewById(R.id.gallery_headline);
                galheader.setVisibility(View.VISIBLE);
                galheader.setText(feed.getTitle());
            }
            imagetitle = (TextView) layout.findViewById(R.id.imagetitle);
            copyright = (TextView) layout.findViewById(R.id.copyright);
            imagecounter = (TextView) layout.findViewById(R.id.gallery_counter);
            final Button permalinkButton = (Button) layout.findViewById(R.id.media_slider_buton);

            final String permalink=feed.getPermalink();
            if (permalink!=null) {
                permalinkButton.setVisibility(View.VISIBLE);
                permalinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The permalink opens through the activity's navigation with no view type
                        // given.
                        activity.navigateTo(permalink,null,null,0);
                    }
                });
            }
        }
        final DiscreteScrollView actual_slider = (DiscreteScrollView) layout.findViewById(R.id.media_slider_pager);

        // The feed must supply a non-null item list, which is copied element by element into the
        // adapter's list.
        ArrayList<MediaSliderItem> items = new ArrayList<>();
        Enumeration<MediaSliderItem> listItems = Collections.enumeration(feed.getItems());
        while (listItems.hasMoreElements()) {
            items.add(listItems.nextElement());
        }

        // The boolean flag passed here is true for every viewtype except the gallery one.
        ImageSliderAdapter adapter = new ImageSliderAdapter(items, activity, null, viewtype != 31, false);
        infiniteScrollAdapter = InfiniteScrollAdapter.wrap(adapter);

        actual_slider.setOrientation(DSVOrientation.HORIZONTAL);
        actual_slider.setSlideOnFling(false);
        actual_slider.setAdapter(infiniteScrollAdapter);
        actual_slider.setItemTransitionTimeMillis(100);


        final ImageButton ms_prev = (ImageButton) layout.findViewById(R.id.media_slider_prev);
        final ImageButton ms_next = (ImageButton) layout.findViewById(R.id.media_slider_next);

        // when user scroll a new image comes and updates img counter
        actual_slider.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                if (feed.getItems() != null) {
                    if (viewtype == 31 && feed.getItems().get(infiniteScrollAdapter.getRealCurrentPosition()) != null) {
                        if (feed.getItems().get(infiniteScrollAdapter.getRealCurrentPosition()).getTitle()!=null) {
                            imagetitle.setText(feed.getItems().get(infiniteScrollAdapter.getRealCurrentPosition()).getTitle());
                        }
                        if (feed.getItems().get(infiniteScrollAdapter.getRealCurrentPosition()).getCopyright()!=null){
                            copyright.setText(" \u00A9 " + feed.getItems().get(infiniteScrollAdapter.getRealCurrentPosition()).getCopyright());
                        }
                    }
                    if (viewtype == 31) {
                        // The counter is one-based. For example, real position 2 of 10 items shows
                        // "3/10".
                        imagecounter.setText(infiniteScrollAdapter.getRealCurrentPosition() + 1 + "/" + feed.get_itemcount());
                    }
                    //add tracking information
                    if (feed.getConfig()!=null && lastPos!=infiniteScrollAdapter.getRealCurrentPosition()) {
                        lastPos=infiniteScrollAdapter.getRealCurrentPosition();
                        new TrackingTask(feed.getConfig(), activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
            }
        });



        ms_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the first image, the previous button jumps to the last one, and
                // getClosestPosition picks the nearest looped copy so the scroll stays short. With
                // 5 items, going back from 0 lands on real position 4.
                if (infiniteScrollAdapter.getRealCurrentPosition() != 0) {
                    actual_slider.smoothScrollToPosition(infiniteScrollAdapter.getClosestPosition(infiniteScrollAdapter.getRealCurrentPosition() - 1));
                } else {
                    actual_slider.smoothScrollToPosition(infiniteScrollAdapter.getClosestPosition(infiniteScrollAdapter.getRealItemCount() - 1));
                }
            }
        });

        ms_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the last image, the next button wraps to the first. Otherwise it moves one
                // image forward.
                if (infiniteScrollAdapter.getRealCurrentPosition() != infiniteScrollAdapter.getRealItemCount() - 1) {
                    actual_slider.smoothScrollToPosition(infiniteScrollAdapter.getClosestPosition(infiniteScrollAdapter.getRealCurrentPosition() + 1));
                } else {
                    actual_slider.smoothScrollToPosition(infiniteScrollAdapter.getClosestPosition(0));
                }
            }
        });
        // Records this slider and caches its layout before attaching it, so the next bind at this
        // position takes the cached path.
        actual_slider2=actual_slider;
        sliders.put(position,layout);
        test.addView(layout);
    }

    @Override
    public void on_attach() {}

    @Override
    public void on_detach() {}

    @Override
    public void on_reload() {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void translate(boolean translate) {

    }
}
