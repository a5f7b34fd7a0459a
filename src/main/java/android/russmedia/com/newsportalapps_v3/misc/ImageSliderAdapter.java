package android.russmedia.com.newsportalapps_v3.misc;

import android.graphics.Bitmap;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.intelligence.AdFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ViewHolder> {

    private ArrayList<MediaSliderItem> arrayMs = null;
    private int globPos=0;


    private RMActivity act;

    private boolean showCopyright = false;
    /**
     * Chooses between the two item layouts in onCreateViewHolder.
     */
    private boolean fullscreen = false;

    JSONObject config;

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView detail;
        private TextView copyright;

        public ViewHolder(View itemView) {
            super(itemView);

            this.image    = (ImageView) itemView.findViewById(R.id.media_slider_img);
            this.title    = (TextView)itemView.findViewById(R.id.media_slider_title);
            this.detail   = (TextView)itemView.findViewById(R.id.media_slider_detail);
            this.copyright = (TextView)itemView.findViewById(R.id.media_slider_copyright);
        }
    }

    public ImageSliderAdapter(ArrayList<MediaSliderItem> data, RMActivity act, JSONObject config, boolean showCopyright, boolean fullscreen) {
        this.arrayMs = data;
        this.act = act;
        this.config = config;
        this.showCopyright = showCopyright;

        this.fullscreen = fullscreen;
    }

    @Override
    public ImageSliderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(act);

        // ad included in gallery
        if (viewType > 0) {
            // Stripping the "ad//" marker leaves the ad's JSON text; if parsing fails, the holder
            // still gets the empty ad layout.
            String ad_raw = arrayMs.get(viewType - 1).getPic_url().replace("ad//", "");
            JSONObject json = null;
            try {
                json = new JSONObject(ad_raw);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            View inflated = inflater.inflate(R.layout.gallery_render_ad, null);
            if (json != null) {
                ListAd ad = JsonParser.process_ad(act.getAdvertisement(), json, null);

                LinearLayout adviewPlaceholder = (LinearLayout) inflated.findViewById(R.id.gallery_adview_placeholder);

                // The ad is rendered into the placeholder now, at creation, because binding never
                // touches ad positions.
                AdFactory.init_ad(act, adviewPlaceholder, ad, false, config, null, null);
            }

            return new ImageSliderAdapter.ViewHolder(inflated);
        }

        // Inflate the custom layout
        View v = null;
        if (this.fullscreen)
            v = inflater.inflate(R.layout.aufmacher_mediaslider_item, parent, false);
        else
            v = inflater.inflate(R.layout.aufmacher_mediaslider_item_1, parent, false);

        // Return a new holder instance
        return new ImageSliderAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) > 0)
            return; // the ad was rendered into its holder when it was created
        this.globPos=position;
        final String tempImageURL = this.arrayMs.get(globPos).getPic_url();

        holder.detail.setText(this.arrayMs.get(globPos).getDetail_desc());
        if(this.arrayMs.get(globPos).getCopyright()!=null && this.showCopyright){
            holder.copyright.setText("© "+this.arrayMs.get(globPos).getCopyright());
        }
        // Loads through the application context into a custom target that sets the bitmap on this
        // holder when it is ready.
        Glide.with(this.act.getApplicationContext()).asBitmap().load(tempImageURL).into(new SimpleTarget<Bitmap>(){
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                holder.image.setImageBitmap(resource);

            }
        });

        // Items can opt out of tapping. When tapping is enabled, it opens the gallery by its
        // gallery id and falls back to the item itself when that id is null.
        if(this.arrayMs.get(globPos).getEnableOnClick()) {
            try {
                holder.image.setOnClickListener(v -> {
                            if (arrayMs.get(position).getGallery_id() != null)
                                act.openGalleryLink(arrayMs.get(position).getGallery_id(), position, 0, false);
                            else
                                act.openGalleryLink(arrayMs.get(position).getItem(), position, 0, false);
                        }
                );
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A distinct non-zero type per ad position keeps ad holders from being reused for other
        // rows; all image items share type 0.
        if (arrayMs.get(position).getPic_url().startsWith("ad//"))
            return position + 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.arrayMs.size();
    }

}
