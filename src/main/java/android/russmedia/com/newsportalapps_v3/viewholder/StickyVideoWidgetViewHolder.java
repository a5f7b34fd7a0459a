/*
 * Holds a sticky video widget item: setCurrentItem only stores the bound id in position and the
 * item in currentItem. Every lifecycle and data callback is empty, so this holder draws and loads
 * nothing itself.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListStickyVideoWidget;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StickyVideoWidgetViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder{

    public int position;
    /**
     * Last item bound, cast to ListStickyVideoWidget; any other ListObject type throws
     * ClassCastException.
     */
    private ListStickyVideoWidget currentItem;

    public StickyVideoWidgetViewHolder(View view) {
        super(view);
    }

    @Override
    public void setCurrentItem(int id, ListObject rmo){
        position = id;
        currentItem = (ListStickyVideoWidget) rmo;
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
    public void on_data_received_after_display(DeferredData dd) {

    }

    @Override
    public void translate(boolean translate_on) {

    }
}
