/*
 * Fills a bar chart with one weather measure from a list of forecast rows, starting at the first
 * row whose hour is at or after the current hour. The constructor picks the JSON field for the
 * chart type, sets the caption, styles the axes, turns the rows into bar entries and labels,
 * colours the bars by type and design setting, and starts a one-second vertical animation. All the
 * work happens in the constructor, and the object keeps only the settings that the styling and
 * data steps read.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.graphics.Color;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RMWeatherBarChart
{
    /**
     * Each chart type selects both a JSON field and a caption string.
     */
    public static final int CHART_TEMPERATURE = 0;
    public static final int CHART_DEPRESSION = 1;
    public static final int CHART_SUNSHINE = 2;
    public static final int CHART_WINDSPEED = 3;
    private WeatherConfig weatherConfig;

    private boolean small_diagram;
    private int diagram_type=-1;
    /**
     * JSON field read for each bar value; it stays null for a type outside the four constants.
     */
    private String property=null;

    public RMWeatherBarChart (BarChart ch, TextView tv, ArrayList<JSONObject> days, int type,
                              boolean is_small_diagram, WeatherConfig weatherConfig) {
        Context ctx = ch.getContext();

        if (type==CHART_TEMPERATURE) {
            property = "temperature_int";
        } else if (type == CHART_DEPRESSION) {
            property = "rain_amount";
        } else if (type == CHART_SUNSHINE) {
            property = "sun_time";
        } else if (type == CHART_WINDSPEED) {
            property = "wind_speed";
        }

        diagram_type = type;
        small_diagram = is_small_diagram;
        this.weatherConfig = weatherConfig;

        if (tv != null) {
            if (type==CHART_TEMPERATURE) {
                tv.setText(ctx.getString(R.string.weather_diagram_text_temp));
            } else if (type == CHART_DEPRESSION) {
                tv.setText(ctx.getString(R.string.weather_diagram_text_depression));
            } else if (type == CHART_SUNSHINE) {
                tv.setText(ctx.getString(R.string.weather_diagram_text_sunshine));
            } else if (type == CHART_WINDSPEED) {
                tv.setText(ctx.getString(R.string.weather_diagram_text_windspeed));
            }
        }

        // Must run after diagram_type, small_diagram and weatherConfig are assigned, because
        // set_chart_props reads them.
        set_chart_props(ch);

        List<BarEntry> data_youts = new ArrayList<BarEntry>();
        ArrayList<String> days_youts = new ArrayList<String>();

        // Labels come back in days_youts and bars in data_youts, with the row list passed last.
        prepare_data(data_youts, days_youts, days);

        // The set has no label, and the legend is turned off in set_chart_props. The depression
        // chart gets its own colour only with the new weather design.
        BarDataSet bar_data_set = new BarDataSet(data_youts, null);
        if (type == CHART_DEPRESSION && weatherConfig.useNewWeatherdesign()) {
            bar_data_set.setColor(ContextCompat.getColor(ctx, R.color.weather_diagram_depression));
        } else {
            bar_data_set.setColor(ContextCompat.getColor(ctx, R.color.weather_diagram));
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(bar_data_set);

        bar_data_set.setDrawValues(false);

        // The labels serve as x values, and each entry's index points into them.
        BarData data = new BarData(days_youts, dataSets);

        ch.setData(data);
        ch.animateY(1000, Easing.EasingOption.Linear);
    }

    // collects values starting with the first entry at or after the current hour
    private void prepare_data (List<BarEntry> data_youts,
                               ArrayList<String> days,
                               ArrayList<JSONObject> days_data_youts) {

        // Once set, matched_time stays true, so rows of later days with smaller hours are still
        // included.
        boolean matched_time = false;
        // cnt is the x index and grows once for each included row, even when that row has no
        // value.
        int cnt = 0;
        int times_cnt = days_data_youts.size();

        int cur_hour = Utils.get_actual_hour();

        if (times_cnt > 0) {
            for (int y = 0; y < times_cnt; y++) {
                JSONObject day_data = days_data_youts.get(y);
                Integer hour = JsonParser.getInt(day_data, "hour");
                Double daily_value = JsonParser.getDouble(day_data, property);
                String short_dayofweek = JsonParser.getString(day_data, "short_dayofweek");

                // Rows without an hour are skipped and do not advance cnt.
                if (hour != null) {
                    // Example: at 14:00 with row hours 12, 13, 15, 0, the rows for 15 and 0 are
                    // kept with x indexes 0 and 1.
                    if (!matched_time && (cur_hour <= hour)) {
                        matched_time = true;
                    }

                    if (matched_time) {
                        if (daily_value != null) {
                            float dv = daily_value.floatValue();
                            data_youts.add(new BarEntry(dv, cnt));
                        }

                        if (short_dayofweek != null) {
                            // Weekday Mo and hour 15 give the label "Mo 15:00".
                            days.add(short_dayofweek + " " + Integer.toString(hour) + ":00");
                        }
                        cnt++;
                    }
                }
            }
        }
    }

    /**
     * Dragging and horizontal zoom are allowed, vertical zoom and highlighting are off, and only
     * the left y axis is shown.
     */
    private void set_chart_props (BarChart ch) {
        ch.setDescription("");    // Hide the description
        ch.setDragEnabled(true);
        ch.setScaleXEnabled(true);
        ch.setScaleYEnabled(false);
        ch.setHighlightPerDragEnabled(false);
        ch.setHighlightPerTapEnabled(false);

        ch.getAxisRight().setEnabled(false);

        XAxis xAxis = ch.getXAxis();
        YAxis yAxis = ch.getAxisLeft();

        // The new design adds white dashed vertical grid lines and white axis lines; otherwise no
        // x grid is drawn.
        if (weatherConfig.useNewWeatherdesign()) {
            xAxis.setDrawGridLines(true);
            yAxis.setAxisLineColor(Color.WHITE);
            xAxis.setAxisLineColor(Color.WHITE);
            xAxis.setGridColor(Color.WHITE);
            xAxis.enableGridDashedLine(10, 10, 0);
        } else {
            xAxis.setDrawGridLines(false);
        }

        yAxis.setDrawGridLines(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        yAxis.setTextColor(Color.WHITE);

        // Small diagrams use 8-unit axis text; otherwise the library's default size stays.
        if (small_diagram) {
            xAxis.setTextSize(8f);
            yAxis.setTextSize(8f);
        }

        // Only the temperature chart lets the y axis go below zero; the other measures start at 0.
        if(diagram_type != CHART_TEMPERATURE) {
            yAxis.setAxisMinValue(0f);
        }

        Legend legend = ch.getLegend();
        legend.setEnabled(false);
    }

}
