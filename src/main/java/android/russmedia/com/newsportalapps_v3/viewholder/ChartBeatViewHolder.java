/*
 * Binds a ChartbeatItem by handing it the holder's visitor, progress, headline, layout and gauge
 * image views, so the item can update them itself; the holder only sets the title and subtitle.
 * Each on_attach call resets the item's values to zero and starts a ChartBeatTask on the thread
 * pool executor, so the data is fetched again every time.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.ChartBeatTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ChartbeatItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ChartBeatViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    public View convertView;
    public TextView chartbeat_visitors, chartbeat_headline, chartbeat_subtitle;
    public ChartbeatItem cbi;
    /**
     * Held weakly so the holder does not keep the context alive. ctx.get() can return null once
     * the context is collected, and that null is passed to the task as it is.
     */
    public WeakReference<Context> ctx;
    public RelativeLayout layout;

    public ProgressBar progress;
    public ImageView chartbeat_background, chartbeat_filling, chartbeat_needle;

    public ChartBeatViewHolder(View v, Context context) {
        super(v);
        convertView = v;
        ctx = new WeakReference<>(context);
    }

    @Override
    public void translate(boolean animate) {

    }

    public void setCurrentItem(int position, ListObject item) {
        this.cbi = (ChartbeatItem) item;

        layout = (RelativeLayout) convertView.findViewById(R.id.chartbeat_layout);
        chartbeat_visitors = convertView.findViewById(R.id.chartbeat_visitors);
        chartbeat_headline = (TextView) convertView.findViewById(R.id.chartbeat_headline);
        progress = (ProgressBar) convertView.findViewById(R.id.chartbeat_progress);

        cbi.set_visitors(chartbeat_visitors);

        chartbeat_background = (ImageView) convertView.findViewById(R.id.chartbeat_background);
        chartbeat_filling = (ImageView) convertView.findViewById(R.id.chartbeat_filling);
        chartbeat_needle = (ImageView) convertView.findViewById(R.id.chartbeat_needle);

        cbi.setImageViews(chartbeat_background, chartbeat_filling, chartbeat_needle);

        cbi.setChartbeatItems(progress, chartbeat_headline, layout);

        chartbeat_headline = convertView.findViewById(R.id.chartbeat_headline);
        chartbeat_headline.setText(cbi.get_title());

        chartbeat_subtitle = convertView.findViewById(R.id.chartbeat_subtitle);
        chartbeat_subtitle.setText(cbi.get_subtitle());
    }

    @Override
    public void on_attach() {
        // on_attach before the first bind does nothing, because cbi is still null.
        if (cbi != null)
        {
            cbi.set_values(0, 0);
            // THREAD_POOL_EXECUTOR lets several of these tasks run in parallel instead of queuing
            // on AsyncTask's serial default executor.
            new ChartBeatTask(ctx.get(), cbi).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_data_received_after_display(DeferredData deferredData) {

    }
}
