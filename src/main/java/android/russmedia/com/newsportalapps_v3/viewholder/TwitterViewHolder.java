/*
 * Hands a Twitter list item the holder's root view so the item can fill it itself; the holder
 * draws nothing of its own, and its other callbacks are empty.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTwitter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TwitterViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    public View convertView;
    /**
     * Set on the first bind; later setCurrentItem calls return at once, so a reused holder keeps
     * the view of the first ListTwitter it received.
     */
    boolean initialized = false;

    public TwitterViewHolder(View v) {
        super(v);

        this.convertView = v;
    }

    @Override
    public void setCurrentItem(int position, ListObject currentItem) {
        if (this.initialized) {
            // never do it again
            return;
        }

        this.initialized = true;

        ListTwitter item = (ListTwitter) currentItem;

        item.set_view(this.convertView);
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
