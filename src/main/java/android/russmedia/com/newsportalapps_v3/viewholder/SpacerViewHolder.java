/*
 * Binds a section spacer: it shows the item's title and, when a click URL is set, opens that URL
 * as a list view with the holder's design on tap. On the Radio page, the constructor switches the
 * spacer to a white background with theme-coloured text.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListSpacer;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SpacerViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    private View view;
    private TextView spacer_title;
    private RMActivity activity;
    private int design = 0;

    public SpacerViewHolder(View _view, RMFragment.Page _page, int _design) {
        super(_view);
        view = _view;
        design = _design;
        activity = (RMActivity) view.getContext();
        // Colouring happens once at construction, so every later bind on this holder keeps the
        // Radio colours.
        if (_page == RMFragment.Page.Radio){
            ((RelativeLayout)view.findViewById(R.id.spacer_wrapper)).setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
            ((TextView)view.findViewById(R.id.spacer_text)).setTextColor(ContextCompat.getColor(view.getContext(), R.color.rm_theme_color));
        }

    }

    @Override
    public void setCurrentItem(int _id, ListObject _rmo) {
        final ListSpacer list_spacer = (ListSpacer)_rmo;
        spacer_title = view.findViewById(R.id.spacer_text);
        spacer_title.setText(((ListSpacer)_rmo).getTitle());
        final String click_url = list_spacer.getClick_url();
        // Both branches are needed because holders are recycled: without the else, a spacer
        // without a URL would keep the previous item's listener. setOnClickListener(null) still
        // leaves the view clickable, hence the setClickable(false).
        if (click_url != null) {
            RelativeLayout spacer_wrapper = view.findViewById(R.id.spacer_wrapper);
            spacer_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target always opens as "listview", with the design passed to the
                    // constructor.
                    activity.navigateTo(click_url, "listview",
                            null, design);
                }
            });
        } else {
            RelativeLayout spacer_wrapper = view.findViewById(R.id.spacer_wrapper);
            spacer_wrapper.setOnClickListener(null);
            spacer_wrapper.setClickable(false);
        }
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
    public void translate(boolean _translate_on) {

    }

    @Override
    public void on_data_received_after_display(DeferredData _dd) {

    }
}
