/*
 * Binds a ListWebview to its row view exactly once per holder: the first setCurrentItem call hands
 * the holder's root view to ListWebview.init and sets a flag, and every later call returns
 * immediately. The lifecycle, translate and deferred data hooks of RMRVViewHolder do nothing.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWebview;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WebviewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    public View convertView;
    boolean initialized = false;
    
    public WebviewHolder(View temp_convertView) {
        super(temp_convertView);
        this.convertView = temp_convertView;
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
    public void translate(boolean dayTime) {

    }

    @Override
    public void setCurrentItem(int index, ListObject listObject) {
        // After the first bind, later binds return early even when a different ListWebview is
        // passed, so this holder keeps its first item.
        if (initialized) return;
        initialized = true;
        ListWebview cls_webview = (ListWebview) listObject;
        cls_webview.init(convertView);

    }

    @Override
    public void on_data_received_after_display(DeferredData deferredData) {

    }

}
