/*
 * Forwards RecyclerView child attach and detach events to the child's view holder, so each row can
 * react to entering or leaving the window through on_attach and on_detach.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListOnChildAttachStateChange implements RecyclerView.OnChildAttachStateChangeListener {

    RecyclerView recyclerView;

    public ListOnChildAttachStateChange(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // The cast assumes every holder in this RecyclerView is an RMRVViewHolder; any other
        // holder type throws ClassCastException.
        RMRVViewHolder holder = (RMRVViewHolder) recyclerView.getChildViewHolder(view);
        holder.on_attach();
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RMRVViewHolder holder = (RMRVViewHolder) recyclerView.getChildViewHolder(view);
        holder.on_detach();
    }
}
