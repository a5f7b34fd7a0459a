/*
 * List item that drives a semicircular visitor gauge. The constructor reads an optional maximum
 * from the data source text after "=". The views come in later through setImageViews,
 * setChartbeatItems and set_visitors, and all of these must be called before set_values animates
 * anything. set_values filters the incoming counts, derives a percentage, rotates the needle and
 * filling, and updates the visitor text. It remembers the last good pair so that a zero reading
 * can redraw the previous state.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ChartbeatItem extends ListObject {
    private String title;
    private String subtitle;
    private String datasource;
    private int visitors = 0;
    private int percentage;
    private ImageView chartbeat_background;
    private ImageView chartbeat_filling;
    private ImageView chartbeat_needle;
    private TextView tv_title;
    private TextView tv_visitors;
    private ProgressBar loading;
    private RelativeLayout layout;
    private boolean initialized = false;
    private int set_maxValue = 0;
    private int count = 0;
    private int minValidValue;
    private int maxValidValue;
    /**
     * Last non-zero visitor and percentage pair accepted by set_values; both stay 0 until the
     * first valid reading.
     */
    int lastPercentage = 0;
    int lastVisitors = 0;
    /**
     * Current needle angle; -90 is the 0% position, 0 is 50% and 90 is 100%.
     */
    Float current_degrees = -90f;
    private DecimalFormat formatter;


    public ChartbeatItem(String title, String subtitle, String datasource, int min_valid_value, int max_valid_value) {

        this.title = title;
        this.subtitle = subtitle;
        this.datasource = datasource;
        this.minValidValue = min_valid_value;
        this.maxValidValue = max_valid_value;
        formatter = new DecimalFormat("#,###");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Evtl. max Wert aus DataSource:
        try{
            // Takes the text between the first and second "=" as the maximum, so "...=5000" gives
            // 5000. Without "=" the index fails, and a non-number fails to parse; both cases leave
            // 0, meaning no maximum.
            this.set_maxValue = Integer.valueOf(datasource.split("=")[1]);
        } catch (Exception e){
            this.set_maxValue = 0;
        }

    }

    public void setVisible(){
        // Only the needle and filling are checked. The layout, background, texts and progress bar
        // are used directly, so setChartbeatItems and set_visitors must already have run.
        if(chartbeat_needle != null && chartbeat_filling != null){
            layout.setVisibility(View.VISIBLE);
            chartbeat_needle.setVisibility(View.VISIBLE);
            chartbeat_filling.setVisibility(View.VISIBLE);
            chartbeat_background.setVisibility(View.VISIBLE);
            tv_visitors.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Values over 100 are capped, and each percent is 1.8°. For 50%, degr is 90, so the needle
     * ends at 0° and the filling at -90°.
     */
    public void setPercentage(int percentage) {
        if(percentage > 100) percentage = 100;
        if(chartbeat_needle != null && chartbeat_filling != null){
            setVisible();
            float degr = percentage * 1.8f;
            // Set needle:
            this.animateNeedle(degr - 90f, 1000);
            // Set filling bar
            this.animateFilling(degr - 180f, 1000);
        }
    }

    /**
     * When both bounds are set (not -1), an out-of-range count is dropped without any state
     * change. With bounds 10 and 1000, 5 visitors are ignored.
     */
    public void set_values(int visitors, int percentage) {
        // Check if visitors valid
        if(this.minValidValue != -1 && this.maxValidValue != -1){
            if(this.minValidValue > visitors || visitors > this.maxValidValue)
                return;
        }
        this.visitors = visitors;
        this.percentage = percentage;
        // Invalid value:
        if((percentage == 0 || visitors == 0) && (lastVisitors != 0 && lastPercentage != 0)){
            setPercentage(lastPercentage);
            setVisitors(lastVisitors);
        }
        else if( !(percentage == 0 || visitors == 0)){
            if(this.set_maxValue != 0){
                // With a maximum of 5000 and 1250 visitors, the percentage is 25. Results above
                // 100 are capped in setPercentage.
                this.percentage = (int)(((double) visitors/ (double)this.set_maxValue) *100);
            }
            else{
                // percentage is non-zero in this branch, so this assigns it unchanged.
                this.percentage = percentage == 0 ? this.percentage : percentage;
            }

            setPercentage(this.percentage);
            setVisitors(visitors);
            // Stores the caller's percentage, not the one derived from set_maxValue, so a later
            // fallback redraws that raw value.
            lastPercentage = percentage;
            lastVisitors = visitors;
        }
    }
    public void setVisitors(int visitors){
        // Nothing is shown for 0 or before a text view is bound. Counts of 1000 or more are
        // formatted by Utils with "." as the separator.
        if(tv_visitors != null && visitors != 0){
            String vis_str =  String.valueOf(visitors);
            if (visitors >= 1000)
                vis_str = Utils.setThousandsSeperator(visitors, ".");
            tv_visitors.setText(vis_str);
        }
    }

    public String get_title() {
        return title;
    }

    public String get_subtitle() {
        return subtitle;
    }
    public void setImageViews(ImageView chartbeat_background,ImageView chartbeat_filling, ImageView chartbeat_needle ){
        this.chartbeat_background = chartbeat_background;
        this.chartbeat_filling = chartbeat_filling;
        this.chartbeat_needle = chartbeat_needle;

    }
    public void setChartbeatItems(ProgressBar progressbar, TextView tv_title, RelativeLayout visible){
        this.tv_title = tv_title;
        this.loading = progressbar;
        this.layout = visible;
    }

    /**
     * Binds the text view and shows any count that arrived before binding.
     */
    public void set_visitors(TextView chartbeat_anz) {
        this.tv_visitors = chartbeat_anz;
        setVisitors(this.visitors);
    }

    /**
     * Starts from the last recorded angle and then records the new one, so consecutive readings
     * chain smoothly.
     */
    public void animateNeedle(float end_degree, int dur){
        this.rotationAnimation(chartbeat_needle, current_degrees, end_degree, dur);
        current_degrees = end_degree;
    }
    public void animateNeedle(float angle_start, float angle_end, int dur){
        this.rotationAnimation(chartbeat_needle, angle_start, angle_end, dur);
        current_degrees = angle_end;
    }
    /**
     * The start angle is 90° behind current_degrees, and the duration is always 1000 ms whatever
     * dur is.
     */
    public void animateFilling(float end_degree, int dur){
        rotationAnimation(this.chartbeat_filling, current_degrees - 90, end_degree, 1000);
    }

    /**
     * Pivots at the view's horizontal center and bottom edge, the gauge hub. fillAfter keeps the
     * end angle once the animation finishes.
     */
    public void rotationAnimation(ImageView iv,  float degree_start, float degree_end, int duration){
        RotateAnimation rotateAnimation = new RotateAnimation(
                        degree_start, degree_end,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 1.0f);

        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        iv.startAnimation(rotateAnimation);
    }

    public String getDatasource() {
        return datasource;
    }

    @Override
    public int getListType() {
        return 19;
    }
}
