/*
 * Renders a weather warning cell in a RecyclerView list from a ListWeatherWarningWidget whose data
 * may arrive after binding. setCurrentItem looks up the views, hides the cell, then either renders
 * at once when the widget reports dataReady() or hands this holder to the widget through
 * setRmViewholder. on_data_received_after_display fills the region text, a severity icon and one
 * icon per warning entry, wires a click that opens ActivityWeatherwarning, and shows the cell only
 * when there is at least one entry. The lifecycle and translate hooks of RMRVViewHolder do nothing
 * here.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityWeatherwarning;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeatherWarningWidget;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

public class WeatherWarningViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    TextView weatherwarning_area;
    TextView weatherwarning_headline;
    TextView weatherwarning_details_txt;
    TextView weatherwarning_region;
    ImageView weatherwarning_lvl;
    RelativeLayout weatherwarning_wrapper;
    public View convertView;
    /**
     * The view's context is cast to RMActivity, so the row must be inflated with an RMActivity
     * context or the constructor throws ClassCastException.
     */
    private final RMActivity activity;
    private int design = 0;
    RelativeLayout weatherwarning_lvl_wrapper;
    RelativeLayout weatherwarning_main_wrapper;
    LinearLayout weatherwarning_iconsholder;

    public WeatherWarningViewHolder(View temp_convertView, int design) {
        super(temp_convertView);
        this.convertView = temp_convertView;
        this.design =  design;
        activity = (RMActivity) temp_convertView.getContext();
    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_reload() {

    }

    @Override
    public void translate(boolean dayTime) {

    }

    @Override
    public void setCurrentItem(int index, ListObject listObject) {
        // The view fields are looked up on each bind, not in the constructor, so setCurrentItem
        // must run before on_data_received_after_display, which reads them.
        weatherwarning_area = convertView.findViewById(R.id.warning_area_wide);
        weatherwarning_headline = convertView.findViewById(R.id.weatherwarning_headline);
        weatherwarning_details_txt = convertView.findViewById(R.id.weatherwarning_details_txt);
        weatherwarning_lvl = convertView.findViewById(R.id.weatherwarning_lvl);
        weatherwarning_wrapper = convertView.findViewById(R.id.weatherwarning_wrapper);
        weatherwarning_region = convertView.findViewById(R.id.weatherwarning_region);
        weatherwarning_iconsholder = convertView.findViewById(R.id.weatherwarning_iconsholder);
        weatherwarning_main_wrapper =  convertView.findViewById(R.id.weatherwarning_main_wrapper);
        weatherwarning_lvl_wrapper =  convertView.findViewById(R.id.weatherwarning_lvl_wrapper);
        hide_views();//zuerst. ausblenden. Nicht das hier noch blabla vom vorigen angezeigt wird.

        // The list item must be a ListWeatherWarningWidget; any other ListObject throws
        // ClassCastException here.
        ListWeatherWarningWidget cls_wwwidget = (ListWeatherWarningWidget) listObject;
        // When data is not ready yet, the cell stays hidden from the call above until
        // on_data_received_after_display runs with the loaded widget.
        if (cls_wwwidget.dataReady()){
            on_data_received_after_display(cls_wwwidget);
        }else{
            cls_wwwidget.setRmViewholder(this);
        }
    }

    @Override
    public void on_data_received_after_display(DeferredData deferredData) {
        // The "data" array holds one integer per warning; if it is absent the method returns and
        // the cell keeps whatever visibility it already had.
        JSONArray weather_warning_warning_details = JsonParser.getJSONArray(deferredData.getData(),"data");
        ListWeatherWarningWidget weather_warning_fin = (ListWeatherWarningWidget) deferredData;
        if (weather_warning_warning_details==null) return;
        int len = weather_warning_warning_details.length();
        if (len>0) {
            String region = weather_warning_fin.get_region();//man nimmt die liste bzw andere parameter um symbole einzblenden
            weatherwarning_region.setText(region);
            // Icons are cleared before adding so a rebind or repeated delivery does not stack
            // icons from earlier data.
            weatherwarning_iconsholder.removeAllViews();

            weatherwarning_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, ActivityWeatherwarning.class);
                    Bundle extras = new Bundle();
                    // The detail data is passed as a JSON string under the key "detail_data"
                    // because a Bundle cannot carry a JSONObject.
                    extras.putString("detail_data",weather_warning_fin.get_detail_data().toString());
                    i.putExtras(extras);
                    activity.startActivity(i);
                }
            });

            // A maximum severity of zero or below skips the level icon, leaving the ImageView with
            // its previous drawable.
            int severity_int = weather_warning_fin.get_severity_state_max();
            if (severity_int>0){
                // severity_icon_mapping turns the severity value into a drawable resource id.
                int likert_icon_internal = (Integer) ListWeatherWarningWidget.severity_icon_mapping.get(severity_int);
                Drawable lh_right = activity.getResources().getDrawable(likert_icon_internal);
                weatherwarning_lvl.setImageDrawable(lh_right);
            }

            for (int i=0;i<len;i++) {
                Integer warning_app_ref = null;
                try {
                    // Each array entry is used directly as a drawable resource id, not as a
                    // warning code to look up.
                    warning_app_ref = weather_warning_warning_details.getInt(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-integer entry ends rendering early, so show_views is not reached and
                    // icons added so far stay in a hidden cell.
                    return;
                }
                ImageView pic_warning = (ImageView) LayoutInflater.from(convertView.getContext()).inflate(R.layout.pl_weatherwarning_warningimage, null);
                Drawable new_warning_typ = activity.getResources().getDrawable(warning_app_ref);
                if (new_warning_typ!=null){
                    pic_warning.setImageDrawable(new_warning_typ);
                    weatherwarning_iconsholder.addView(pic_warning);
                }
            }
            // The cell becomes visible only after every icon was added, never for an empty list.
            show_views();//aber erst wenn wir ueberhaupt daten haben die wir anzeigen duerfen
        }else{
            hide_views();//wenn keine Warnungen vorhanden sind, blenden wir alles aus.
        }
    }

    private void show_views() {
        Utils.showRecyclerViewCell(weatherwarning_wrapper);
    }

    private void hide_views() {
        Utils.hideRecyclerViewCell(weatherwarning_wrapper);
    }
}
