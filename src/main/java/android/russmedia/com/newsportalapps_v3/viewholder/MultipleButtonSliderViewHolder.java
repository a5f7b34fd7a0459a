/*
 * Builds a horizontal row of coloured buttons from a MultipleButtonSlider. setCurrentItem calls
 * render_slider, which clears the scroller, shows or hides the headline and inflates one button
 * per entry in the slider's JSON button array. process_button fills each button from its JSON
 * object: title and text colour, an icon decoded from base64 into a bitmap, and a background fill
 * colour. It also adds a click listener that navigates to the button's URL with the stored design.
 * The sliders map records the container returned for each position.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MultipleButtonSlider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleButtonSliderViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder{

    private View view;
    private final RMActivity activity;
    /**
     * Keyed by adapter position. An entry is added only the first time a position is bound.
     */
    private HashMap<Integer, RelativeLayout> sliders;
    private LayoutInflater inflater;

    private int design = 0;

    public MultipleButtonSliderViewHolder(View view, int design) {
        super(view);

        this.view = view;
        this.design = design;
        this.activity = (RMActivity) view.getContext();

        this.inflater = LayoutInflater.from(this.view.getContext());

        this.sliders = new HashMap<>(0);
    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void translate(boolean transate_button) {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void setCurrentItem(int position, ListObject lo) {

        RelativeLayout container;
        // Both branches rebuild the slider, so a known position is still re-rendered on every
        // bind; the only difference is the map update.
        if (this.sliders.containsKey(position)) {
            container = render_slider((MultipleButtonSlider)lo);
        }
        else {
            // render slider
            container = render_slider((MultipleButtonSlider)lo);

            this.sliders.put(position, container);
        }


    }

    public RelativeLayout render_slider(MultipleButtonSlider slider){

        LinearLayout scroller = view.findViewById(R.id.pl_buttonslider_scroller);
        scroller.removeAllViews();

        TextView headline = view.findViewById(R.id.buttonslider_headline);
        String title = slider.get_title();
        // An empty title hides the headline with GONE, so it takes no space in the layout.
        if (!title.equals("")) {
            headline.setText(title);
            headline.setVisibility(View.VISIBLE);
        }
        else
            headline.setVisibility(View.GONE);

        int buttons = slider.get_buttons().length();

        for (int i = 0; i<buttons; i++) {

            View convertView = inflater.inflate(R.layout.aufmacher_buttonslider_button, null);
            LinearLayout button = convertView.findViewById(R.id.slider_button);

            // add button to the slider
            scroller.addView(convertView);

            process_button(button, i, slider);
        }

        // Returns the container found inside this holder's own view.
        return view.findViewById(R.id.buttonslider_multiple_holder);
    }

    private void process_button(LinearLayout button, int count, MultipleButtonSlider slider) {
        try {
            // Each button object needs the string keys title, url, icon, color and fontColor.
            // getString throws a JSONException on a missing key; it is caught below and only
            // printed, so the button keeps whatever was set before the failure.
            JSONObject json_button = slider.get_buttons().getJSONObject(count);

            // get content from json object
            String buttonTitle = json_button.getString("title");
            String buttonURL = json_button.getString("url");
            String buttonIcon = json_button.getString("icon");
            String buttonColor = json_button.getString("color");
            String buttonFontColor = json_button.getString("fontColor");

            // set title
            TextView buttonText = button.findViewById(R.id.slider_text);
            buttonText.setText(buttonTitle);
            // Color.parseColor takes colour strings such as "#RRGGBB" or "#AARRGGBB".
            buttonText.setTextColor( Color.parseColor(buttonFontColor));

            // set icon image
            ImageView buttonImage = button.findViewById(R.id.slider_image);

            // skip the data-URI prefix in front of the base64 payload
            String base64 = buttonIcon.substring(22, buttonIcon.length());

            byte[] decodedByte = Base64.decodeBase64(base64.getBytes());
            buttonImage.setImageBitmap(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));

            // The inflated button background must be a LayerDrawable with a GradientDrawable layer
            // whose id is rounded_button. Only that layer's fill colour is replaced.
            LayerDrawable buttonBackground = (LayerDrawable) button.getBackground();
            GradientDrawable buttonDrawable = (GradientDrawable)buttonBackground.findDrawableByLayerId(R.id.rounded_button);
            buttonDrawable.setColor(Color.parseColor(buttonColor));



            // set click listener
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.navigateTo(buttonURL, null, null, design);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
