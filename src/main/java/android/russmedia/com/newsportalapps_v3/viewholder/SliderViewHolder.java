/*
 * Binds a gallery slider item by handing the holder's view, galHolders, a layout inflater and the
 * activity to the slider object and starting its gallery download. The initialized flag limits
 * this setup to the first bind of a holder; later binds only update position.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListGallerySlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SliderViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder{

    private View view;
    private final RMActivity activity;
    /**
     * Last id passed to setCurrentItem.
     */
    public int position;
    ArrayList<GalViewHolder> galHolders = null;
    private boolean initialized = false;

    public SliderViewHolder(android.view.View _view) {
        super(_view);
        view = _view;
        // Assumes the view was inflated with an RMActivity context; any other context makes this
        // cast throw.
        activity = (RMActivity)view.getContext();
    }

    @Override
    public void setCurrentItem(int _id, ListObject _rmo) {
        position = _id;
        if (!initialized) {
            ListGallerySlider gldo = (ListGallerySlider) _rmo;
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            gldo.set_listadapter_props(view, galHolders, inflater, activity);
            gldo.init_gallery_download();
            initialized = true;
        }
    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_data_received_after_display(DeferredData _dd) {

    }

    @Override
    public void translate(boolean _translate_on) {

    }
}
