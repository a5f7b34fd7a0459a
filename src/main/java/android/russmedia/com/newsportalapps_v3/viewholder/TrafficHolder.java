/*
 * Binds a traffic list item to a row. The constructor looks up the row's views once, and each
 * setCurrentItem call colors the severity bar, picks traffic and country icons from
 * ListTrafficItem's static lookup tables, and fills or hides the text fields. Resources are read
 * through the hosting RMActivity, so the row's context must be one. The deferred-data, reload,
 * attach, detach and translate callbacks do nothing here.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.Typeface;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTrafficItem;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class TrafficHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    /**
     * Last bound adapter position; it is overwritten on every bind and can be read from outside.
     */
    public int position;
    private final RMActivity activity;
    private RelativeLayout traffic_severity_color;
    private ImageView traffic_icon;
    private TextView traffic_road;
    private ImageView traffic_country;
    private TextView traffic_title;
    private TextView traffic_from_to;
    private TextView traffic_length;
    private TextView traffic_delay;

    public TrafficHolder(View v) {
        super(v);

        // The cast throws ClassCastException if the view was inflated with a context that is not
        // an RMActivity.
        this.activity = (RMActivity) v.getContext();

        this.traffic_severity_color = v.findViewById(R.id.traffic_severity_color);
        this.traffic_icon           = v.findViewById(R.id.traffic_icon);
        this.traffic_road           = v.findViewById(R.id.traffic_road);
        this.traffic_country        = v.findViewById(R.id.traffic_country);
        this.traffic_title          = v.findViewById(R.id.traffic_title);
        this.traffic_from_to        = v.findViewById(R.id.traffic_from_to);
        this.traffic_length         = v.findViewById(R.id.traffic_length);
        this.traffic_delay          = v.findViewById(R.id.traffic_delay);
    }

    @Override
    public void setCurrentItem(int position, ListObject object) {
        this.position = position;

        ListTrafficItem traffic = (ListTrafficItem) object;

        // getSeverityColor supplies a color resource id, not a color value, so it is resolved
        // through the activity's resources.
        this.traffic_severity_color.setBackgroundColor(activity.getResources().getColor(traffic.getSeverityColor()));

        this.setTrafficIcon(this.traffic_icon,traffic);
        this.setCountryIcon(this.traffic_country,traffic);
        // Each optional field is hidden when empty, so the row collapses instead of showing blank
        // space; the from/to line is not handled this way and is always set.
        this.setTextOrHide(this.traffic_road,traffic.getRoad());
        this.setTextOrHide(this.traffic_title,traffic.getTitle());
        this.setDetailText(this.traffic_from_to, traffic.getFrom(), traffic.getTo());
        this.setTextOrHide(this.traffic_length,traffic.getLength());
        this.setTextOrHide(this.traffic_delay,traffic.getDelay());
    }

    @Override
    public void on_data_received_after_display(DeferredData decoded_data) {

    }

    @Override
    public void on_reload() {

    }

    private void setTrafficIcon(ImageView trafficIcon, ListTrafficItem traffic) {
        // Keys missing from icon_mapping fall back to the default traffic drawable, so a drawable
        // is always set.
        Integer icon_id = ListTrafficItem.icon_mapping.get(traffic.getIcon());

        if (icon_id == null) {
            icon_id = R.drawable.traffic_traffic_1;
        }

        trafficIcon.setImageDrawable(this.activity.getResources().getDrawable(icon_id));
    }

    private void setCountryIcon(ImageView country_icon, ListTrafficItem traffic) {
        Integer country = ListTrafficItem.country_mapping.get(traffic.getCountry());

        // With no mapping, the ImageView keeps whatever drawable it already had.
        if (country == null) {
            return;
        }

        country_icon.setImageDrawable(this.activity.getResources().getDrawable(country));
    }

    private void setTextOrHide(TextView textView, String content) {
        // Null and "" both count as empty.
        if (content == null || content.equals("")) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setText(content);
        // Visibility is restored explicitly because a recycled holder may have hidden this view
        // for an earlier item.
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds "from, space, delimiter, space, to", with the delimiter taken from the
     * traffic_detail_delimiter resource; for example "Wien" and "Graz" become "Wien <delimiter>
     * Graz", with only the two place names in bold.
     */
    private void setDetailText(TextView textView, String from, String to) {
        SpannableString dash = new SpannableString(this.activity.getString(R.string.traffic_detail_delimiter));
        SpannableString spanFrom = this.boldenForTextView(from);
        SpannableString spanTo = this.boldenForTextView(to);

        SpannableStringBuilder spannableStringBuilder =  new SpannableStringBuilder();
        spannableStringBuilder.append(spanFrom);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(dash);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(spanTo);

        textView.setText(spannableStringBuilder);
    }

    private SpannableString boldenForTextView(String toBolden) {
        int strlen = toBolden.length();
        SpannableString span = new SpannableString(toBolden);

        // EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text inserted right at the span's
        // edges, such as the spaces that setDetailText appends next to it.
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, strlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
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
