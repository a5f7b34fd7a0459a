/*
 * Supplies one ViewPager page per configured sailing station and fills it with hourly wind rows.
 * The sailing_data list caches each station's JSON array by position. instantiateItem renders from
 * that cache when an array is present; otherwise it builds the station URL and starts a
 * WeatherSailingDataTask with this adapter, the new page view and the position. render_view stores
 * the array it is given at that position, so a page that is destroyed and created again is drawn
 * from the cache instead of being fetched again. setViewBackground applies day or night fills and
 * rounded shapes when the new weather design is on.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.WeatherSailingDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherSailingCfg;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SailingSlidePagerAdapter extends PagerAdapter {
    private WeatherConfig weatherConfig;
    /**
     * One slot per station config, in config order; null means no data has been cached for that
     * page yet.
     */
    private ArrayList<JSONArray> sailing_data;
    /**
     * Chooses the night fill in setViewBackground for every styled view.
     */
    private boolean night;

    public SailingSlidePagerAdapter(WeatherConfig weatherConfig, boolean night) {
        this.weatherConfig = weatherConfig;
        sailing_data = new ArrayList<>();
        this.night = night;

        // Pre-fills the list with nulls so that get(position) and set(idx, ...) work for every
        // position from 0 to the config count minus one. With zero configs the list stays empty
        // and the pager has no pages.
        for (int i = 0; i < weatherConfig.get_sailing_cfg().size(); i++) {
            sailing_data.add(i, null);
        }
    }

    /**
     * Caches data at idx, writes the station name and appends rows to the page's pl_sailing_data
     * container. idx must be a valid position and data must be non-null. Rows are skipped until
     * the first one whose hour equals the current hour, and every parsable row after it is shown.
     * A row on the tracked day becomes a time line. A row on another day adds a day headline and
     * makes that day the tracked one.
     */
    public void render_view(JSONArray data, View view, int idx) {
        sailing_data.set(idx, data);

        String s_name = ((WeatherSailingCfg) weatherConfig.get_sailing_cfg().get(idx)).station_name;
        TextView headline = view.findViewById(R.id.weather_sailing_headline);
        headline.setText(s_name);

        LinearLayout pl_sailing_data = view.findViewById(R.id.pl_sailing_data);
        int count = data.length();
        int act_hour = Utils.get_actual_hour();

        // Apply rounded backgrounds if the new weather design is active
        if(weatherConfig.useNewWeatherdesign()) {
            // With the new design the page root must be a RelativeLayout. Its first child gets the
            // fully rounded shape and the headline gets the top-rounded one.
            RelativeLayout r_layout = (RelativeLayout) view;
            setViewBackground(r_layout.getChildAt(0), 0);
            setViewBackground(headline, 1);
        }

        if(count > 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            // Tracking starts at yesterday's day of month, so the first shown row dated any other
            // day emits a headline. Only the day of month is compared, not the month or year.
            int check_day = cal.get(Calendar.DAY_OF_MONTH);
            boolean first_date = true;
            // Once true it stays true, so rows after the first current-hour match are shown even
            // when their hour is earlier, for example the next day's 00.
            boolean display_data = false;

            // Parsing of data-list
            for (int i = 0; i < count; i++) {
                JSONObject sailing_object = JsonParser.getJSONObject(data, i);
                String utc = JsonParser.getString(sailing_object, "dtl");
                Integer wind_speed = JsonParser.getInt(sailing_object, "ws");
                Integer wind_gust = JsonParser.getInt(sailing_object, "wg");
                Integer wind_dir = JsonParser.getInt(sailing_object, "wd");
                SimpleDateFormat data_parser;

                TimeZone tz = TimeZone.getDefault();
                // The offset is quoted, so it is matched as literal text and not applied: the time
                // is read in the device's default zone, and a string with the other offset fails
                // to parse. The choice depends on whether daylight time is in effect now, not at
                // the row's own date.
                if (tz.inDaylightTime(new Date())) {
                    data_parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+02:00'", Locale.GERMANY);
                } else {
                    data_parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+01:00'", Locale.GERMANY);
                }
                Date utc_date = null;
                try {
                    utc_date = data_parser.parse(utc);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A row that failed to parse is skipped entirely and cannot switch display_data
                // on.
                if (utc_date != null) {
                    String s_hour = (String) DateFormat.format("HH", utc_date);
                    int hour = Integer.parseInt(s_hour);

                    if (act_hour == hour) {
                        display_data = true;
                    }
                    if (display_data) {
                        String s_month = (String) DateFormat.format("MM", utc_date);
                        String s_day = (String) DateFormat.format("d", utc_date);
                        int day = Integer.parseInt(s_day);
                        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        if(day == check_day) {
                            // Hour "14" becomes the label "14:00".
                            s_hour += ":00";

                            View pl = inflater.inflate(R.layout.pl_sailing_dataline, null);

                            // Set rounded corners if weather new design is active (last line)
                            if(weatherConfig.useNewWeatherdesign() ) {
                                // The last element of the whole array gets the rounded bottom. The
                                // 23 o'clock row gets 70 px of bottom padding instead of 10.
                                if(i == count - 1) setViewBackground(pl, 3);
                                else setViewBackground(pl, 2);

                                if (hour == 23) pl.setPadding(50, 10, 50, 70);
                                else pl.setPadding(50, 10, 50, 10);
                            }

                            TextView label = pl.findViewById(R.id.weather_sailing_time);
                            TextView w_speed = pl.findViewById(R.id.weather_sailing_wind);
                            TextView wg_speed = pl.findViewById(R.id.weather_sailing_gust);
                            ImageView needle = pl.findViewById(R.id.weather_sailing_needle);

                            label.setText(s_hour);
                            if(wind_speed != null) {
                                w_speed.setText(wind_speed + " kn");
                            }
                            if(wind_gust != null) {
                                wg_speed.setText(wind_gust + " kn");
                            }
                            if(wind_dir != null) {
                                // setRotation takes degrees clockwise, so a direction of 90 turns
                                // the needle a quarter turn.
                                needle.setRotation(wind_dir);
                            }
                            pl_sailing_data.addView(pl);
                        }
                        else {
                            View pl = inflater.inflate(R.layout.pl_sailing_headline, null);
                            // Day 5 in month 06 yields the headline "5.06": the day has no
                            // padding, while the month keeps its leading zero.
                            s_day += ".";
                            s_day += s_month;

                            TextView label = pl.findViewById(R.id.weather_sailing_inter_headline);
                            label.setText(s_day);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // Set background if weather new design is active (headlines after the first get a top margin)
                            if(weatherConfig.useNewWeatherdesign() ) {
                                // The first headline sits flush, and each later one gets a 5 px
                                // top margin, since setMargins takes pixels.
                                if(first_date) {
                                    first_date = false;
                                }
                                else {
                                    params.setMargins(0, 5, 0, 0);
                                }
                                setViewBackground(pl, 2);
                            }
                            pl_sailing_data.addView(pl, params);
                            // Later rows on this day are drawn as time lines under the new
                            // headline.
                            check_day = day;
                        }
                    }
                }
            }
        }
    }

    /**
     * Styles v by mode: 0 is fully rounded, 1 is top-rounded, 3 is bottom-rounded and any other
     * value is a plain color. A null view is ignored. Modes 0, 1 and 3 cast the background to
     * GradientDrawable, so those drawables must inflate to that type.
     */
    private void setViewBackground(View v, int mode) {
        String colorString = "#FF009ADC";

        if(v != null) {
            switch (mode) {
                case 0:
                    // Rounded whole with color if night
                    v.setBackground(ResourcesCompat.getDrawable(v.getContext().getResources(),R.drawable.weather_rounded_corners, null));
                    if(night) ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                    else ((GradientDrawable) v.getBackground()).setColor(Color.parseColor(colorString));
                    break;
                case 1:
                    // Rounded top with color if night
                    v.setBackground(ResourcesCompat.getDrawable(v.getContext().getResources(),R.drawable.weather_rounded_corners_top, null));
                    if(night) ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                    else ((GradientDrawable) v.getBackground()).setColor(Color.parseColor(colorString));
                    break;
                // Although it is listed before case 3, Java still sends 3 to its own case, so this
                // branch handles 2 and every unlisted mode.
                default:
                    // Plain background color
                    if(night) v.setBackgroundColor(Color.parseColor("#FF0C2533"));
                    else v.setBackgroundColor(Color.parseColor(colorString));
                    break;
                case 3:
                    // Rounded bottom with color if night
                    v.setBackground(ResourcesCompat.getDrawable(v.getContext().getResources(),R.drawable.weather_rounded_corners_bottom, null));
                    if(night) ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        // One page per sailing station config.
        return weatherConfig.get_sailing_cfg().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.weather_sailing_page, null);

        // Cached data is rendered at once. Otherwise the page is added empty while the task runs.
        if(sailing_data.get(position) != null) {
            render_view(sailing_data.get(position), layout, position);
        }
        else {
            String url = ((WeatherSailingCfg) weatherConfig.get_sailing_cfg().get(position)).data_url;
            // String.replace swaps every "%s" in data_url for the station code.
            url = url.replace("%s", ((WeatherSailingCfg) weatherConfig.get_sailing_cfg().get(position)).station_code);
            // The thread pool lets several pages fetch at once instead of queuing on AsyncTask's
            // default serial executor.
            new WeatherSailingDataTask(this, layout, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }

        container.addView(layout);
        // The page view itself is the key object: isViewFromObject checks it by identity and
        // destroyItem casts it back to a View.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed. The cached array at this position stays, so recreating the
        // page sends no new request.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
