/*
 * Binds a MostEverythingElement to its row. It finds the list container and two tab labels with
 * their layouts, hands them and the activity to the element, and lets the element render. The
 * holder itself has no display logic; showData on the element does the rendering.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MostEverythingElement;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class MostEverythingViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder{

    public View convertView;
    public LinearLayout list;
    public RMActivity act;
    public TextView mostRead, mostCommented;
    public ConstraintLayout mostRead_layout, mostCommented_layout;

    private int design = 0;

    ListObject lo;

    public MostEverythingViewHolder(View view, RMActivity act, int design) {
        super(view);

        convertView = view;
        this.act = act;
        this.design = design;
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
    public void translate(boolean transate_button) {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void setCurrentItem(int position, ListObject lo) {
        // Views are looked up on every bind. A recycled holder therefore passes its own row views
        // to whichever element it now shows.
        this.lo = lo;
        MostEverythingElement mee = (MostEverythingElement)lo;

        list = convertView.findViewById(R.id.mostread_everything_list);

        mostRead=convertView.findViewById(R.id.most_everything_mostread);
        mostCommented=convertView.findViewById(R.id.most_everything_mostcommented);
        mostRead_layout = convertView.findViewById(R.id.most_everything_mostread_layout);
        mostCommented_layout = convertView.findViewById(R.id.most_everything_mostcommented_layout);

        mee.setAct(act);
        mee.setViews(convertView, list);
        mee.setTabElements(mostRead, mostCommented, mostRead_layout, mostCommented_layout);
        // Runs last, after the activity, views and tab elements have been set on the element.
        mee.showData();
    }
}
