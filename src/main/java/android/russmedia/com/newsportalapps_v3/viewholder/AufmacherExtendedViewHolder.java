/*
 * Binds a news item to an extended lead-teaser row showing a thumbnail, a date line, a headline
 * and teaser text, and opens the native article on tap. The click listener set in the constructor
 * reads the item stored by setCurrentItem, so a row must be bound before it can be tapped. The
 * thumbnail URL comes from Utils.get_thumburl, and a null result hides the icon holder. A teaser
 * ending in three dots gets a read-more image marker appended, and the teaser view is told to show
 * more text.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.Rect;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.customviews.TeaserViewForAufmacherExtended;
import android.russmedia.com.newsportalapps_v3.dataobjects.AufmacherExtensions;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class AufmacherExtendedViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    /**
     * Position of the last bind; it is kept for callers and is not used inside this class.
     */
    public int position;
    private View view;
    private ListNews currentItem;
    private final RMActivity activity;

    public AufmacherExtendedViewHolder(View itemView) {
        super(itemView);
        view = itemView;

        // The row must be inflated with an RMActivity context, or this cast throws.
        activity = (RMActivity) view.getContext();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For article id 42, the target is the url_native_article string with 42 appended.
                int id = currentItem.get_article_id();
                String ruler = activity.getString(R.string.url_native_article) + id;
                activity.navigateTo(ruler, null, null, 0);
            }
        });
    }

    @Override
    public void setCurrentItem(int position, ListObject currentItem) {
        this.position = position;

        this.currentItem = (ListNews)currentItem;
        AufmacherExtensions extensions = this.currentItem.get_extensions();
        RelativeLayout iconholder = (RelativeLayout)view.findViewById(R.id.iconholder);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        TextView hl = (TextView)view.findViewById(R.id.headline);
        TeaserViewForAufmacherExtended teaser = (TeaserViewForAufmacherExtended)view.findViewById(R.id.teaser);
        LinearLayout author_info = (LinearLayout) view.findViewById(R.id.author_info);
        String image_url = this.currentItem.get_picurl();
        // The list type takes part in building the thumbnail URL; a null image URL or null result
        // takes the hidden branch below.
        String url = Utils.get_thumburl(view.getContext(), image_url, currentItem.getListType());
        if (url != null){
            Log.v("AufmacherExtended/Glide", url);
            Glide.with(view.getContext())
                    .load(url)
                    .into(icon);
            iconholder.setVisibility(View.VISIBLE);
        } else {
            iconholder.setVisibility(View.GONE);
        }
        // Holders are reused, so the old date views are removed before the current ones are added.
        author_info.removeAllViews();
        Utils.add_article_date(author_info, null, extensions, true, this.currentItem.get_date(), activity);
        hl.setText(this.currentItem.get_title());
        // The teaser must not be null here, because endsWith is called on it directly.
        String t = extensions.get_teaser();
        boolean show_more = false;
        // For example, Mehr dazu... counts as truncated and gets the read-more marker, while a
        // teaser ending in a single dot does not.
        if (t.endsWith("...")){
            show_more = true;
        }

        if (show_more){
            // These bounds give the read-more image a rectangle that starts 25 pixels above the
            // baseline.
            teaser.setBounds(new Rect(0,-25,40,40));
            teaser.addMoreText(true);
            // The appended token is parsed by the teaser view when setText renders it.
            t += " [img src=read_more/]";
        } else {
            teaser.addMoreText(false);
        }
        teaser.setText(t);

    }

    /**
     * This row keeps no deferred or translatable state, so these hooks are left empty.
     */
    @Override
    public void translate(boolean flag) {
    }

    @Override
    public void on_attach() {}

    @Override
    public void on_detach() {}

    @Override
    public void on_reload() {}

    @Override
    public void on_data_received_after_display(DeferredData newData) {}
}
