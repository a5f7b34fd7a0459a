/*
 * The contract each list row holder implements. setCurrentItem binds an item at a position; the
 * other methods are lifecycle and data callbacks.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;

public interface RMRVViewHolder {

    /**
     * Interface fields are implicitly public static final, so position is a shared constant -1.
     */
    static int position = -1;

    public void on_reload();

    public void on_attach();

    public void on_detach();

    public void translate(boolean transate_button);

    public void on_data_received_after_display(DeferredData data);

    public void setCurrentItem(int position, ListObject lo);

}
