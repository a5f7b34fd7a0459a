/*
 * Binds a banner list entry: the background image is loaded into the banner view, and tapping the
 * banner opens the entry's click URL in a webview with design 0. The other RMRVViewHolder hooks do
 * nothing.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListBanner;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class BannerViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    private View convertView;
    private RMActivity activity;

    private ImageView banner;

    public BannerViewHolder(RMActivity activity, View v) {
        super(v);
        this.activity = activity;
        this.convertView = v;
        this.banner = v.findViewById(R.id.banner);
    }

    @Override
    public void translate(boolean animate) {

    }

    @Override
    public void setCurrentItem(int position, ListObject item) {
        // The item must be a ListBanner; any other type throws ClassCastException.
        ListBanner currentItem = (ListBanner) item;
        String backgroundImageUrl = currentItem.getBackgroundImageUrl();
        String clickUrl = currentItem.getClickUrl();

        Utils.glideLoadResponsiveImage(activity, banner, backgroundImageUrl);
        Glide.with(activity).load(backgroundImageUrl).into(banner);

        // The listener is replaced on every bind, so it always opens the click URL of the current
        // item.
        banner.setOnClickListener(v -> {
            activity.navigateTo(clickUrl, "webview", null, 0);
        });
    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_data_received_after_display(DeferredData deferredData) {

    }
}
