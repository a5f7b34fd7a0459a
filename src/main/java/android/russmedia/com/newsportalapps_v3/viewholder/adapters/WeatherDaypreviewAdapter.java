/*
 * Supplies the daily weather tiles of the weather screen from a list of per-day JSON objects. In
 * the new design the last two days get no tile of their own: the first tile is "Heute", the last
 * visible tile is "Vorschau" with three compact day icons, and the tiles in between show the
 * weekday, max/min temperature and detail pictograms from a parallel detail list. In the old
 * design each day gets a tile with a downloaded icon, the weekday and a max/min block.
 * setViewBackground picks the rounded shape and fill colour by tile role and by
 * WeatherFragment.isNight(), and every tile click goes to WeatherFragment.show_view.
 */
package android.russmedia.com.newsportalapps_v3.viewholder.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.fragments.WeatherFragment;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherDaypreviewAdapter extends RecyclerView.Adapter<WeatherDaypreviewAdapter.MyViewHolder> {
    /**
     * Per-day objects read by key: "dayofweek", "weather_state", "tempmax" and "tempmin".
     */
    private ArrayList<JSONObject> mDayDat;
    /**
     * Detail data indexed like mDayDat; in the new design it needs entries at least up to index
     * mDayDat.size() - 3.
     */
    private ArrayList<JSONObject> mDayDetailData;
    private boolean mUseNewWeatherDesign;
    private WeatherFragment mWeatherFragment;
    /**
     * Shared by all bindings and replaced each time a holder is created, so it holds the
     * WeatherConfig for the most recently inflated tile's context.
     */
    private WeatherConfig mWeatherConfig;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View dayView;

        public MyViewHolder(View dayView) {
            super(dayView);
            this.dayView = dayView;
            mWeatherConfig = new WeatherConfig(dayView.getContext());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as view type means a holder is only reused for the same position, so each
     * tile keeps its own view.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public WeatherDaypreviewAdapter(ArrayList<JSONObject> dayDat, ArrayList<JSONObject> dailyWeatherDetailData,
                                    WeatherFragment weatherParent, boolean useNewWeatherDesign) {
        mDayDat = dayDat;
        mDayDetailData = dailyWeatherDetailData;
        mWeatherFragment  = weatherParent;
        mUseNewWeatherDesign = useNewWeatherDesign;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        if (mUseNewWeatherDesign) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pl_weather_day_detail_tile, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pl_weather_day_tile, parent, false);
        }
        MyViewHolder myViewHolder = new MyViewHolder(v);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        JSONObject currentDayObject = mDayDat.get(position);

        String dayofweek = JsonParser.getString(currentDayObject,"dayofweek");
        String weather_state = JsonParser.getString(currentDayObject,"weather_state");
        Integer tempmax = JsonParser.getInt(currentDayObject,"tempmax");
        Integer tempmin = JsonParser.getInt(currentDayObject,"tempmin");

        // A day missing any of the four fields leaves the tile unbound.
        if (dayofweek == null || weather_state == null || tempmax == null || tempmin == null) return;

        if (mUseNewWeatherDesign) {
            // Always true for positions that can be bound, since getItemCount is size - 2 in this
            // design.
            if (position < mDayDat.size() - 2) {
                TextView dayName = holder.dayView.findViewById(R.id.weather_detail_headline);
                // The preview tile has no single day, so max/min temperature is set for every
                // other tile only.
                if (position != mDayDat.size() - 3) {
                    TextView maxTemp = holder.dayView.findViewById(R.id.weather_detail_max);
                    TextView minTemp = holder.dayView.findViewById(R.id.weather_detail_min);
                    maxTemp.setText("Max. " + tempmax + " °C");
                    minTemp.setText("Min. " + tempmin + " °C");
                }
                // The preview tile reads this entry too, so the detail list needs an entry at that
                // index even though its pictograms are not used there.
                JSONObject dayDetailData = mDayDetailData.get(position);

                LinearLayout pl_symbols_holder = (LinearLayout) holder.dayView.findViewById(R.id.weather_detail_pl_symbols);
                // Cleared first so a rebind does not append a second row of pictograms.
                pl_symbols_holder.removeAllViews();


                if (position == 0) {
                    // The background is always requested with daytime true, so role 1 takes the
                    // top-rounded lighter branch.
                    setViewBackground(holder.dayView, 1, true);
                    dayName.setText("Heute");
                    Utils.add_day_detail_pictos(pl_symbols_holder, dayDetailData, mUseNewWeatherDesign, mWeatherConfig);
                } else if (position == mDayDat.size() - 3) {
                    setViewBackground(holder.dayView, 3, true);
                    dayName.setText("Vorschau");
                    JSONArray forecastDays = new JSONArray();
                    for (int j = position; j < mDayDat.size(); j++) {
                        forecastDays.put(mDayDat.get(j));
                    }
                    add_preview_detail_pictos(pl_symbols_holder, forecastDays);
                } else {
                    // Role 2 hits the default case of setViewBackground, giving a flat fill with
                    // no rounding between the top and bottom tiles.
                    setViewBackground(holder.dayView, 2, true);
                    dayName.setText(dayofweek);
                    Utils.add_day_detail_pictos(pl_symbols_holder, dayDetailData, mUseNewWeatherDesign, mWeatherConfig);
                }
                TextView dayDescription = (TextView) holder.dayView.findViewById(R.id.weather_detail_text);
                dayDescription.setVisibility(View.GONE);
                // The tile id is set to 0 before the click listener, so show_view sees the same id
                // for every day tile.
                holder.dayView.setId(0);
                holder.dayView.setOnClickListener(mWeatherFragment::show_view);
            }
        } else {
            ImageView weatherImg = (ImageView) holder.dayView.findViewById(R.id.weather_day_icon);
            // The old design loads the icon through Utils from weather_state instead of using the
            // local WeatherConfig drawables.
            Utils.download_weather_icon(weather_state, weatherImg);

            View prevTempView = LayoutInflater.from(weatherImg.getContext()).inflate(R.layout.pl_weather_extremes, null);

            ((TextView) prevTempView.findViewById(R.id.weather_extreme_max_text)).setText(tempmax + "°");
            ((TextView) prevTempView.findViewById(R.id.weather_extreme_min_text)).setText(tempmin + "°");

            ((TextView) holder.dayView.findViewById(R.id.weather_day_name)).setText(dayofweek);
            ((RelativeLayout) holder.dayView.findViewById(R.id.weather_day_pl_extremes)).addView(prevTempView);
            holder.dayView.setId(0);
            holder.dayView.setOnClickListener(mWeatherFragment::show_view);
        }
    }

    /**
     * topButtomMiddle selects the shape: 0 fully rounded, 1 rounded on top, 3 rounded at the
     * bottom, anything else a plain colour; within each, isNight() chooses the fill.
     */
    private void setViewBackground(View dayItemView, int topButtomMiddle, boolean daytime) {
        switch (topButtomMiddle) {
            case 0:
                // Ganz rund
                dayItemView.setBackground(ResourcesCompat.getDrawable(dayItemView.getContext().getResources(), R.drawable.weather_rounded_corners, null));
                if (mWeatherFragment.isNight()) {
                    ((GradientDrawable) dayItemView.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                } else {
                    ((GradientDrawable) dayItemView.getBackground()).setColor(Color.parseColor("#FF009ADC"));
                }
                break;
            case 3:
                //Preview Tag
                // Unten rund
                dayItemView.setBackground(ResourcesCompat.getDrawable(dayItemView.getContext().getResources(), R.drawable.weather_rounded_corners_bottom, null));
                // In daytime the bottom-rounded drawable keeps its own colour, since only the
                // night branch recolours it.
                if (mWeatherFragment.isNight()) {
                    ((GradientDrawable) dayItemView.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                }
                break;
            case 1:
                if (daytime) {
                    // Oben rund, heller Tag
                    // heute


                    dayItemView.setBackground(ResourcesCompat.getDrawable(dayItemView.getContext().getResources(), R.drawable.weather_rounded_corners_top, null));
                    if (mWeatherFragment.isNight()) {
                        ((GradientDrawable) dayItemView.getBackground()).setColor(Color.parseColor("#FF103244"));
                    } else {
                        ((GradientDrawable) dayItemView.getBackground()).setColor(Color.parseColor("#FF00AAF5"));
                    }


                } else {
                    // Oben rund, dunkler Tag
                    // heute
                    dayItemView.setBackground(ResourcesCompat.getDrawable(dayItemView.getContext().getResources(), R.drawable.weather_rounded_corners_top, null));
                    if (mWeatherFragment.isNight()) {
                        ((GradientDrawable) dayItemView.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                    } else {
                        ((GradientDrawable) dayItemView.getBackground()).setColor(Color.parseColor("#FF009ADC"));
                    }
                }

                break;
            default:
                // Nicht rund
                if (mWeatherFragment.isNight()) {
                    dayItemView.setBackgroundColor(Color.parseColor("#FF0C2533"));
                } else {
                    dayItemView.setBackgroundColor(Color.parseColor("#FF009ADC"));
                }
                break;
        }
    }

    /*
     * Fügt alle Icons für die Vorschau in Day Details ein
     * */
    private void add_preview_detail_pictos(LinearLayout pl_symbols_holder, JSONArray real_data) {
        // Always builds exactly three pictos from indices 0 to 2 of real_data, which the caller
        // fills with the last three days.
        for (int index = 0; index <= 2; index++) {
            View pl_weather_day_detail_picto = LayoutInflater.from(pl_symbols_holder.getContext()).
                    inflate(R.layout.pl_weather_day_detail_picto, null);
            ImageView pic = (ImageView) pl_weather_day_detail_picto.findViewById(R.id.day_detail_picto_pic);
            TextView day = (TextView) pl_weather_day_detail_picto.findViewById(R.id.day_detail_picto_day);
            TextView temp = (TextView) pl_weather_day_detail_picto.findViewById(R.id.day_detail_picto_temp);
            JSONObject new_symbol = JsonParser.getJSONObject(real_data,index);
            String dayofweek = JsonParser.getString(new_symbol, "dayofweek");
            if (dayofweek != null) {
                // The weekday is shortened to its first two characters, e.g. "Montag" becomes
                // "Mo".
                dayofweek = dayofweek.substring(0, 2);
            }
            String weather_state = JsonParser.getString(new_symbol, "weather_state");
            if (weather_state != null) {
                weather_state = weather_state.toLowerCase();
                // State names are lower-cased before lookup so the WeatherConfig key matches
                // regardless of the feed's casing.
                int icon_resid = mWeatherConfig.get_weather_icon(weather_state);
                pic.setImageDrawable(ResourcesCompat.getDrawable(pic.getContext().getResources(), icon_resid, null));
            }
            Integer tempmax = JsonParser.getInt(new_symbol,"tempmax");
            Integer tempmin = JsonParser.getInt(new_symbol,"tempmin");
            day.setText(dayofweek);
            if (tempmax !=null && tempmin!=null){
                // Temperatures are shown only when both are present, e.g. 18 and 9 give "18° /
                // 9°".
                temp.setText(tempmax + "° / " + tempmin + "°");
            }
            // Width 0 with weight 1 makes the three pictos share the row width equally.
            pl_symbols_holder.addView(pl_weather_day_detail_picto, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public int getItemCount() {
        if (mUseNewWeatherDesign) {
            // The last two days only appear inside the preview tile, so they do not count as
            // tiles.
            return mDayDat.size() - 2;
        } else {
            return mDayDat.size();
        }
    }
}
