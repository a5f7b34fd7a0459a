/*
 * Renders a ranked list of most-read articles into a row. setCurrentItem reads the title from the
 * item's JSON config and clears the container. It then inflates one numbered row per MostReadItem
 * and wires each row to open the article by id through the activity, using the design given to the
 * constructor.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListMostRead;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MostReadItem;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MostReadViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder{

    private View view;
    private RMActivity act;
    private ListMostRead currentItem;
    public int position;
    private int design = 0;

    public MostReadViewHolder(RMActivity act, View view, int design) {
        super(view);

        this.view = view;
        this.design = design;
        this.act = act;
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

        this.position = position;
        currentItem = (ListMostRead)lo;

        JSONObject config = currentItem.getConfig();

        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        LinearLayout trigger = view.findViewById(R.id.mostread_viewholder);
        // Clearing first keeps rows from piling up when a recycled holder is bound again. Without
        // it, each bind would append another copy of the list.
        trigger.removeAllViews();


        TextView title = view.findViewById(R.id.mostread_title);

        // JsonParser reads the "title" key from the config supplied by the ListMostRead.
        title.setText(JsonParser.getString(config, "title"));

        ArrayList<MostReadItem> items = currentItem.getItems();

        int count = 0;
        for (MostReadItem item : items) {

            View convertView = inflater.inflate(R.layout.aufmacher_mostread_item, null);

            TextView item_count = convertView.findViewById(R.id.item_count);
            // Pre-increment makes the rank 1-based: the first item shows "1" and the third shows
            // "3".
            item_count.setText(Integer.toString(++count));

            TextView item_title = convertView.findViewById(R.id.item_title);
            item_title.setText(item.getTitle());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The article address is the url_native_article string with the item id
                    // appended. For example, an item with id 42 opens that string followed by 42.
                    String article = act.getString(R.string.url_native_article)+item.getId();
                    act.navigateTo(article, null, null, design);
                }
            });

            trigger.addView(convertView);
        }

    }

}
