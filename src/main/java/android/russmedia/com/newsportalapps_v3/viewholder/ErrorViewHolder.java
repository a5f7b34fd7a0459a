package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Returned if an element in a list raises an error
 */
public class ErrorViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder{

    public View convertView;

    public ErrorViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
    }


    /**
     * Binding leaves the view untouched, and the position and item are ignored.
     */
    @Override
    public void setCurrentItem(int position, ListObject listObject) {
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
