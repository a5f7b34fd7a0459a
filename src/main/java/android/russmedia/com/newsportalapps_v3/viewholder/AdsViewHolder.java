/*
 * Binds an ad list item to its row by placing an ad view into the aufmacher_ad container. Ad views
 * are kept in the activity's AdCache under a key made of page number plus ad alias, so a row
 * rebound for the same ad on the same page reuses the stored view instead of building a new one.
 * Types 2 and 3 take the same path and differ only in how the cached view is cast. Any other type
 * leaves the row untouched. After the ad is placed, the container gets a bottom margin that
 * depends on its list position.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.AdCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.intelligence.AdFactory;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.appnexus.opensdk.BannerAdView;

import org.json.JSONObject;

public class AdsViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    RMActivity act;

    public View convertView;
    JSONObject config;
    /**
     * Page number used as the prefix of every cache key, so the same alias on different pages maps
     * to separate ad views.
     */
    private int on_page;

    public AdsViewHolder(RMActivity activity, View itemView, JSONObject config, int on_page) {
        super(itemView);
        convertView = itemView;
        this.config = config;
        this.on_page = on_page;
        act = activity;
    }

    @Override
    public void setCurrentItem(int position, ListObject currentItem) {
        // The cast requires the bound item to be a ListAd; any other ListObject throws
        // ClassCastException here.
        ListAd item = (ListAd)currentItem;

        int type = item.get_type();

        AdCache cache_ad = act.getAdCache();

        // type 2: WebView based banner
        if (type == 2){
            // For example, page 1 and alias top give the key 1_top.
            String cache_key = on_page + "_" + item.get_alias();

            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.aufmacher_ad);
            if (cache_ad.containsKey(cache_key)){
                if (container != null){
                    container.removeAllViews();
                }
                WebView view = (WebView)cache_ad.get(cache_key);
                // Remove from parent; otherwise the Ad won't be added to the container
                LinearLayout parent = (LinearLayout) view.getParent();
                if (parent != null) {
                    // This clears every child of the old parent, not only the ad, before the view
                    // moves to this row.
                    parent.removeAllViews();
                }
                if (container != null){
                    container.addView(view);
                }
            } else {
                container.removeAllViews();
                AdFactory.init_ad(act, container,  item, true, config, null, null);
                // The view is looked up by a tag equal to the alias after init_ad has run, so this
                // lookup must stay after that call. Whatever is found is what later rebinds reuse.
                cache_ad.put(cache_key, (WebView)convertView.findViewWithTag(item.get_alias()));
            }

            // Margins are applied on both the cached and the fresh path, because a recycled row
            // may have held a different position.
            setMargins(container, position);
        } else if(type == 3){
            // type 3: AppNexus banner
            String cache_key = on_page + "_" + item.get_alias();
            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.aufmacher_ad);
            if (cache_ad.containsKey(cache_key)){
                if (container != null){
                    container.removeAllViews();
                }
                BannerAdView view = (BannerAdView)cache_ad.get(cache_key);
                // Remove from parent; otherwise the Ad won't be added to the container
                LinearLayout parent = (LinearLayout) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                if (container != null){
                    container.addView(view);
                }
            } else {
                container.removeAllViews();
                AdFactory.init_ad(act, container,  item, true, config, null, null);
                cache_ad.put(cache_key, (BannerAdView)convertView.findViewWithTag(item.get_alias()));
            }
            setMargins(container, position);
        }
    }

    /**
     * Replaces the container's layout params with full width, wrap-content height and a bottom
     * margin of 23dp for every position after the first, and 0 for position 0. At a density of 2.0
     * that is 46 pixels, truncated by the int cast.
     */
    public void setMargins(LinearLayout linearLayout, int position){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        if(position > 0) {
            params.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, convertView.getContext().getResources().getDisplayMetrics()));
        } else {
            params.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, convertView.getContext().getResources().getDisplayMetrics()));
        }
        linearLayout.setLayoutParams(params);
    }

    /**
     * Ad rows keep no translatable or deferred state, so these lifecycle hooks do nothing.
     */
    @Override
    public void translate(boolean flag) {
    }

    @Override
    public void on_attach() {}

    @Override
    public void on_detach() {}

    @Override
    public void on_reload() {

    }

    @Override
    public void on_data_received_after_display(DeferredData newData) {}
}
