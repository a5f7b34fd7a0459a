/*
 * Builds a grid of image tiles from a ListInstagram item inside the holder's vertical container,
 * one line at a time, with the column count and item limit read from integer resources. Each tile
 * loads its image through Picasso, becomes square once the image arrives, and on tap opens either
 * an in-app gallery or a webview. The "party" type shows every item with its title, and other
 * types stop at the configured maximum. A button that opens an Instagram tag page appears when the
 * item has an account name.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.res.Resources;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.InstagramItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListInstagram;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class InstagramViennaViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    private View view;
    /**
     * The hosting activity, used for resources and for the navigation calls made by tile and
     * button taps.
     */
    private RMActivity act;
    private ListInstagram currentItem;

    public int position;
    /**
     * Tile URLs that start with this path open the in-app gallery instead of a webview.
     */
    private final static String GALLERYLINK_PREFIX="/galerie-anzeigen/";
    private static final int TYPE_INSTAGRAM = 0;
    private static final int TYPE_PARTY = 1;

    public InstagramViennaViewHolder(RMActivity act, View itemView) {
        super(itemView);
        view = itemView;
        this.act = act;
    }


    @Override
    public void setCurrentItem(int position, ListObject listObject) {
        this.position = position;
        this.currentItem = (ListInstagram) listObject;
        final LinearLayout vertical_container = (LinearLayout) view.findViewById(R.id.instagram_viewholder);
        // Clearing first stops tiles from an earlier bind of a recycled holder from piling up.
        vertical_container.removeAllViews();
        //set instagram-title
        ((TextView) view.findViewById(R.id.instagram_title)).setText(currentItem.getTitle());
        //add at least LinearLayouts, so we can have columns
        final ArrayList<InstagramItem> instagramItems = currentItem.getItems();
        // With no item list the grid stays empty and the profile button is not set up.
        if (instagramItems==null) return;
        Enumeration<InstagramItem> instagramItemEnum = Collections.enumeration(instagramItems);
        Resources act_res = act.getResources();
        final int max_items = act_res.getInteger(R.integer.instagram_box_max_items);
        final int per_line = act_res.getInteger(R.integer.instagram_box_items_per_line);
        // The tile edge length in pixels. For example, a 1080 pixel wide screen with 3 tiles per
        // line gives 360.
        int instagram_size = Utils.get_screenwidth_px() / per_line;
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        LinearLayout tmp_horizontal_container = null;
        int items_added=0;
        // True right after a full line was added, so the partial-line check after the loop does
        // not add the same line twice.
        boolean remainder_added=false;
        final String viewtype=currentItem.getType();
        final boolean max_check,show_party;
        // Only the "party" type lifts the item limit and shows tile titles. A null type or any
        // other type keeps the limit.
        if ((viewtype!=null) && viewtype.equals("party")) {
            max_check=false;
            show_party=true;
        } else {
            max_check=true;
            show_party=false;
        }
        float weight = 1.0f / ((float) per_line);
        // The loop stops at the end of the items, or once max_items tiles have been added, unless
        // the limit is lifted.
        while (instagramItemEnum.hasMoreElements() && (!(items_added>=max_items) || !max_check)) { // more items on the feed than the max allowed will be ignored
                                                             // if "max_check" is set.
             if (tmp_horizontal_container==null) {
                 // A new line container is started when none exists yet or the previous one was
                 // full.
                 tmp_horizontal_container = (LinearLayout) inflater.inflate(R.layout.aufmacher_instagrambox_line, null).findViewById(R.id.instagram_line);
                 remainder_added=false;
             }
             final InstagramItem tmpItem = instagramItemEnum.nextElement();
             final View instagramView = inflater.inflate(R.layout.aufmacher_instagrambox_item, null);
             RelativeLayout instagramItem = (RelativeLayout)instagramView.findViewById(R.id.instagram_single_item);
             // With one tile per line, the inflated layout params are kept. Otherwise each tile
             // gets an equal share, 1/per_line, of the line's width.
             if (per_line>1) {
                 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                 if (lp.weight<1) {
                     lp.weight=weight;
                 }
                 instagramView.setLayoutParams(lp);
             }
             TextView text_tv = (TextView) instagramItem.findViewById(R.id.instagram_user_fullname);
             final String user_fullname = tmpItem.getTitle();
             // Titles appear only for the party type and only when present. Otherwise the title
             // row keeps its inflated visibility.
             if ((show_party) && (user_fullname!=null)) {
                 text_tv.setText(user_fullname);
                 ((LinearLayout)text_tv.getParent()).setVisibility(View.VISIBLE);
             }

             final ImageView imageView = (ImageView) instagramView.findViewById(R.id.instagram_button);
             Log.v("Instagram/Picasso",tmpItem.getImage());
             Picasso.get().load(tmpItem.getImage())
                     .into(imageView, new Callback() {
                                   @Override
                                   public void onSuccess() {
                                       RelativeLayout rlwrapper;
                                       rlwrapper=(RelativeLayout)instagramView.findViewById(R.id.instagram_single_item);
                                       // Sets the tile wrapper's height to the computed width, so
                                       // each tile is square once its image loads.
                                       rlwrapper.getLayoutParams().height=instagram_size; // height is the same as width
                                   }

                                   @Override
                                   public void onError(Exception e) {
                                       // A failed load only shows a short toast, and the tile
                                       // stays without an image.
                                       Toast.makeText(view.getContext(), "instagram error", Toast.LENGTH_SHORT).show();
                                   }
                               });
             instagramItem.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     final String url=tmpItem.getUrl();
                     if (url!=null) {
                         // Gallery links are passed on with every occurrence of the prefix
                         // removed, so "/galerie-anzeigen/123" becomes "123". Any other URL opens
                         // in a webview, and a null URL does nothing.
                         if (url.startsWith(GALLERYLINK_PREFIX)) {
                             final String request_gallery = url.replace(GALLERYLINK_PREFIX, "");
                             act.openGalleryLink(request_gallery, 0, 0, true);
                         } else {
                             act.navigateTo(tmpItem.getUrl(), "webview", null, 0);
                         }
                     }
                 }
             });

             tmp_horizontal_container.addView(instagramItem);
             items_added++;
             // After every per_line tiles the line is full and is appended. For example, 7 items
             // with 3 per line give lines of 3, 3 and 1.
             if (!(items_added%per_line==0)) {
             } else { // the line is full, add it to the vertical_container
                 vertical_container.addView(tmp_horizontal_container);
                 tmp_horizontal_container=null;
                 remainder_added=true;
             }
         }
        // Appends the last, partly filled line, such as the single leftover tile in the example
        // above.
        if ((tmp_horizontal_container!=null) && (!remainder_added)) {
            vertical_container.addView(tmp_horizontal_container);
        }
        Button profile_button = view.findViewById(R.id.instagram_profile_button);
        final String account_name = currentItem.getAccountName();
        if (account_name!=null) {
            // The account name is appended to Instagram's tag-explore path.
            final String instaUrl = "https://www.instagram.com/explore/tags/" + account_name;
            profile_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.navigateTo(instaUrl, "webview", null, 0);
                }
            });
            profile_button.setVisibility(View.VISIBLE);
        }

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
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void translate(boolean translate) {

    }
}
