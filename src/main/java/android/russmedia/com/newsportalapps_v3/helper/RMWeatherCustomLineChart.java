/*
 * Builds a scrolling hourly weather chart on an MPAndroidChart LineChart for one of four measures
 * chosen by type. The constructor hands the JSON items to prepare_data, which starts at the first
 * item at or after the current hour and fills parallel lists of entries, hour labels, weather
 * states, wind directions and extra x-axis labels, and tracks the value range in boundaries.
 * set_chart_props then derives the y-axis range from boundaries, before the custom renderers,
 * per-type colours, icons and the data are attached. For temperature and wind speed charts the
 * icon list gets one slot per entry, with null where no icon is drawn.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.helper.graphrenderer.CustomIntegerValueFormatter;
import android.russmedia.com.newsportalapps_v3.helper.graphrenderer.LineChartCustomRenderer;
import android.russmedia.com.newsportalapps_v3.helper.graphrenderer.XAxisCustomRenderer;
import android.russmedia.com.newsportalapps_v3.helper.graphrenderer.YAxisCustomRenderer;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RMWeatherCustomLineChart {
    public static final int CHART_TEMPERATURE = 0;
    public static final int CHART_DEPRESSION = 1;
    public static final int CHART_SUNSHINE = 2;
    public static final int CHART_WINDSPEED = 3;

    private boolean small_diagram = false;

    private int diagram_type = -1;
    /**
     * JSON key read from each item in prepare_data; it stays null for a type outside the four
     * constants.
     */
    private String property = null;

    /**
     * Two-digit zero-padded formatter, e.g. 5 becomes "05"; used for the day and month in labels
     * and for x-axis hours.
     */
    private DecimalFormat doubleDigitDecimalFormat;

    private Date sunrise, sunset;



    public RMWeatherCustomLineChart(LineChart linechart, ArrayList<JSONObject> data, int type, Date sunrise, Date sunset) {
        doubleDigitDecimalFormat = new DecimalFormat("00");

        if(type == CHART_TEMPERATURE) {
            property = "temperature_int";
        } else if(type == CHART_DEPRESSION){
            property = "rain_amount";
        } else if(type == CHART_SUNSHINE){
            property = "sun_time";
        } else if(type == CHART_WINDSPEED) {
            property = "wind_speed";
        }

        diagram_type = type;

        ArrayList<com.github.mikephil.charting.data.Entry> line_data = new ArrayList<com.github.mikephil.charting.data.Entry>();
        ArrayList<String> x_label = new ArrayList<String>();
        ArrayList<String> weather_state = new ArrayList<>();
        ArrayList<Integer> wind_direction = new ArrayList<>();
        ArrayList<Bitmap> icon_list = new ArrayList<>();
        SparseArray<String> label_extra_list = new SparseArray<>();

        // Running [min, max] of the plotted values, filled by prepare_data; the minimum starts at
        // Float.MAX_VALUE so the first value replaces it.
        float [] boundaries = new float[]{Float.MAX_VALUE, Float.MIN_VALUE};
        // Start offsets {icon, label} for the renderers, which are set below to draw every second
        // icon and label; prepare_data shifts both by one when the first plotted hour is odd.
        int [] first_icon_and_label = new int[]{1,0};

        prepare_data(line_data, x_label, label_extra_list, weather_state, wind_direction, data, boundaries, first_icon_and_label);

        // Must follow prepare_data, since the y-axis range is taken from boundaries.
        set_chart_props(linechart, boundaries);

        LineDataSet line_dataset = new LineDataSet(line_data, null);
        line_dataset.setDrawValues(false);
        line_dataset.setDrawCubic(true);
        line_dataset.setDrawCircles(false);

        WeatherConfig weather_config = new WeatherConfig(linechart.getContext());

        // iterate through weather_state and set the bitmaps accordingly (according to _m states).
        LineChartCustomRenderer renderer = new LineChartCustomRenderer(linechart, linechart.getAnimator(), linechart.getViewPortHandler());
        // icon_list is still empty at this point; it is filled in the per-type branch further
        // down.
        renderer.setIconList(icon_list);
        renderer.setDrawEveryXIcon(2);
        renderer.setStartWithIconX(first_icon_and_label[0]);
        linechart.setRenderer(renderer);

        XAxisCustomRenderer renderer_2 = new XAxisCustomRenderer(linechart.getViewPortHandler(), linechart.getXAxis(), linechart.getTransformer(YAxis.AxisDependency.LEFT));
        renderer_2.setxValsExtra(label_extra_list);
        renderer_2.setShowEveryXLabel(2);
        renderer_2.setStartWithLabelX(first_icon_and_label[1]);
        linechart.setXAxisRenderer(renderer_2);

        YAxisCustomRenderer yAxisRenderer = new YAxisCustomRenderer(linechart.getViewPortHandler(), linechart.getAxisLeft(), linechart.getTransformer(YAxis.AxisDependency.LEFT));

        linechart.setExtraTopOffset(60f);
        linechart.setExtraLeftOffset(10f);

        // Animates the line upwards over 2000 ms at constant speed.
        linechart.animateY(2000, Easing.EasingOption.Linear);

        if(type == CHART_TEMPERATURE) {
            line_dataset.setColor(Color.parseColor("#FF009ADC"));

            // weather_state and x_label grow together in prepare_data, so this gives one icon slot
            // per entry.
            for(int i = 0; i < Math.min(weather_state.size(), x_label.size()); ++i) {
                String icon_weather_state = weather_state.get(i);
                // The x labels hold the plain hour number, so they parse back to an int.
                Integer x_label_int = Integer.valueOf(x_label.get(i));
                if(!icon_weather_state.isEmpty()) {
                    icon_weather_state = icon_weather_state.toLowerCase();
                    // The night check uses whole hours: with sunrise at 6:40 and sunset at 20:10,
                    // hours 5 and 20 get the "_m" variant, hours 6 and 19 do not.
                    if(x_label_int < sunrise.getHours() || x_label_int >= sunset.getHours()) {
                        icon_weather_state += "_m";
                    }
                    int drawableResourceId = weather_config.get_weather_icon(icon_weather_state);
                    Bitmap icon = BitmapFactory.decodeResource(linechart.getContext().getResources(), drawableResourceId);

                    icon_list.add(icon);
                } else {
                    // A null keeps the later icons aligned with their entries.
                    icon_list.add(null);
                }
            }
        } else if(type == CHART_DEPRESSION){
            line_dataset.setColor(Color.parseColor("#FF009ADC"));
            line_dataset.setDrawFilled(true);
        } else if(type == CHART_SUNSHINE){
            line_dataset.setColor(Color.parseColor("#F4D62D"));
            line_dataset.setDrawFilled(true);
        } else if(type == CHART_WINDSPEED) {
            line_dataset.setColor(Color.parseColor("#153345"));

            for(Integer value: wind_direction) {
                // -1 marks an item without a direction and gets a null slot; any other value
                // rotates the wind icon by that amount.
                if(value != -1) {
                    int rotation = value;
                    Drawable drawable = ResourcesCompat.getDrawable(linechart.getContext().getResources(), R.drawable.windicon, null);
                    drawable = Utils.rotateDrawable(drawable, rotation);
                    icon_list.add(Utils.drawableToBitmap(drawable));
                } else {
                    icon_list.add(null);
                }
            }
        }

        // Comes after the type branch so the fill takes the colour just chosen; it only shows
        // where setDrawFilled(true) was set.
        line_dataset.setFillColor(line_dataset.getColor());
        line_dataset.setFillAlpha(90);

        linechart.setRendererLeftYAxis(yAxisRenderer);

        ArrayList<ILineDataSet> dataset_list = new ArrayList<ILineDataSet>();
        dataset_list.add(line_dataset);
        LineData line_date = new LineData(x_label, dataset_list);
        linechart.setData(line_date);

        float width = Utils.get_screenwidth_dp();
        // Fixed horizontal zoom: screen width divided by 35, e.g. 360 gives 10 entries; setting
        // both maximum and minimum to it locks the visible range.
        int number_of_entries = (int) (width / 35);

        linechart.setVisibleXRangeMaximum(number_of_entries);
        linechart.setVisibleXRangeMinimum(number_of_entries);

        linechart.invalidate();
    }

    /**
     * Reads items in order and, once the start item is found, adds one entry per item with x index
     * entry_count, so entries, x_label, weather_state and wind_direction share indices.
     */
    private void prepare_data(ArrayList<com.github.mikephil.charting.data.Entry> line_data, ArrayList<String> x_label, SparseArray<String> label_extra_list, ArrayList<String> weather_state,
                              ArrayList<Integer> wind_direction, ArrayList<JSONObject> data, float [] boundaries, int [] first_icon_and_label) {
        // Works on the list returned by Utils.handleMissingValues instead of the caller's list.
        data = Utils.handleMissingValues(data);

        int number_of_entries = data.size();
        int current_hour = Utils.get_actual_hour();

        if(number_of_entries > 0) {
            boolean in_portion = false;
            int entry_count = 0;
            int current_element = 0;
            int last_hour = 0;
            int break_count = 0;

            for (int i = 0; i < number_of_entries; ++i) {
                JSONObject item = data.get(i);
                try {
                    if (in_portion == false) {
                        if(item.has("hour")) {
                            int item_hour = item.getInt("hour");
                            // The plotted part starts at the first item whose hour modulo 24 is
                            // not before the current hour; e.g. at 14:xx, items with hours 12 and
                            // 13 are skipped and 14 starts it, after which every later item is
                            // plotted.
                            if (current_hour <= item_hour % 24) {
                                // An odd first hour turns the offsets {1,0} into {2,-1}.
                                if (item_hour % 2 != 0) {
                                    ++first_icon_and_label[0];
                                    --first_icon_and_label[1];
                                }
                                in_portion = true;
                            }
                        }
                    }
                    if (in_portion == true){
                        double value_tmp = item.getDouble(property);

                        if(diagram_type == CHART_SUNSHINE) {
                            // Rescales 0–100 to 0–60, e.g. 50 becomes 30, matching the sunshine
                            // axis maximum of 60.
                            value_tmp = (value_tmp / 100.0) * 60.0;
                        }

                        float value = (float) value_tmp;

                        int hour = item.getInt("hour");
                        int wind_direct = item.getInt("wind_direction");
                        String daysofweek = item.getString("dayofweek");
                        String weatherstate = item.getString("weather_state");
                        int day = item.getInt("day");
                        int month = item.getInt("month");

                        if(weatherstate != null) {
                            weatherstate = weatherstate.toLowerCase();
                        }

                        // The int cast truncates, so a minimum of 3.7 is stored as 3.
                        if(value < boundaries[0]) {
                            boundaries[0] = (int)value;
                        }

                        // The maximum is pushed past the value, so 21.3 is stored as 22.
                        if(value > boundaries[1]) {
                            boundaries[1] = (int)value + 1;
                        }

                        weather_state.add(weatherstate);
                        wind_direction.add(wind_direct);

                        String x_value = Integer.toString(hour);

                        line_data.add(new com.github.mikephil.charting.data.Entry(value, entry_count));
                        x_label.add(x_value);

                        // Puts today's date under key 2 once, only while the list is still empty
                        // and the hour lies between 3 and 19.
                        if(label_extra_list.size() == 0 && hour < 20 && hour > 2) {
                            label_extra_list.put(2, "Heute "+ doubleDigitDecimalFormat.format(day) + "." + doubleDigitDecimalFormat.format(month) + ".");
                        }

                        // last_hour starts at 0, so a first hour above 6 also marks entry 0;
                        // later, a jump of more than 6 hours between neighbours marks a break
                        // unless a day label was placed within the last five entries.
                        if(Math.abs(hour - last_hour) > 6 && break_count <= 0) {
                            label_extra_list.put(entry_count,"break");
                        }

                        last_hour = hour;

                        // At hour 2 a day label goes on this entry, or on the next index when this
                        // one already holds a label such as "break"; current_element equals
                        // entry_count, so current_element + 1 is the next entry.
                        if(hour == 2 && break_count <= 0) {
                            if(label_extra_list.get(entry_count) == null) {
                                label_extra_list.put(entry_count, daysofweek+ " " + doubleDigitDecimalFormat.format(day) + "." + doubleDigitDecimalFormat.format(month) + ".");
                                // Set to 6 and decremented once per entry, including this one, so
                                // breaks and day labels are blocked for the next five entries.
                                break_count = 6;
                            } else if((current_element + 1) < number_of_entries) {
                                label_extra_list.put(current_element + 1 , daysofweek+ " " + doubleDigitDecimalFormat.format(day) + "." + doubleDigitDecimalFormat.format(month) + ".");
                                break_count = 6;
                            }
                        }

                        ++entry_count;
                        ++current_element;
                        --break_count;
                    }
                } catch (JSONException e) {
                    // A malformed item stops the loop; the entries gathered so far are kept.
                    e.printStackTrace();
                    break;
                }
            }
        }

        line_data.size();
    }

    private void set_chart_props(LineChart linechart, float [] boundaries) {
        linechart.setDescription("");
        linechart.setDragEnabled(true);
        linechart.setScaleXEnabled(true);
        linechart.setScaleYEnabled(false);
        linechart.setHighlightPerDragEnabled(false);
        linechart.setHighlightPerTapEnabled(false);
        linechart.getAxisRight().setEnabled(false);

        XAxis x_axis = linechart.getXAxis();
        YAxis y_axis = linechart.getAxisLeft();

        x_axis.setDrawGridLines(true);
        y_axis.setDrawGridLines(true);

        x_axis.setPosition(XAxis.XAxisPosition.TOP);

        x_axis.setTextColor(Color.WHITE);
        y_axis.setTextColor(Color.BLACK);

        // The font file path is read from the custom_font_semibold string resource and loaded from
        // assets.
        Typeface tf = Typeface.createFromAsset(linechart.getContext().getAssets(), linechart.getContext().getString(R.string.custom_font_semibold));

        x_axis.setTypeface(tf);
        x_axis.setTextSize(15f);

        y_axis.setTypeface(tf);
        y_axis.setTextSize(15f);

        // 0 skips no labels, so every x entry gets a label.
        x_axis.setLabelsToSkip(0);

        CustomIntegerValueFormatter formatter_x_axis = new CustomIntegerValueFormatter();
        formatter_x_axis.setmFormat(doubleDigitDecimalFormat);
        formatter_x_axis.setUnit(":00");
        x_axis.setValueFormatter(formatter_x_axis);


        // Pads the range by 40% of its width on both sides, e.g. 10..20 becomes 6..24; skipped
        // when the spread is under 1.
        float delta = boundaries[1] - boundaries[0];
        if(delta >= 1) {
            y_axis.setAxisMinValue(boundaries[0] - 0.4f * delta);
            y_axis.setAxisMaxValue(boundaries[1] + 0.4f * delta);
        }

        if(small_diagram) {
            x_axis.setTextSize(8f);
            y_axis.setTextSize(8f);
        }

        // Runs after the padding, so the sunshine axis always tops out at 60.
        if(diagram_type == CHART_SUNSHINE) {
            y_axis.setAxisMaxValue(60f);
        }

        // Non-temperature charts start at 0, overriding the padded minimum; temperature keeps it
        // and gets a degree suffix and a red line at 0.
        if(diagram_type != CHART_TEMPERATURE) {
            y_axis.setAxisMinValue(0f);
        } else {
            CustomIntegerValueFormatter formatter_y_axis = new CustomIntegerValueFormatter();
            formatter_y_axis.setUnit("\u00b0");
            y_axis.setValueFormatter(formatter_y_axis);

            LimitLine limitLine = new LimitLine(0);
            limitLine.setLineColor(Color.RED);
            y_axis.addLimitLine(limitLine);
        }

        Legend l = linechart.getLegend();
        l.setEnabled(false);
    }
}
