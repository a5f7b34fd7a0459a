/*
 * Shows a traffic box with the current number of traffic events. The first bind of a holder starts
 * a TrafficWidgetData task on the thread pool, passing it the item, both count text views and the
 * holder itself. set_results turns a JSON response string into the count text, its pluralised
 * label and a tap handler that opens the item's click URL in a web view.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrafficWidgetData;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTrafficBox;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficBoxViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    public View convertView;
    private TextView nr_of_events;
    private TextView nr_of_events_addition;
    private RelativeLayout trafficbox_frame;

    /**
     * Set on the first bind so that binding the holder again does not start a second task.
     */
    private boolean initialized = false;
    private final RMActivity activity;
    private int design = 0;

    public TrafficBoxViewHolder(View convertView, int _design) {
        super(convertView);
        this.convertView = convertView;
        design = _design;
        // The view's context must be an RMActivity, else this cast fails.
        activity = (RMActivity) convertView.getContext();
        nr_of_events = convertView.findViewById(R.id.nr_of_events);
        nr_of_events_addition = convertView.findViewById(R.id.nr_of_events_addition);
        trafficbox_frame = convertView.findViewById(R.id.trafficbox_frame);

    }

    @Override
    public void setCurrentItem(int _pos, ListObject _rmo) {
        if (!initialized) {
            initialized = true;
                ListTrafficBox list_object = (ListTrafficBox) _rmo;

                TrafficWidgetData twd = new TrafficWidgetData(list_object,
                        nr_of_events,
                        nr_of_events_addition,
                        this);
                twd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void on_reload() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_data_received_after_display(DeferredData _dd) {

    }

    /**
     * Without an "events" key, this returns with nothing changed and no tap handler. Zero events
     * show the no-event text and hide the label; otherwise the count and a pluralised label are
     * shown, e.g. 3 events give "3" plus the trafficbox_addition text pluralised for 3. Malformed
     * JSON lands in the catch, which shows the no-event text.
     */
    public void set_results(String _results, final ListTrafficBox _lto){
        try {
            JSONObject json = new JSONObject(_results);
            if (!json.has("events"))return;
            JSONArray events = json.getJSONArray("events");
            int nr_events = events.length();
            if (nr_events == 0) {
                nr_of_events.setText(convertView.getContext().getString(R.string.trafficbox_no_event));
                nr_of_events_addition.setVisibility(View.GONE);
            }
            else if (nr_events > 0) {
                nr_of_events.setText(Integer.toString(nr_events));
                nr_of_events_addition.setText(Utils.pluralize(nr_events, convertView.getContext().getString(R.string.trafficbox_addition), "en", true));
                // Made visible again because an earlier zero-event result on this holder hides the
                // label.
                nr_of_events_addition.setVisibility(View.VISIBLE);
            }

            // The tap handler is set whenever "events" was present, and it opens the item's
            // click_url as a web view with the holder's design.
            final String url = _lto.click_url;
            trafficbox_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateTo(url,
                            "webview", null, design);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            nr_of_events.setText(convertView.getContext().getString(R.string.trafficbox_no_event));
            nr_of_events_addition.setVisibility(View.GONE);

        }

    }

    @Override
    public void translate(boolean _translate_on) {

    }
}
