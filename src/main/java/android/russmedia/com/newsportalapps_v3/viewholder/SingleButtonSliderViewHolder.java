/*
 * Binds a slider item that shows one configurable button. The first entry of the item's button
 * array supplies the title, text colour, fill colour and target URL, and a tap navigates to that
 * URL with the holder's design. Each configured button is remembered in a map keyed by the id
 * passed to setCurrentItem.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListSingleButtonSlider;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleButtonSliderViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    private View view;
    private final RMActivity activity;
    /**
     * Buttons already configured, keyed by the _id given to setCurrentItem.
     */
    private HashMap<Integer, Button> buttons;
    /**
     * Design value handed to navigateTo on tap.
     */
    private int design = 0;

    public SingleButtonSliderViewHolder(View _view, int _design) {
        super(_view);
        view = _view;
        design = _design;
        // The view's context must be an RMActivity, else this cast fails.
        activity = (RMActivity) view.getContext();
        buttons = new HashMap<>(0);
    }

    @Override
    public void setCurrentItem(int _id, ListObject _rmo) {

        // An id seen before finds its button in the map and is not configured again.
        if (buttons.containsKey(_id)){
            Button old_button = buttons.get(_id);

            Button new_button = view.findViewById(R.id.slider_single_button);
        }else{
            try {
                Button new_button = view.findViewById(R.id.slider_single_button);
                // This local array shadows the buttons field, which is why the map is reached
                // through this.buttons below.
                JSONArray buttons = ( (ListSingleButtonSlider) _rmo ).get_buttons();
                // Only the first button entry is used; getString throws JSONException when any of
                // the four keys is missing, which lands in the catch and leaves the id out of the
                // map, so a later bind tries again.
                JSONObject obj = buttons.getJSONObject(0);
                final String title = obj.getString("title");
                final String url = obj.getString("url");
                final String color = obj.getString("color");
                final String textColor = obj.getString("fontColor");

                new_button.setText( title );
                new_button.setTextColor(Color.parseColor( textColor ));
                LayerDrawable backColor = (LayerDrawable) new_button.getBackground();
                // The button background must be a LayerDrawable with a GradientDrawable layer
                // rounded_button; only that layer is recoloured, and the other layers stay as they
                // are.
                GradientDrawable gd_actual =  (GradientDrawable) backColor.findDrawableByLayerId(R.id.rounded_button);
                gd_actual.setColor(Color.parseColor(color));

                new_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.navigateTo(url,
                                null, null, design);
                    }
                }); // set listener and store the button in the holder's button map
                this.buttons.put(_id, new_button);
            }catch (JSONException e){
                e.printStackTrace();
            }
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

    @Override
    public void translate(boolean _translate_on) {

    }
}
