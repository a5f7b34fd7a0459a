/*
 * Shows a Top3View radio charts widget in a row; it takes no data from the bound item.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import at.lorlerex.radiofm1.views.Top3View;

public class RadiochartsViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
	public View convertView;
	private Top3View radio_charts;
	private boolean initialized = false;

	public RadiochartsViewHolder(View view) {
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

		// The flag limits the view lookup to the first bind of this holder. Later binds change
		// nothing, whatever their position or item.
		if(!initialized) {
			initialized = true;
			radio_charts = convertView.findViewById(R.id.top_3);
		}
	}
}
