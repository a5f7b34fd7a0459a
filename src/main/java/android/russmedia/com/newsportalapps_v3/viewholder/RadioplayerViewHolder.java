/*
 * Hosts a CoverFlowView radio player in a row, binding no data from the list item.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import at.lorlerex.radiofm1.views.CoverFlowView;

public class RadioplayerViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

	private CoverFlowView radio_player;

	public View convertView;

	public RadioplayerViewHolder(View view) {
		super(view);
		convertView = view;

	}

	@Override
	public void on_reload() {
	}

	@Override
	public void on_attach() {
	}

	@Override
	public void on_detach() {
	}

	@Override
	public void translate(boolean DM) {

	}

	@Override
	public void on_data_received_after_display(DeferredData data) {

	}

	@Override
	public void setCurrentItem(int i, ListObject lo) {
		// The lookup repeats on every bind and ignores both the position and the item. It only
		// stores the view reference in radio_player.
		radio_player = convertView.findViewById(R.id.cover_flow);
	}
}
