/*
 * Wraps a view without binding anything to it: setCurrentItem ignores its arguments and every
 * lifecycle and translation callback is empty, so the view shows only what its layout defines.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UnknownViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    public UnknownViewHolder(View v) {
        super(v);
    }

    /**
     * Position and item are discarded, and no view content changes on bind.
     */
    @Override
    public void setCurrentItem(int position, ListObject object) {

    }

    @Override
    public void on_data_received_after_display(DeferredData decoded_data) {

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
    public void translate(boolean needs_translation) {

    }
}
