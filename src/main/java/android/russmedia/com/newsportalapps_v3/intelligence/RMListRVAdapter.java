/*
 * Feeds a list of ListObject rows to a RecyclerView and picks a layout and holder class for each
 * row from the row's list type. refreshItems replaces the rows and addItems appends to them. When
 * the tiktok flag is set, both keep only rows whose isTikTok() is true, and both call
 * notifyDataSetChanged so every visible row is rebound. getItemViewType passes each row's list
 * type to onCreateViewHolder, which inflates the matching layout. onBindViewHolder then gives the
 * row and its position to holders that extend RMRVViewHolder. Page, design and the fragment's page
 * number are read once in the constructor and handed to the holders that take them.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.viewholder.AdsViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.AufmacherExtendedViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.AufmacherViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.BannerViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.ChartBeatViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.CutnutstoriesViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.ErrorViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.InstagramViennaViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.InstagramViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MediaSliderViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MediacenterViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MostEverythingViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MostReadViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MultipleButtonSliderViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.RadiochartsViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.RadioplayerViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.ServiceWidgetViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.SingleButtonSliderViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.SliderViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.SpacerViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.StickyVideoWidgetViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.TrafficBoxViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.TrafficHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.TwitterViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.UnknownViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.WeatherViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.WeatherWarningViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.WebviewHolder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RMListRVAdapter extends RecyclerView.Adapter {

    private RMActivity activity;
    private ArrayList<ListObject> items;
    private RMFragment.Page page;
    /**
     * When true, incoming lists are filtered to TikTok rows and onCreateViewHolder uses its short
     * switch instead of the full one.
     */
    private boolean tiktok;
    private int design;
    /**
     * Page number taken from the fragment at construction and passed only to AdsViewHolder.
     */
    private int on_page;
    /**
     * Kept so its config can be read whenever an ad holder is created.
     */
    private RMFragment fragment;

    public RMListRVAdapter(RMActivity rmActivity, RMFragment.Page page, RMFragment fragment, int design, boolean tiktok) {
        activity = rmActivity;
        items = new ArrayList<>();
        this.page = page;
        this.tiktok = tiktok;
        this.fragment = fragment;
        this.design = design;
        // The fragment must not be null here; its page is read once and never refreshed
        // afterwards.
        this.on_page = fragment.getPage();
    }

    /**
     * In non-tiktok mode the caller's list object itself is stored, so later changes by the caller
     * or by addItems show up in both places. A null list leaves items null, which getItemCount
     * reports as zero rows; in tiktok mode a null list throws in the loop.
     */
    public void refreshItems(ArrayList<ListObject> list) {

        // A fresh list is built so that tiktok filtering never alters the caller's list.
        this.items = new ArrayList<>();

        if (tiktok) {
            for (ListObject listObject : list) {
                if (listObject.isTikTok()) {
                    this.items.add(listObject);
                }
            }
        } else {
            this.items = list;
        }
        // Rebinds every row with no per-item change animations, because the old and new lists are
        // not compared.
        this.notifyDataSetChanged();

    }

    /**
     * Filtering goes into tmpList, so the caller's list is left unchanged. For example, with 3
     * stored rows and 4 incoming rows of which 2 are TikTok, tiktok mode ends with 5 rows.
     */
    public void addItems(ArrayList<ListObject> list) {

        if (this.tiktok) {
            ArrayList<ListObject> tmpList = new ArrayList<>();
            for (ListObject listObject : list) {
                if (listObject.isTikTok()) {
                    tmpList.add(listObject);
                }
            }
            list = tmpList;
        }

        // Skips the append when items was left null by refreshItems(null) or when list is null;
        // the notify below still runs either way.
        if (this.items != null && list != null) {
            this.items.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so any edits to it bypass notifyDataSetChanged.
     */
    public ArrayList<ListObject> getItems() {
        return this.items;
    }

    /**
     * The row's list type number is used as the view type directly, so rows with the same number
     * share recycled holders. The position must be within the current list.
     */
    @Override
    public int getItemViewType(int position) {

        int type = items.get(position).getListType();

        return type;
    }

    /**
     * A null list is treated as empty rather than throwing.
     */
    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else return 0;
    }


    /**
     * Most cases inflate with a null parent, so the layout root's own layout params are dropped.
     * The cases that pass viewGroup with attachToRoot false keep them. Any type without its own
     * case falls through to the default.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view;

        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // In tiktok mode only types 45 and 28 get their own layouts, and every other type is shown
        // with the tiktok layout as an AufmacherViewHolder.
        if (tiktok) {

            switch (type) {
                case 45:
                    view = inflater.inflate(R.layout.aufmacher_tiktok_marquee, null);
                    holder = new AufmacherViewHolder(view, page, design);
                    break;
                case 28:
                    view = inflater.inflate(R.layout.aufmacher_empty, null);
                    holder = new StickyVideoWidgetViewHolder(view);
                    break;
                default:
                    view = inflater.inflate(R.layout.aufmacher_tiktok, null);
                    holder = new AufmacherViewHolder(view, page, design);
            }
            // Returning here keeps tiktok lists from ever reaching the full switch below.
            return holder;
        }


        switch (type) {

            case 0:
                view = inflater.inflate(R.layout.aufmacher_top, null);
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 48:
                view = inflater.inflate(R.layout.aufmacher_top_first, null);
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 1:
                view = inflater.inflate(R.layout.aufmacher_top_teaser, null);
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 2:
                // Type 2 switches layout on the page, with the Radio page getting its own small
                // teaser layout.
                if (page == RMFragment.Page.Radio) {
                    view = inflater.inflate(R.layout.aufmacher_small_radio, null);
                } else {
                    view = inflater.inflate(R.layout.aufmacher_small, null);
                }
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 47:
                view = inflater.inflate(R.layout.aufmacher_small_sponsored, null);
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 3:
                view = inflater.inflate(R.layout.aufmacher_small_half, null);
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 7:
                // The Social page gets its own spacer layout, and every other page uses the
                // standard one.
                if (page == RMFragment.Page.Social) {
                    view = inflater.inflate(R.layout.aufmacher_spacer_social, viewGroup, false);
                } else {
                    view = inflater.inflate(R.layout.aufmacher_spacer, viewGroup, false);
                }
                holder = new SpacerViewHolder(view, page, design);
                break;
            case 6:
                view = inflater.inflate(R.layout.aufmacher_slider, viewGroup, false);
                holder = new SliderViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.aufmacher_weather, viewGroup, false);
                holder = new WeatherViewHolder(view);
                break;
            case 11:
                view = inflater.inflate(R.layout.aufmacher_buttonslider_multiple_buttons, viewGroup, false);
                holder = new MultipleButtonSliderViewHolder(view, design);
                break;
            case 12:

                view = inflater.inflate(R.layout.aufmacher_buttonslider_single_buttons, viewGroup, false);
                holder = new SingleButtonSliderViewHolder(view, design);
                break;
            case 18:
                view = inflater.inflate(R.layout.aufmacher_mostread, null);
                holder = new MostReadViewHolder(activity, view, design);
                break;
            case 13:
                view = inflater.inflate(R.layout.aufmacher_radioplayer, null);
                holder = new RadioplayerViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.aufmacher_ad, viewGroup, false);
                // Ad holders are the only ones that receive the fragment's config and its page
                // number.
                holder = new AdsViewHolder(activity, view, this.fragment.config, this.on_page);
                break;
            case 14:
                view = inflater.inflate(R.layout.aufmacher_radiocharts, null);
                holder = new RadiochartsViewHolder(view);
                break;
            case 15:
                view = inflater.inflate(R.layout.aufmacher_trafficbox, null);
                holder = new TrafficBoxViewHolder(view, design);
                break;
            case 23:
                view = inflater.inflate(R.layout.aufmacher_traffic, null);
                holder = new TrafficHolder(view);
                break;
            case 21:
                view = inflater.inflate(R.layout.aufmacher_webview, null);
                holder = new WebviewHolder(view);
                break;
            case 22:
                view = inflater.inflate(R.layout.aufmacher_weatherwarning, null);
                holder = new WeatherWarningViewHolder(view, design);
                break;
            case 20:
                view = inflater.inflate(R.layout.aufmacher_twitter, null);
                holder = new TwitterViewHolder(view);
                break;
            case 17:
                // Type 17 reuses the webview layout of type 21 but binds it with
                // InstagramViewHolder.
                view = inflater.inflate(R.layout.aufmacher_webview, null);
                holder = new InstagramViewHolder(view);
                break;
            case 16:
            // Types 16 and 31 share one layout, and this is the only case that passes the type
            // number on to its holder.
            case 31: {
                view = inflater.inflate(R.layout.aufmacher_mediaslider_holder, null);
                holder = new MediaSliderViewHolder(view, design, type);
                break;
            }
            case 30:
                view = inflater.inflate(R.layout.aufmacher_cutnutstories, null);
                holder = new CutnutstoriesViewHolder(view);
                break;
            case 19:
                view = inflater.inflate(R.layout.aufmacher_chartbeat, null);
                holder = new ChartBeatViewHolder(view, activity);
                break;
            case 26:
                view = inflater.inflate(R.layout.aufmacher_most_everything, null);
                holder = new MostEverythingViewHolder(view, activity, design);
                break;
            case 46:
                view = inflater.inflate(R.layout.aufmacher_live, null);
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 25:
                view = inflater.inflate(R.layout.aufmacher_banner, null);
                holder = new BannerViewHolder(activity, view);
                break;
            case 29:
                view = inflater.inflate(R.layout.aufmacher_instagrambox, null);
                holder = new InstagramViennaViewHolder(activity, view);
                break;
            case 24:
                view = inflater.inflate(R.layout.aufmacher_servicewidget, null);
                holder = new ServiceWidgetViewHolder(activity, view);
                break;
            case 27:
                view = inflater.inflate(R.layout.aufmacher_mediacenter, null);
                holder = new MediacenterViewHolder(view);
                break;
            case 28:
                view = inflater.inflate(R.layout.aufmacher_empty, null);
                holder = new StickyVideoWidgetViewHolder(view);
                break;

            // Type 45 uses a different layout here than in tiktok mode, while type 28 is built the
            // same way in both switches.
            case 45:
                view = inflater.inflate(R.layout.aufmacher_marquee, null);
                holder = new AufmacherViewHolder(view, page, design);
                break;
            case 49:
                view = inflater.inflate(R.layout.aufmacher_extended, null);
                holder = new AufmacherExtendedViewHolder(view);
                break;
            case 50:
                view = inflater.inflate(R.layout.aufmacher_error, null);
                holder = new ErrorViewHolder(view);
                break;
            // Any type number not listed above falls back to UnknownViewHolder instead of
            // returning null.
            default:
                view = inflater.inflate(R.layout.aufmacher_unknown, viewGroup, false);
                holder = new UnknownViewHolder(view);
                break;

        }
        return holder;
    }

    /**
     * Only holders extending RMRVViewHolder receive the row and its position; others keep what
     * they showed when they were created. Every bind is logged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ListObject listObject = items.get(i);
        if (viewHolder instanceof RMRVViewHolder) {
            Log.i("RMListRVAdapter", "binding view at position " + i);
            ((RMRVViewHolder)viewHolder).setCurrentItem(i, listObject);
        }

    }

    /**
     * The id equals the position, so it tracks the slot rather than the row, and RecyclerView only
     * uses it when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
