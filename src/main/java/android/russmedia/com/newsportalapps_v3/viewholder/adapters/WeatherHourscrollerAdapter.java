/*
 * Supplies hourly weather tiles to a horizontal RecyclerView from per-hour JSON objects with
 * "hour", "temperature_int", "weather_state" and "short_dayofweek". Each bind points the shared
 * hourView field at the holder's view, then fills time, icon and temperature. Hours outside the
 * sunrise–sunset window switch to the night icon variant. The new design takes icons from
 * WeatherConfig drawables and can label the first tile "Jetzt"; the old design loads icon images
 * by URL with Glide.
 */
package android.russmedia.com.newsportalapps_v3.viewholder.adapters;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class WeatherHourscrollerAdapter extends RecyclerView.Adapter<WeatherHourscrollerAdapter.MyViewHolder> {
    private ArrayList<JSONObject> mHourData;
    /**
     * Holds the view currently being bound; onBindViewHolder and download_weather_icon read views
     * and context through it, so it must be set at the start of each bind.
     */
    View hourView;
    WeatherConfig weatherConfig;
    private boolean useNewWeatherDesign;
    /**
     * Only the hour field of sunrise and sunset is used, compared against each entry's "hour".
     */
    private Date sunrise;
    private Date sunset;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position is used as view type, so a holder is only reused at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View freeMarketView) {
            super(freeMarketView);
            hourView = freeMarketView;
        }
    }

    public WeatherHourscrollerAdapter(ArrayList<JSONObject> hourData, boolean newDesign, WeatherConfig wc, Date from, Date to) {
        mHourData = hourData;
        useNewWeatherDesign = newDesign;
        weatherConfig = wc;
        sunrise = from;
        sunset = to;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pl_weather_hour_tile, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(v);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // bind into the view of this holder, not the last one created
        hourView = holder.itemView;
        JSONObject cls_data = mHourData.get(position);
        Integer hour = JsonParser.getInt(cls_data,"hour");
        Integer temperature_int = JsonParser.getInt(cls_data,"temperature_int");
        String weather_state = JsonParser.getString(cls_data,"weather_state");
        String short_dayofweek = JsonParser.getString(cls_data,"short_dayofweek");

        TextView weatherTime = (TextView) hourView.findViewById(R.id.weather_hour_text_day);
        TextView hourText = (TextView) hourView.findViewById(R.id.weather_hour_text);
        ImageView weatherImg = (ImageView) hourView.findViewById(R.id.weather_hour_img);
        TextView weatherTemp = (TextView) hourView.findViewById(R.id.weather_hour_temp);

        // An entry missing hour, state or temperature is left unbound, after the view lookups
        // above.
        if (hour == null || weather_state == null || temperature_int == null )return;
        weather_state = weather_state.toLowerCase();

        // Example: sunrise at 06:40 and sunset at 20:15 give hours 6 and 20; hour 5 or 20 gets the
        // "_m" suffix, hour 6 or 19 does not.
        if (hour < sunrise.getHours() || hour >= sunset.getHours()) {
            weather_state += "_m";
        }

        if (useNewWeatherDesign) {
            // "Jetzt" appears only on the first tile and only when its hour equals
            // Utils.get_actual_hour(); in that case the weekday text is not set.
            if (position == 0 && hour == Utils.get_actual_hour()) {
                hourText.setText("Jetzt");
            } else {
                weatherTime.setText(short_dayofweek);
                hourText.setText(hour + " Uhr");
            }
            int icon_weather_id = weatherConfig.get_weather_icon(weather_state);
            weatherImg.setImageDrawable(ResourcesCompat.getDrawable(hourView.getContext().getResources(), icon_weather_id, null));

        } else {
            download_weather_icon(weather_state, weatherImg);
            hourText.setText(hour + " Uhr");
        }

        weatherTemp.setText(temperature_int + "°");
    }

    @Override
    public int getItemCount() {
        return mHourData.size();
    }

    private void download_weather_icon(String weather_state, ImageView image) {
        // The icon URL comes from the url_weather_icon string resource with "%s" replaced by the
        // state name, including any "_m" suffix.
        String url_final = hourView.getContext().getString(R.string.url_weather_icon).replace("%s", weather_state);
        Log.v("WeatherFragment/Glide", url_final);
        Glide.with(hourView.getContext())
                .load(url_final)
                .into(image);
    }


}
