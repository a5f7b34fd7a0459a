/*
 * Binds a webview-backed list item once per holder. The first setCurrentItem casts the item to
 * ListWebview and lets it initialise the item view, and every later bind returns at once.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWebview;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class InstagramViewHolder extends RecyclerView.ViewHolder  implements RMRVViewHolder {

    public View convertView;
    /**
     * Set on the first bind. After that, every call to setCurrentItem is ignored, including calls
     * that pass a different item.
     */
    boolean initialized=false;

    public InstagramViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
    }

    @Override
    public void setCurrentItem(int position, ListObject listObject) {
        if (initialized) return;
        initialized=true; // no need to initialize it every time
        // The bound object must be a ListWebview, or the cast fails.
        final ListWebview item = (ListWebview) listObject;
        item.init(convertView);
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
