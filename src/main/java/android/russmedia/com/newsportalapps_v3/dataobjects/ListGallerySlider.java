/*
 * Gallery slider row that downloads several galleries by id and renders them into the row's
 * pl_gallery container. Ids are collected with add_id, and init_gallery_download starts one
 * GalleryDownloadTask per id on the thread pool. Each finished gallery is counted through
 * add_gallery. Rendering needs two things: every gallery, and the adapter's view, inflater and
 * activity from set_listadapter_props. Both add_gallery and set_listadapter_props check the same
 * count condition, so whichever call completes it renders. The galleries list is shared between
 * those two paths.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.GalleryDownloadTask;
import android.russmedia.com.newsportalapps_v3.viewholder.GalViewHolder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Listitem which displays a Gallery slider
 *
 */

public class ListGallerySlider extends ListObject{

    private String title = null;
    private View convert_view = null;
    private ArrayList<GalViewHolder> viewholders = null;
    private LayoutInflater inflater = null;
    private RMActivity activity = null;
    /**
     * Galleries are appended in arrival order, so with parallel downloads this list may not follow
     * the order of ids.
     */
    private ArrayList<Gallery> galleries = new ArrayList<Gallery>();
    private ArrayList<Integer> ids = new ArrayList<Integer>();

    public ListGallerySlider()
    {
        super();
    }

    public void add_id(int id)
    {
        ids.add(id);
    }

    public void set_title(String title)
    {
        this.title = title;
    }

    /**
     *
     * @return the number of ids we need to download the corresponding galleries from
     */
    public int get_id_count()
    {
        return ids.size();
    }

    public ArrayList<Gallery> get_galleries()
    {
        return galleries;
    }

    public void add_gallery(Gallery gallery)
    {
        galleries.add(gallery);
        // Renders only on the add that makes the count equal the id count, for example the third
        // of three, and only if the adapter props are already set.
        if(galleries.size() == ids.size())
        {
            if(inflater != null && activity != null)
            {
                render_galleries();
            }
        }
    }

    /**
     *  Spawn downloading of the associated gallery objects
     */
    public void init_gallery_download()
    {
        int position = 0;
        for(int id : ids)
        {
            // Position is the index in ids. Activity is whatever set_listadapter_props stored, so
            // it is null if that method has not run yet.
            new GalleryDownloadTask(position, id,this, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            position ++;
        }
    }

    public void set_listadapter_props(View convert_view, ArrayList<GalViewHolder> viewholders, LayoutInflater inflater, RMActivity activity)
    {
        this.convert_view = convert_view;
        this.viewholders = viewholders;
        this.inflater = inflater;
        this.activity = activity;

        // With no ids, both counts are 0, so this renders at once with only the title and no
        // items.
        if(galleries.size() == ids.size()) // render after activity is an inflater is set - when the download task was fast enough.
        {
            render_galleries();
        }

    }

    private void render_galleries()
    {
        LinearLayout container_view = convert_view.findViewById(R.id.pl_gallery);
        TextView title_text_view = convert_view.findViewById(R.id.gallery_hl_text);

        title_text_view.setText(title);


        int number_of_items = galleries.size();

        // A fresh holder list replaces the adapter's list, and it is stored as the view tag at the
        // end.
        viewholders = new ArrayList<>(number_of_items);

        for(Gallery gal: galleries)
        {

            GalViewHolder vholder = new GalViewHolder();
            View gallery_item = inflater.inflate(R.layout.aufmacher_slider_detail, null);
            vholder.text = gallery_item.findViewById(R.id.slide_text);
            vholder.image = gallery_item.findViewById(R.id.slide_image);

            final String gallery_id = Integer.toString(gal.id);


            vholder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the gallery by its numeric id as a string, always starting at position
                    // 0.
                    handleGalleryClick(gallery_id, 0);
                }
            });


            vholder.text.setText(gal.description);

            Log.v("ListGallerySlider/Glide", gal.preview_img_url);

            Glide.with(activity).load(gal.preview_img_url).into(vholder.image);

            container_view.addView(gallery_item);

            viewholders.add(vholder);

        }

        convert_view.setTag(viewholders);
    }

    private void handleGalleryClick(String url, int position) {
        activity.openGalleryLink(url, position, 0, true);
    }

    @Override
    public int getListType() {
        return List_Type_Slider;
    }

}
