/*
 * Renders a weather widget row from a JSON forecast in one of two layouts chosen by WeatherConfig:
 * a fixed five-day grid of headlines, icons and min/max labels, or up to three inflated tiles.
 * setCurrentItem draws at once when the ListWeather already holds data; otherwise it registers
 * itself on the item for a later on_data_received_after_display call. Either way it starts a
 * WeatherWidgetDataTask. update_weather_view does the drawing, then setBackground picks a
 * background from today's state and setWidgetHeight sizes it to the widget, correcting it once
 * after layout through RenderedListener. Tapping the row opens the weather service view.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.WeatherWidgetDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeather;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    /**
     * Consulted on every bind and render; its useNewWeatherdesign answer decides which view fields
     * are looked up and which rendering branch runs.
     */
    private final WeatherConfig weatherConfig;
    private final RMActivity activity;
    private ImageView background;
    private LinearLayout widget_wrapper;
    private View view;
    /**
     * The hl, i, min and max fields belong to the five-day layout only; under the new design they
     * stay null and are never touched.
     */
    private TextView hl;
    private TextView hl1;
    private TextView hl2;
    private TextView hl3;
    private TextView hl4;
    private TextView hl5;
    private ImageView i1;
    private ImageView i2;
    private ImageView i3;
    private ImageView i4;
    private ImageView i5;
    private TextView min1;
    private TextView min2;
    private TextView min3;
    private TextView min4;
    private TextView min5;
    private TextView max1;
    private TextView max2;
    private TextView max3;
    private TextView max4;
    private TextView max5;
    /**
     * The item of the latest bind, kept so it can be cast to ListWeather below.
     */
    private ListObject currentItem;

    public WeatherViewHolder(View v) {
        super(v);

        this.view = v;
        this.weatherConfig = new WeatherConfig(v.getContext());
        this.activity = (RMActivity) v.getContext();

        // The click target is the same for every item; nothing from the bound item is passed to
        // navigateTo.
        v.setOnClickListener(view -> activity.navigateTo("services/weather","nativeview",null, 0));
    }

    @Override
    public void setCurrentItem(int position, ListObject object) {
        // load weather data
        this.currentItem = object;

        // Views are looked up again on each bind rather than once in the constructor.
        this.background = this.view.findViewById(R.id.background);
        this.widget_wrapper = this.view.findViewById(R.id.weather_widget_wrapper);

        if (!this.weatherConfig.useNewWeatherdesign()) {
            this.hl     = this.view.findViewById(R.id.weather_hl);
            this.hl1    = this.view.findViewById(R.id.weather_hl_1);
            this.i1     = this.view.findViewById(R.id.weather_img_1);
            this.min1   = this.view.findViewById(R.id.weather_min_1);
            this.max1   = this.view.findViewById(R.id.weather_max_1);
            this.hl2    = this.view.findViewById(R.id.weather_hl_2);
            this.i2     = this.view.findViewById(R.id.weather_img_2);
            this.min2   = this.view.findViewById(R.id.weather_min_2);
            this.max2   = this.view.findViewById(R.id.weather_max_2);
            this.hl3    = this.view.findViewById(R.id.weather_hl_3);
            this.i3     = this.view.findViewById(R.id.weather_img_3);
            this.min3   = this.view.findViewById(R.id.weather_min_3);
            this.max3   = this.view.findViewById(R.id.weather_max_3);
            this.hl4    = this.view.findViewById(R.id.weather_hl_4);
            this.i4     = this.view.findViewById(R.id.weather_img_4);
            this.min4   = this.view.findViewById(R.id.weather_min_4);
            this.max4   = this.view.findViewById(R.id.weather_max_4);
            this.hl5    = this.view.findViewById(R.id.weather_hl_5);
            this.i5     = this.view.findViewById(R.id.weather_img_5);
            this.min5   = this.view.findViewById(R.id.weather_min_5);
            this.max5   = this.view.findViewById(R.id.weather_max_5);
        }

        ListWeather weather = (ListWeather) this.currentItem;

        // The ListWeather itself is passed as the DeferredData, so its getData must return the
        // forecast JSONObject for anything to render.
        if (weather.dataReady()) {
            this.on_data_received_after_display(weather);
            // The data task starts here as well, so data that is already loaded is drawn now and
            // the task still runs afterwards.
            new WeatherWidgetDataTask(this.activity, weather, this.activity.getLocatonManager()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        } else {
            // Registering the holder lets the item call on_data_received_after_display once its
            // data arrives; until then the view stays as laid out.
            weather.setRmViewholder(this);
            new WeatherWidgetDataTask(this.activity, weather, this.activity.getLocatonManager()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }



    /**
     * Reads the "day" array, where each day object supplies weather_state, tempmin and tempmax,
     * plus dayofweek and weather_text in the new design.
     */
    private void update_weather_view(JSONObject weather) {
        JSONArray days = JsonParser.getJSONArray(weather, "day");

        if (!this.weatherConfig.useNewWeatherdesign()) {
            JSONObject region = JsonParser.getJSONObject(weather, "region");
            // region may also be nested inside config
            JSONObject config = JsonParser.getJSONObject(weather, "config");

            // When a config object is present, its region replaces the top-level one, whatever
            // either contains.
            if (config != null) {
                region = JsonParser.getJSONObject(config, "region");
            }

            String niceName = JsonParser.getString(region, "nicename"); // might be null
            // Every "%s" in the weather_headline string becomes the region's nicename; without a
            // name the headline is null and the label is cleared.
            String headline = niceName != null && region != null ? this.activity.getString(R.string.weather_headline).replace("%s", niceName) : null;

            // -100 marks a missing temperature and is printed as is, so a day without tempmin
            // shows "-100°".
            int tempmin_1 = -100;
            int tempmin_2 = -100;
            int tempmin_3 = -100;
            int tempmin_4 = -100;
            int tempmin_5 = -100;

            int tempmax_1 = -100;
            int tempmax_2 = -100;
            int tempmax_3 = -100;
            int tempmax_4 = -100;
            int tempmax_5 = -100;

            String icon_1 = null;
            String icon_2 = null;
            String icon_3 = null;
            String icon_4 = null;
            String icon_5 = null;

            if (days != null) {
                int n_days = days.length();

                // Only indices 0 to 4 fill a slot; further days are read but dropped, and slots
                // for missing days keep -100 and a null icon.
                for (int i = 0; i < n_days; i++) {
                    JSONObject day = JsonParser.getJSONObject(days, i);
                    int tempmin = -100;
                    int tempmax = -100;
                    String icon = null;

                    if (day != null) {
                        icon = JsonParser.getString(day, "weather_state");
                        // Lowercased so the same state key feeds both the icon URL and the
                        // background choice.
                        icon = icon != null ? icon.toLowerCase() : null;
                        Integer i_tmin = JsonParser.getInt(day, "tempmin");
                        tempmin = i_tmin != null ? i_tmin : -100;
                        Integer i_tmax = JsonParser.getInt(day, "tempmax");
                        tempmax = i_tmax != null ? i_tmax : -100;
                    }

                    if (i == 0) { // Heute
                        tempmin_1 = tempmin;
                        tempmax_1 = tempmax;
                        icon_1 = icon;
                    } else if (i == 1) { // Morgen
                        tempmin_2 = tempmin;
                        tempmax_2 = tempmax;
                        icon_2 = icon;
                    } else if (i == 2) { // Übermorgen
                        tempmin_3 = tempmin;
                        tempmax_3 = tempmax;
                        icon_3 = icon;
                    } else if (i == 3) {
                        tempmin_4 = tempmin;
                        tempmax_4 = tempmax;
                        icon_4 = icon;
                    } else if (i == 4) {
                        tempmin_5 = tempmin;
                        tempmax_5 = tempmax;
                        icon_5 = icon;
                    }
                }
            }

            this.hl.setText(headline);
            // Column headings come from Utils by day offset 0 to 4, independent of the JSON.
            this.hl1.setText(Utils.weather_get_headline(0));
            this.hl2.setText(Utils.weather_get_headline(1));
            this.hl3.setText(Utils.weather_get_headline(2));
            this.hl4.setText(Utils.weather_get_headline(3));
            this.hl5.setText(Utils.weather_get_headline(4));

            //images
            String imgUrl = this.activity.getString(R.string.url_weather_icon).replace("%s", String.valueOf(icon_1));
            // Each icon URL is the url_weather_icon template with "%s" replaced by that day's
            // lowercased state; Glide loads it asynchronously into the matching ImageView.
            Log.v("ListWeather/Glide", imgUrl);
            Glide.with(this.activity).load(imgUrl).into(this.i1);
            imgUrl = this.activity.getString(R.string.url_weather_icon).replace("%s", String.valueOf(icon_2));
            Log.v("ListWeather/Glide", imgUrl);
            Glide.with(this.activity).load(imgUrl).into(this.i2);
            imgUrl = this.activity.getString(R.string.url_weather_icon).replace("%s", String.valueOf(icon_3));
            Log.v("ListWeather/Glide", imgUrl);
            Glide.with(this.activity).load(imgUrl).into(this.i3);
            imgUrl = this.activity.getString(R.string.url_weather_icon).replace("%s", String.valueOf(icon_4));
            Log.v("ListWeather/Glide", imgUrl);
            Glide.with(this.activity).load(imgUrl).into(this.i4);
            imgUrl = this.activity.getString(R.string.url_weather_icon).replace("%s", String.valueOf(icon_5));
            Log.v("ListWeather/Glide", imgUrl);
            Glide.with(this.activity).load(imgUrl).into(this.i5);

            this.max1.setText(Integer.toString(tempmax_1) + "°");
            this.min1.setText(Integer.toString(tempmin_1) + "°");
            this.max2.setText(Integer.toString(tempmax_2) + "°");
            this.min2.setText(Integer.toString(tempmin_2) + "°");
            this.max3.setText(Integer.toString(tempmax_3) + "°");
            this.min3.setText(Integer.toString(tempmin_3) + "°");
            this.max4.setText(Integer.toString(tempmax_4) + "°");
            this.min4.setText(Integer.toString(tempmin_4) + "°");
            this.max5.setText(Integer.toString(tempmax_5) + "°");
            this.min5.setText(Integer.toString(tempmin_5) + "°");

            // The background follows today's state, and its height is set only after the content
            // it depends on has been filled in.
            this.setBackground(icon_1, this.background);
            this.setWidgetHeight(this.widget_wrapper, this.background);
        } else { // NEW WEATHER DESIGN
            // background icon, taken from today's tile
            String icon = null;

            if (days != null) {
                // At most three tiles: a seven-day array gives three, a two-day array gives two.
                int duration = Math.min(days.length(), 3);
                Utils.get_actual_hour();
                // Clearing first keeps tiles from piling up when the same holder is rendered
                // again.
                this.widget_wrapper.removeAllViews();

                for (int i = 0; i < duration; i++) {
                    JSONObject day = JsonParser.getJSONObject(days, i);

                    LinearLayout tile = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.pl_weather_aufmacher_tile, null);
                    ImageView field_icon = tile.findViewById(R.id.weather_aufmacher_icon);
                    TextView field_temp = tile.findViewById(R.id.weather_aufmacher_temp);
                    TextView field_day = tile.findViewById(R.id.weather_aufmacher_day);
                    TextView field_status = tile.findViewById(R.id.weather_aufmacher_status);

                    if (day != null) {
                        String state = JsonParser.getString(day, "weather_state");
                        String dayofweek = JsonParser.getString(day, "dayofweek");
                        String message = JsonParser.getString(day, "weather_text");
                        // Only tempmax is shown in a tile; tempmin is not read in this design.
                        Integer i_temp = JsonParser.getInt(day, "tempmax");

                        state = state != null ? state.toLowerCase() : null;

                        // Only today's tile sets the background icon; an "_m" suffix is added when
                        // the current time is at or before sunrise, or at or after sunset.
                        if (i == 0) { // Heute
                            // check if day or night
                            JSONObject detail = JsonParser.getJSONObject(weather, "detail");
                            // Only hours and minutes are parsed, so the date plays no part. With
                            // sunrise "06:30" and sunset "20:15", 06:10 gives 6 <= 6 and 10 <= 30,
                            // so night; 20:20 gives 20 >= 20 and 20 >= 15, also night; 12:00 is
                            // day.
                            DateFormat format = new SimpleDateFormat("HH:mm");
                            Date sunriseTime = null;
                            Date sunsetTime =  null;
                            String sunrise = JsonParser.getString(detail, "sunrise");
                            String sunset = JsonParser.getString(detail, "sunset");
                            try {
                                if (sunrise != null) {
                                    sunriseTime = format.parse(sunrise);
                                }
                                if (sunset != null) {
                                    sunsetTime = format.parse(sunset);
                                }

                                Date now = new Date();

                                // Boundary minutes count as night on both sides; if either time is
                                // missing, the plain state is used.
                                if (sunriseTime != null && sunsetTime != null && (now.getHours() <= sunriseTime.getHours() && (now.getHours() != sunriseTime.getHours() || now.getMinutes() <= sunriseTime.getMinutes()) || now.getHours() >= sunsetTime.getHours() && (now.getHours() != sunsetTime.getHours() || now.getMinutes() >= sunsetTime.getMinutes()))) {
                                    icon = state + "_m";
                                } else {
                                    icon = state;
                                }
                            } catch (ParseException e) {
                                // An unparsable sunrise or sunset falls back to the day icon.
                                icon = state;
                            }

                            // A fixed label for today, not taken from dayofweek.
                            field_day.setText("Heute");

                        } else if (dayofweek != null) {
                            field_day.setText(dayofweek);

                            // Later tiles get a day label only when dayofweek is present, and
                            // child 1 of the last tile is hidden only in that case.
                            if (i == duration - 1 && tile.getChildAt(1) != null) { // remove dash on last tile
                                tile.getChildAt(1).setVisibility(View.GONE);
                            }
                        }

                        if (message != null) {
                            field_status.setText(message);
                        }

                        // The tile icon uses the plain state, without the night suffix, resolved
                        // through WeatherConfig.
                        int icon_id = this.weatherConfig.get_weather_icon(state);
                        Drawable icon_drawable;
                        icon_drawable = ResourcesCompat.getDrawable(this.activity.getResources(), icon_id, null);
                        field_icon.setImageDrawable(icon_drawable);

                        if (i_temp != null) {
                            String temp = String.valueOf(i_temp);
                            field_temp.setText(temp);
                        }
                    }

                    // The tile is added even when its day object is null, so that position stays
                    // as an unfilled tile.
                    this.widget_wrapper.addView(tile);
                }
            }

            // icon is still null here when there are no days or today's entry is missing, and it
            // is passed on as is.
            this.setBackground(icon, this.background);
            this.setWidgetHeight(this.widget_wrapper, this.background);
        }
    }

    private void setWidgetHeight(LinearLayout widget_wrapper, ImageView background) {
        if (this.weatherConfig.useNewWeatherdesign()) {
            // The new design measures the filled wrapper right away so the background can match
            // its height before the first layout pass.
            widget_wrapper.measure(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            int height = widget_wrapper.getMeasuredHeight();
            background.getLayoutParams().height = height;
        } else {
            // The old design uses a fixed 364 pixels until the listener corrects it after layout.
            background.getLayoutParams().height = 364;
        }

        // A new listener is added on every render and never removed; its flag makes each call
        // after its first one do nothing.
        widget_wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new RenderedListener(widget_wrapper, background));
    }

    private void setBackground(String icon, ImageView background) {
        int background_id = this.weatherConfig.get_weather_background(icon, background.getContext());
        Drawable background_drawable = ResourcesCompat.getDrawable(this.activity.getResources(), background_id, null);
        background.setImageDrawable(background_drawable);

        if (this.weatherConfig.useNewWeatherdesign()) {
            Matrix matrix = new Matrix();
            // Scale is screen width divided by the drawable's width and applied to both axes, so
            // the aspect ratio is kept; for example 1080 / 540 gives 2.0. The drawable is read
            // after setImageDrawable, so it is the new one.
            float scale = (float) this.activity.getResources().getDisplayMetrics().widthPixels / (float) background.getDrawable().getIntrinsicWidth();
            matrix.postScale(scale, scale);
            background.setImageMatrix(matrix);
        }
    }

    @Override
    public void on_data_received_after_display(DeferredData decoded_data) {
        JSONObject weatherData = getWeatherData(decoded_data);

        if (weatherData != null) {
            this.update_weather_view(weatherData);
        }
    }

    @Override
    public void on_reload() {

    }

    /**
     * Copies the wrapper's laid-out height onto the background's layout params, on the first
     * global layout only.
     */
    private class RenderedListener implements ViewTreeObserver.OnGlobalLayoutListener {
        ImageView imageView;
        LinearLayout wrapper;
        boolean rendered = false;

        public RenderedListener(LinearLayout widget_wrapper, ImageView background) {
            this.wrapper = widget_wrapper;
            this.imageView = background;
        }

        @Override
        public void onGlobalLayout() {
            if (!this.rendered) {
                int height = this.wrapper.getHeight();
                this.imageView.getLayoutParams().height = height;

                this.rendered = true;
            }
        }
    }

    /**
     * Any failure, such as a null argument or a payload that is not a JSONObject, yields null,
     * which on_data_received_after_display treats as nothing to draw.
     */
    private JSONObject getWeatherData(DeferredData decoded_data) {
        JSONObject weatherData = null;

        try {
            weatherData = (JSONObject) decoded_data.getData();
        } catch (Exception e) {
            /* pass */
        }

        return weatherData;
    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_attach() {

    }

    @Override
    public void translate(boolean needs_translation) {

    }
}
