/*
 * Fills a LineChart with one dashed, white-filled, smoothed series of an hourly weather measure
 * picked by type, and sets a matching heading in an optional TextView. The constructor stores type
 * and small_diagram first, because set_chart_props reads both. It then has prepare_data turn the
 * JSON items from the current hour onward into entries and labels made of the short day-of-week
 * text and the hour, e.g. ending in "14:00", before attaching the data and animating it in.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.graphics.Color;
import android.russmedia.com.newsportalapps_v3.R;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RMWeatherLineChart {
    public static final int CHART_TEMPERATURE = 0;
    public static final int CHART_DEPRESSION = 1;
    public static final int CHART_SUNSHINE = 2;
    public static final int CHART_WINDSPEED = 3;

    private boolean small_diagram = false;

    private int diagram_type = -1;
    private String property = null;

    public RMWeatherLineChart(Context context, LineChart linechart, TextView text_top, ArrayList<JSONObject> data, int type, boolean small_diagram) {
        if(type == CHART_TEMPERATURE) {
            property = "temperature_int";
        } else if(type == CHART_DEPRESSION){
            property = "rain_amount";
        } else if(type == CHART_SUNSHINE){
            property = "sun_time";
        } else if(type == CHART_WINDSPEED) {
            property = "wind_speed";
        }

        // Must be set before set_chart_props, which reads both fields.
        this.diagram_type = type;
        this.small_diagram = small_diagram;

        // text_top may be null, in which case no heading is set.
        if(text_top != null) {
            if(type == CHART_TEMPERATURE) {
                text_top.setText(context.getString(R.string.weather_diagram_text_temp));
            } else if(type == CHART_DEPRESSION){
                text_top.setText(context.getString(R.string.weather_diagram_text_depression));
            } else if(type == CHART_SUNSHINE){
                text_top.setText(context.getString(R.string.weather_diagram_text_sunshine));
            } else if(type == CHART_WINDSPEED) {
                text_top.setText(context.getString(R.string.weather_diagram_text_windspeed));
            }
        }

        set_chart_props(linechart);


        ArrayList<com.github.mikephil.charting.data.Entry> line_data = new ArrayList<com.github.mikephil.charting.data.Entry>();
        ArrayList<String> x_label = new ArrayList<String>();
        prepare_data(line_data, x_label, data);

        LineDataSet line_dataset = new LineDataSet(line_data, null);
        line_dataset.setDrawValues(false);
        // Dashes 10 long with gaps of 8, phase 10.
        line_dataset.enableDashedLine(10, 8, 10);
        line_dataset.setDrawCubic(true);
        line_dataset.setDrawFilled(true);
        line_dataset.setFillColor(Color.WHITE);
        line_dataset.setFillAlpha(40);

        ArrayList<ILineDataSet> dataset_list = new ArrayList<ILineDataSet>();
        dataset_list.add(line_dataset);
        LineData line_date = new LineData(x_label, dataset_list);
        linechart.setData(line_date);

        linechart.animateY(2000, Easing.EasingOption.Linear);

        // At most 10 entries are visible at once; the rest is reached by dragging.
        linechart.setVisibleXRangeMaximum(10);

        linechart.invalidate();
    }

    /**
     * Starts at the first item whose hour equals the current hour exactly, with no modulo 24, so
     * if no item has that hour nothing is plotted.
     */
    private void prepare_data(ArrayList<com.github.mikephil.charting.data.Entry> line_data, ArrayList<String> x_label, ArrayList<JSONObject> data) {
        int number_of_entries = data.size();
        int current_hour = Utils.get_actual_hour();

        if(number_of_entries > 0) {
            boolean in_portion = false;
            int entry_count = 0;
            for (int i = 0; i < number_of_entries; ++i) {
                JSONObject item = data.get(i);
                try {
                    if (in_portion == false) {
                        if(item.has("hour")) {
                            int item_hour = item.getInt("hour");
                            if (current_hour == item_hour) {
                                in_portion = true;
                            }
                        }
                    }

                    if (in_portion == true){
                        // The entry's x index is entry_count, so the first plotted item sits at 0
                        // and lines up with x_label index 0.
                        float value = (float) item.getDouble(property);
                        int hour = item.getInt("hour");

                        String daysofweek = "";
                        daysofweek = item.getString("short_dayofweek");

                        String x_value = daysofweek + " " + Integer.toString(hour) + ":00";

                        line_data.add(new com.github.mikephil.charting.data.Entry(value, entry_count));
                        x_label.add(x_value);
                        ++entry_count;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or malformed value stops the loop; what was collected so far is
                    // kept.
                    break;
                }
            }
        }
        line_data.size();
    }

    private void set_chart_props(LineChart linechart) {
        linechart.setDescription("");
        linechart.setDragEnabled(true);
        linechart.setScaleXEnabled(true);
        linechart.setScaleYEnabled(false);
        linechart.setHighlightPerDragEnabled(false);
        linechart.setHighlightPerTapEnabled(false);
        linechart.getAxisRight().setEnabled(false);

        XAxis x_axis = linechart.getXAxis();
        YAxis y_axis = linechart.getAxisLeft();

        x_axis.setDrawGridLines(false);
        y_axis.setDrawGridLines(false);

        x_axis.setPosition(XAxis.XAxisPosition.BOTTOM);

        x_axis.setTextColor(Color.WHITE);
        y_axis.setTextColor(Color.WHITE);

        if(small_diagram) {
            x_axis.setTextSize(8f);
            y_axis.setTextSize(8f);
        }

        // Measures other than temperature start the y axis at 0; temperature keeps the automatic
        // range so values below zero stay visible.
        if(diagram_type != CHART_TEMPERATURE) {
            y_axis.setAxisMinValue(0f);
        }

        Legend l = linechart.getLegend();
        l.setEnabled(false);
    }
}
