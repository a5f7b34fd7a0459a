/*
 * Builds the Android views and request URLs for the service screens and teasers: traffic,
 * emergency services and gas stations. Each builder inflates a layout with a null parent and fills
 * it from a JSON object read through JsonParser; the caller attaches the result. ServiceParams
 * carries the user's selection of service type, township, extra filter and whether to prefer the
 * township over the position. getServiceParams, getDataUrl and getServiceButtons all read it, and
 * setServiceParamsCached stores it in SharedPreferencesCache under the service type's name. The
 * ServiceType enum at the end links route names, API path segments, icons and colors.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMLatLon;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.listeners.ServiceAddressClick;
import android.russmedia.com.newsportalapps_v3.listeners.ServiceButtonOnClick;
import android.russmedia.com.newsportalapps_v3.misc.GetServiceNumber;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Util-class for ServiceTeaser Layout
 */
public class UtilsService {

    /**
     * Returns the route name for a German service slug, or null for any other input. Only "wetter"
     * maps to a different value ("weather"), which matches the url of ServiceType.WEATHER. The
     * other three map to themselves, so callers can use the result directly with
     * ServiceType.fromUrl.
     */
    public static String getServiceUrlMapping(String serviceUrl) {
        Map<String, String> m = new HashMap<>();
        m.put("wetter", "weather");
        m.put("spritpreise", "spritpreise");
        m.put("notdienste", "notdienste");
        m.put("verkehr", "verkehr");
        return m.get(serviceUrl);
    }

    /**
     * Creates an empty Space whose minimum width is in pixels, because setMinimumWidth takes raw
     * pixels. It is used to put a gap between service buttons laid out in a row.
     */
    private static Space getSpacer(Context context, int width) {
        Space space = new Space(context);
        space.setMinimumWidth(width);
        return space;
    }

    /**
     * Inflates the service-number wrapper and fills its service_numbers layout from the root's
     * "elements" array. The array and a GetServiceNumber bound to that layout are handed to
     * Utils.iterateThroughItemsAndAppendToView, which does the per-item work. The outer wrapper
     * view is returned, not the inner LinearLayout.
     */
    public static View getServiceNumbers(Context context, JSONObject jsonRoot) {
        LayoutInflater inflater = getInflater(context);
        View numbers = inflater.inflate(R.layout.pl_service_number_wrapper, null);
        LinearLayout serviceNumbersWrapper = numbers.findViewById(R.id.service_numbers);

        GetServiceNumber serviceNumberItem = new GetServiceNumber(serviceNumbersWrapper);

        JSONArray serviceNumbersList = JsonParser.getJSONArray(jsonRoot, "elements");

        Utils.iterateThroughItemsAndAppendToView(context, serviceNumbersList, serviceNumberItem);

        return numbers;
    }

    /**
     * Copies title, background color and text color from one button's JSON onto the Button.
     * Color.parseColor throws for a color string it cannot read, so a button entry needs valid
     * "color" and "fontColor" values such as "#0F3246".
     */
    private static void configureServiceButton(JSONObject jsonButton, Button serviceButton) {
        String title = JsonParser.getString(jsonButton, "title");
        String color = JsonParser.getString(jsonButton, "color");
        String fontColor = JsonParser.getString(jsonButton, "fontColor");

        serviceButton.setText(title);
        serviceButton.setBackgroundColor(Color.parseColor(color));
        serviceButton.setTextColor(Color.parseColor(fontColor));
    }

    /**
     * Returns false when the button already stands for the current selection, so no click handler
     * is attached to it. For gas stations, a button whose "fuel" equals serviceParams.getExtra()
     * is the selected one. For example, fuel "SUP" with extra "SUP" gives false. For emergencies,
     * the "township" field is compared with the selected township. Every other service type, and
     * any button without the compared field, counts as active.
     */
    private static boolean isButtonActive(JSONObject jsonServiceButton, ServiceParams serviceParams) {
        // Browse through available pumptypes and compare with "jsonServiceButton"
        if (serviceParams.getServiceType() == ServiceType.GASSTATIONS) {
            String pumptype = JsonParser.getString(jsonServiceButton, "fuel");
            if (pumptype != null) {
                if (pumptype.equals(serviceParams.getExtra())) {
                    return false;
                }
            }
        } else if (serviceParams.getServiceType() == ServiceType.EMERGENCIES) {
            String township = JsonParser.getString(jsonServiceButton, "township");
            if (township != null) {
                if (township.equals(serviceParams.getTownship())) {
                    return false;
                }
            }
        }

        return true;
    }

    private static void setInactive(Button serviceButton) {
        serviceButton.setAlpha(1.0f);
    }

    /**
     * Builds one button per entry in config.buttons, in array order, each followed by a 10-pixel
     * spacer. A missing or empty array returns the wrapper with no buttons. Buttons for the
     * current selection get no ServiceButtonOnClick. The others get a listener carrying the
     * activity, the button's JSON and the current ServiceParams.
     */
    public static View getServiceButtons(Context ctx, ActivityService activityService, JSONObject jsonRootObject, ServiceParams serviceParams) {
        LayoutInflater inflater = getInflater(ctx);
        View serviceButtonsWrapper = inflater.inflate(R.layout.pl_service_buttons, null);

        LinearLayout buttonWrapper = serviceButtonsWrapper.findViewById(R.id.buttonwrapper);

        JSONArray buttons = JsonParser.getJSONArray(JsonParser.getJSONObject(jsonRootObject, "config"), "buttons");
        int numberOfButtons = buttons == null ? 0 : buttons.length();

        if (buttons != null && numberOfButtons > 0) {
            for (int i = 0; i < numberOfButtons; i++) {
                JSONObject jsonButton = JsonParser.getJSONObject(buttons, i);
                inflater = getInflater(ctx);
                View v = inflater.inflate(R.layout.pl_service_button, null);
                Button serviceButton = v.findViewById(R.id.service_button);

                configureServiceButton(jsonButton, serviceButton);

                if (isButtonActive(jsonButton, serviceParams)) {
                    serviceButton.setOnClickListener(new ServiceButtonOnClick(activityService, jsonButton, serviceParams));
                } else {
                    // Configure button inactive...
                    setInactive(serviceButton);
                }

                buttonWrapper.addView(v);
                buttonWrapper.addView(getSpacer(ctx, 10));
            }
        }

        return serviceButtonsWrapper;
    }

    /**
     * Resolves the township to show. If the params prefer the township, their own township wins
     * even when a position is known. Otherwise a known position uses the location manager's
     * service township. With no position and no preference, the standard township from
     * RMLocationManager is kept.
     */
    public static String getTownship(RMActivity rmActivity, ServiceParams params) {
        RMLatLon latLon = rmActivity.getLocatonManager().get_lat_lon();

        // default to standard township
        String townShip = RMLocationManager.get_standard_township(rmActivity);

        // Both branches under this test are needed. With latLon null and no preference, the inner
        // test fails and the standard township set above remains.
        if (latLon == null || params.preferTownshipBeforePosition()) {
            if (params.preferTownshipBeforePosition()) {
                townShip = params.getTownship();
            }
        } else {
            townShip = rmActivity.getLocatonManager().get_service_township();
        }

        return townShip;
    }

    public static LayoutInflater getInflater(Context ctx) {
        return (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates the headline TextView and fills it from config.title. Each "%%township%%"
     * placeholder is replaced by the township after Utils.umlautize and then Utils.capitalize. A
     * title without the placeholder is shown unchanged.
     */
    public static View initHeadline(Context ctx, JSONObject jsonRootObject, String township) {
        LayoutInflater layoutInflater = getInflater(ctx);
        TextView serviceTeaserTitle = (TextView) layoutInflater.inflate(R.layout.service_headline, null);
        JSONObject jsonServiceConfig = JsonParser.getJSONObject(jsonRootObject, "config");
        String headlineStored = JsonParser.getString(jsonServiceConfig, "title");
        String formattedTitle = headlineStored.replace("%%township%%", Utils.capitalize(Utils.umlautize(township)));
        serviceTeaserTitle.setText(formattedTitle);
        return serviceTeaserTitle;
    }

    /**
     * Builds the teaser widget from config title, color and fontColor, with the icon taken from
     * the root "name". Each field is applied only when present, so missing values keep the layout
     * defaults. The background cast requires service_widget_background to have a GradientDrawable
     * background, since setColor recolors that shape in place.
     */
    public static View initWidget(Context ctx, JSONObject jsonRootObject) {
        LayoutInflater layoutInflater = getInflater(ctx);
        View serviceWidgetInstance = layoutInflater.inflate(R.layout.aufmacher_servicewidget, null);
        TextView serviceWidgetText = serviceWidgetInstance.findViewById(R.id.service_widget_text);
        ImageView serviceWidgetImage = serviceWidgetInstance.findViewById(R.id.service_widget_icon);
        RelativeLayout serviceWidgetBackground = serviceWidgetInstance.findViewById(R.id.service_widget_background);
        GradientDrawable bgShape = (GradientDrawable) serviceWidgetBackground.getBackground();

        JSONObject jsonServiceConfig = JsonParser.getJSONObject(jsonRootObject, "config");
        String serviceName = JsonParser.getString(jsonRootObject, "name");
        String titleStored = JsonParser.getString(jsonServiceConfig, "title");
        String colorStored = JsonParser.getString(jsonServiceConfig, "color");
        String colorFontStored = JsonParser.getString(jsonServiceConfig, "fontColor");
        // fromUrl compares the name case-insensitively against each ServiceType url. An unknown
        // name gives null, and the icon is then left as the layout set it.
        ServiceType serviceType = ServiceType.fromUrl(serviceName);

        if (titleStored != null) {
            serviceWidgetText.setText(processTitleLineBreaks(titleStored));
        }
        if (serviceType != null) {
            serviceWidgetImage.setImageDrawable(ResourcesCompat.getDrawable(ctx.getResources(), getServiceIcon(serviceType, null), null));
        }
        if (colorStored != null) {
            bgShape.setColor(Color.parseColor(colorStored));
        }
        if (colorFontStored != null) {
            serviceWidgetText.setTextColor(Color.parseColor(colorFontStored));
        }

        return serviceWidgetInstance;
    }

    /**
     * Turns the percent-encoded forms of a literal backslash-n ("%5Cn") and of a line feed ("%0A")
     * into real newlines, so stored titles can span lines. replaceAll takes a regex, but neither
     * pattern contains metacharacters.
     */
    private static String processTitleLineBreaks(String text) {
        return text.replaceAll("%5Cn", "\n")
                .replaceAll("%0A", "\n");
    }

    /**
     * Builds the service data URL from the versioned API base. The devApiActive preference selects
     * the base, and the service type's apiName is appended as a path segment. Location is sent as
     * lat/lon only when a position exists and the township is not preferred. Otherwise a
     * "township" parameter is sent. For example, latLon 47.5/9.7 with no preference gives
     * ".../gasstations?lat=47.5&lon=9.7&fuel=SUP" when extra is "SUP".
     */
    public static String getDataUrl(Context ctx, ServiceParams serviceParams, RMLatLon latLon) {
        String apiVersion = ctx.getString(R.string.url_api_com_services);
        Uri.Builder builder = Uri.parse(Utils.get_versioned_url(ctx, apiVersion, SharedPreferencesCache.getBoolean(ctx, "devApiActive", false)))
                .buildUpon()
                .appendPath(serviceParams.getServiceType().getApiName());

        if (latLon != null && !serviceParams.preferTownshipBeforePosition()) {
            builder.appendQueryParameter("lat", Double.toString(latLon.lat));
            builder.appendQueryParameter("lon", Double.toString(latLon.lon));
        } else if (latLon != null && serviceParams.preferTownshipBeforePosition()) {
            builder.appendQueryParameter("township", serviceParams.getTownship());
        } else {
            String township = serviceParams.getTownship();
            if (township == null) {
                township = getStandardTownship(ctx);
            }
            builder.appendQueryParameter("township", township);
        }

        // Only gas stations have an extra query parameter ("fuel"). For other types the extra
        // value is dropped even if it is set.
        String extraParam = getExtraQueryParam(serviceParams.getServiceType());
        String extra = serviceParams.getExtra();
        if (extraParam != null && extra != null) {
            builder.appendQueryParameter(extraParam, extra);
        }

        return builder.toString();
    }

    public static String getStandardTownship(Context ctx) {
        return ctx.getString(R.string.service_standard_township);
    }

    private static String getExtraQueryParam(ServiceType serviceType) {
        if (serviceType == ServiceType.GASSTATIONS) {
            return "fuel";
        }
        return null;
    }

    /**
     * Fills a service tile with one traffic report. The title and the "from"/"to" pair become the
     * name and the bold first line. Length and delay go to the two additional lines. The road gets
     * country-specific colors, and the numeric "icon" and "type2" values choose the sign and the
     * indicator color. Each field is applied only when present. The indicator and road label are
     * then always made visible, even if they received no data.
     */
    public static View getTrafficView(Context ctx, JSONObject jsonRoot) {
        LayoutInflater layoutInflater = getInflater(ctx);
        View trafficElement = layoutInflater.inflate(R.layout.pl_service_tile, null);

        View indicator = trafficElement.findViewById(R.id.service_indicator);
        TextView trafficName = trafficElement.findViewById(R.id.service_name);
        TextView trafficLine1 = trafficElement.findViewById(R.id.service_line_1);
        TextView trafficAdditionalLine1 = trafficElement.findViewById(R.id.service_additional_line_1);
        TextView trafficAdditionalLine2 = trafficElement.findViewById(R.id.service_additional_line_2);
        TextView trafficRoad = trafficElement.findViewById(R.id.service_road_name);
        ImageView trafficImage = trafficElement.findViewById(R.id.service_image);
        ImageView trafficCountryIcon = trafficElement.findViewById(R.id.service_country_icon);

        String serviceTitle = JsonParser.getString(jsonRoot, "title");
        String from = JsonParser.getString(jsonRoot, "from");
        String to = JsonParser.getString(jsonRoot, "to");

        String road = JsonParser.getString(jsonRoot, "road");
        String country = JsonParser.getString(jsonRoot, "country");
        String lengthFormatted = JsonParser.getString(jsonRoot, "lengthFormatted");
        String lengthDelayed = JsonParser.getString(jsonRoot, "delayFormatted");
        Integer trafficIcon = JsonParser.getInt(jsonRoot, "icon");
        Integer trafficType2 = JsonParser.getInt(jsonRoot, "type2");

        if (serviceTitle != null) {
            trafficName.setText(serviceTitle);
        }

        if (road != null && !road.isEmpty()) {
            // The road name is padded with a space on each side so its colored background extends
            // past the text.
            trafficRoad.setText(" " + road + " ");
        }

        if (trafficIcon != null) {
            trafficImage.setImageDrawable(ResourcesCompat.getDrawable(ctx.getResources(), getTrafficSign(trafficIcon), null));
        }

        // The country code sets the flag icon and the road label colors together. "D" gives black
        // text on yellow, and every other code, including unknown ones, gives white text on blue.
        if (country != null && !"".equals(country)) {
            trafficCountryIcon.setImageResource(getTrafficCountryIcon(country));
            trafficRoad.setTextColor(getTrafficRoadTextColor(country));
            trafficRoad.setBackgroundColor(getTrafficRoadBackgroundColor(country));
        }

        if (from != null && to != null) {
            trafficLine1.setText(Html.fromHtml("<b>" + from + "</b> bis <b>" + to + "</b>"));
        }

        if (trafficType2 != null) {
            // type2 values 1 to 3 give yellow, orange and red. Any other value gives color 0,
            // which is fully transparent.
            indicator.setBackgroundColor(getTrafficWarningColor(trafficType2));
        }

        if (lengthFormatted != null) {
            trafficAdditionalLine1.setText("Länge: " + lengthFormatted);
        }

        if (lengthDelayed != null) {
            trafficAdditionalLine2.setText(lengthDelayed);
        }

        indicator.setVisibility(View.VISIBLE);
        trafficRoad.setVisibility(View.VISIBLE);

        return trafficElement;
    }

    /**
     * Inflates the "more" tile with the activity's own inflater. The result is then filled by
     * getWidgetDetailTileSmall or getWidgetDetailTileMedium.
     */
    public static View getWidgetMoreTile(RMActivity mainActivity) {
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        return inflater.inflate(R.layout.pl_service_widget_more_tile, null);
    }

    /**
     * Fills the small detail tile only for a gas station item that has "priceFormatted". The left
     * label shows the fuel name and the right label shows the price. Every other case returns null
     * and leaves the tile untouched, so callers must check for null. Fuel codes other than "DIE"
     * and "SUP" keep the layout's left text but still make it visible.
     */
    public static View getWidgetDetailTileSmall(View serviceMoreTile, JSONObject jsonServiceItem, ServiceType serviceType) {
        String priceFormatted = JsonParser.getString(jsonServiceItem, "priceFormatted");
        String fuel = JsonParser.getString(jsonServiceItem, "fuel");
        TextView additionalLeft = serviceMoreTile.findViewById(R.id.service_additional_line_left);
        TextView additionalRight = serviceMoreTile.findViewById(R.id.service_additional_line_right);

        if (serviceType == ServiceType.GASSTATIONS && priceFormatted != null) {
            if ("DIE".equals(fuel)) {
                additionalLeft.setText("Diesel");
            } else if ("SUP".equals(fuel)) {
                additionalLeft.setText("Super");
            }
            additionalLeft.setVisibility(View.VISIBLE);
            additionalRight.setText(priceFormatted);
            additionalRight.setVisibility(View.VISIBLE);
            return serviceMoreTile;
        }

        return null;
    }

    /**
     * Fills the medium tile in place and always returns it. Name, street and city are shown for
     * any type. Phone and free text are shown only for emergencies. Fuel name and price are shown
     * only for gas stations that have "priceFormatted". The second line and the optional labels
     * become visible only when they receive a value.
     */
    public static View getWidgetDetailTileMedium(View serviceMoreTile, JSONObject jsonServiceItem, ServiceType serviceType) {
        TextView lblName = serviceMoreTile.findViewById(R.id.service_name);
        TextView lblLine1 = serviceMoreTile.findViewById(R.id.service_line_1);
        TextView lblLine2 = serviceMoreTile.findViewById(R.id.service_line_2);
        TextView lblTelephone = serviceMoreTile.findViewById(R.id.service_line_telephone);
        TextView lblAdditionalLeft = serviceMoreTile.findViewById(R.id.service_additional_line_left);
        TextView lblAdditionalRight = serviceMoreTile.findViewById(R.id.service_additional_line_right);

        String name = JsonParser.getString(jsonServiceItem, "name");
        String street = JsonParser.getString(jsonServiceItem, "street");
        String city = JsonParser.getString(jsonServiceItem, "city");
        String phone = JsonParser.getString(jsonServiceItem, "phone");
        String text = JsonParser.getString(jsonServiceItem, "text");
        String price = JsonParser.getString(jsonServiceItem, "priceFormatted");
        String fuel = JsonParser.getString(jsonServiceItem, "fuel");

        if (name != null) {
            lblName.setText(name);
        }

        if (street != null) {
            lblLine1.setText(street);
        }

        if (city != null) {
            lblLine2.setText(city);
            lblLine2.setVisibility(View.VISIBLE);
        }

        if (phone != null && serviceType == ServiceType.EMERGENCIES) {
            lblTelephone.setText(phone);
            lblTelephone.setVisibility(View.VISIBLE);
        }

        if (serviceType == ServiceType.EMERGENCIES) {
            if (text != null) {
                lblAdditionalLeft.setText(text);
                lblAdditionalLeft.setVisibility(View.VISIBLE);
            }
        } else if (serviceType == ServiceType.GASSTATIONS && price != null) {
            if ("DIE".equals(fuel)) {
                lblAdditionalLeft.setText("Diesel");
            } else if ("SUP".equals(fuel)) {
                lblAdditionalLeft.setText("Super");
            }

            lblAdditionalLeft.setVisibility(View.VISIBLE);
            lblAdditionalRight.setText(price);
            lblAdditionalRight.setVisibility(View.VISIBLE);
        }

        return serviceMoreTile;
    }

    /**
     * Builds a gas station tile. Street and zipcode/city lines become underlined and open a
     * ServiceAddressClick. The city line is shown only when both zipcode and city exist, although
     * it is made visible either way. The icon is tinted black with SRC_IN, so only the drawable's
     * shape keeps its alpha.
     */
    public static View getGasstationView(Context ctx, JSONObject jsonServiceItem) {
        LayoutInflater layoutInflater = getInflater(ctx);
        View serviceElement = layoutInflater.inflate(R.layout.pl_service_tile, null);

        TextView serviceName = serviceElement.findViewById(R.id.service_name);
        TextView serviceLine1 = serviceElement.findViewById(R.id.service_line_1);
        TextView serviceLine2 = serviceElement.findViewById(R.id.service_line_2);
        TextView serviceAdditional1 = serviceElement.findViewById(R.id.service_additional_line_1);
        TextView serviceAdditional2 = serviceElement.findViewById(R.id.service_additional_line_2);
        ImageView serviceIcon = serviceElement.findViewById(R.id.service_image);

        String name = JsonParser.getString(jsonServiceItem, "name");
        String street = JsonParser.getString(jsonServiceItem, "street");
        String zipcode = JsonParser.getString(jsonServiceItem, "zipcode");
        String city = JsonParser.getString(jsonServiceItem, "city");
        String price = JsonParser.getString(jsonServiceItem, "price");
        String distanceFormatted = JsonParser.getString(jsonServiceItem, "distanceFormatted");

        if (name != null) {
            serviceName.setText(name);
        }

        if (street != null) {
            serviceLine1.setText(street + ",");
            makeTextViewClickable(serviceLine1, new ServiceAddressClick());
        }

        if (zipcode != null && city != null) {
            serviceLine2.setText(zipcode + " " + city);
            makeTextViewClickable(serviceLine2, new ServiceAddressClick());
        }

        if (distanceFormatted != null) {
            serviceAdditional1.setText(distanceFormatted + " entfernt");
        }

        // setTextSize uses scaled pixels here. A price shows as "€ <price>" at 22. A missing price
        // shows a small notice at 10 with normal weight, stating the station is not among the five
        // cheapest.
        if (price != null) {
            serviceAdditional2.setText("€ " + price);
            serviceAdditional2.setTextSize(22);
        } else {
            serviceAdditional2.setTextSize(10);
            serviceAdditional2.setTypeface(null, Typeface.NORMAL);
            serviceAdditional2.setText("nicht unter den 5 Günstigsten");
        }

        serviceIcon.setImageDrawable(ResourcesCompat.getDrawable(ctx.getResources(), getServiceIcon(ServiceType.GASSTATIONS, null), null));
        serviceIcon.setColorFilter(getBodyIconColor(ServiceType.GASSTATIONS), PorterDuff.Mode.SRC_IN);
        serviceLine2.setVisibility(View.VISIBLE);
        return serviceElement;
    }

    /**
     * Builds an emergency tile. Street and city open a ServiceAddressClick, and the phone line is
     * underlined and dials on tap. The free text is drawn in the emergency red at 18. "type2"
     * chooses the doctor, pharmacy or generic emergency icon, which is then tinted red.
     */
    public static View getEmergencyView(Context ctx, JSONObject jsonServiceItem) {
        LayoutInflater layoutInflater = getInflater(ctx);
        View serviceElement = layoutInflater.inflate(R.layout.pl_service_tile, null);

        TextView serviceName = serviceElement.findViewById(R.id.service_name);
        TextView serviceLine1 = serviceElement.findViewById(R.id.service_line_1);
        TextView serviceLine2 = serviceElement.findViewById(R.id.service_line_2);
        TextView serviceLineTelephone = serviceElement.findViewById(R.id.service_line_telephone);
        TextView serviceAdditional1 = serviceElement.findViewById(R.id.service_additional_line_1);
        ImageView serviceIcon = serviceElement.findViewById(R.id.service_image);

        String name = JsonParser.getString(jsonServiceItem, "name");
        String street = JsonParser.getString(jsonServiceItem, "street");
        String city = JsonParser.getString(jsonServiceItem, "city");
        String phone = JsonParser.getString(jsonServiceItem, "phone");
        String text = JsonParser.getString(jsonServiceItem, "text");
        String type2 = JsonParser.getString(jsonServiceItem, "type2");

        if (name != null) {
            serviceName.setText(name);
        }

        if (street != null) {
            serviceLine1.setText(street);
            makeTextViewClickable(serviceLine1, new ServiceAddressClick());
        }

        if (city != null) {
            serviceLine2.setText(city);
            makeTextViewClickable(serviceLine2, new ServiceAddressClick());
            serviceLine2.setVisibility(View.VISIBLE);
        }

        if (phone != null) {
            serviceLineTelephone.setText(phone);
            underLineTextviewText(serviceLineTelephone);
            serviceLineTelephone.setVisibility(View.VISIBLE);
            // The listener reads the TextView's current text at tap time, prefixed with "tel:",
            // rather than the phone string captured here.
            serviceLineTelephone.setOnClickListener(v -> Utils.dialNumber(ctx, "tel:" + ((TextView) v).getText()));
        }

        if (text != null) {
            serviceAdditional1.setText(text);
            serviceAdditional1.setTextSize(18);
            serviceAdditional1.setTextColor(getServiceColor(ServiceType.EMERGENCIES));
        }

        serviceIcon.setImageDrawable(ResourcesCompat.getDrawable(ctx.getResources(), getServiceIcon(ServiceType.EMERGENCIES, type2), null));
        serviceIcon.setColorFilter(getBodyIconColor(ServiceType.EMERGENCIES), PorterDuff.Mode.SRC_IN);

        return serviceElement;
    }

    /**
     * Attaches the listener and underlines the text, so clickable address lines look like links.
     */
    public static void makeTextViewClickable(TextView textView, View.OnClickListener listenerToSet) {
        textView.setOnClickListener(listenerToSet);
        underLineTextviewText(textView);
    }

    public static void underLineTextviewText(TextView textView) {
        // ORs the underline flag into the existing paint flags, so flags already set, such as
        // anti-aliasing, are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Checks whether the time of day of activeDate lies strictly inside the "from"–"to" window,
     * written as "H:mm". Formatting and re-parsing drops the calendar date and seconds, so all
     * three Dates fall on the same epoch day and compare by time only. For example, with
     * "8:00"–"18:00", 12:30 gives true, while 8:00 and 18:00 give false. A window such as
     * "22:00"–"6:00" can never match. A missing bound or an unparsable time returns false.
     */
    public static boolean isDateBetweenHours(Date activeDate, JSONObject jsonServiceActiveConfig) {
        boolean bRet = false;
        // Processing time
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            String serviceActiveFrom = sdf.format(activeDate);
            Date date = new SimpleDateFormat("H:mm").parse(serviceActiveFrom);

            String from = JsonParser.getString(jsonServiceActiveConfig, "from");
            String to = JsonParser.getString(jsonServiceActiveConfig, "to");
            if (from == null || to == null) {
                return false;
            }
            Date service_from = new SimpleDateFormat("H:mm").parse(from);
            Date service_to = new SimpleDateFormat("H:mm").parse(to);
            if (date.after(service_from) && date.before(service_to)) {
                bRet = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Decides whether something is shown now, based on per-day time windows. The key is the
     * lowercased English weekday abbreviation, for example "mon" or "sat", and its value is an
     * array of {from,to} objects. The first matching window returns true. If windows exist for
     * today but none match, the last check's false is returned. A null object or no entry for
     * today returns the caller's display value unchanged.
     */
    public static boolean display(JSONObject jsonObject, boolean display) {
        if (jsonObject != null) {
            Date activeDate = Calendar.getInstance().getTime();
            String dayEn = new SimpleDateFormat("EEE", Locale.ENGLISH).format(activeDate);
            JSONArray jsonServiceActiveConfig = JsonParser.getJSONArray(jsonObject, dayEn.toLowerCase());
            if (jsonServiceActiveConfig != null) {
                for (int i = 0; i < jsonServiceActiveConfig.length(); i++) {
                    JSONObject jsonServiceActiveItem = JsonParser.getJSONObject(jsonServiceActiveConfig, i);
                    if (jsonServiceActiveItem != null) {
                        // Processing time
                        display = isDateBetweenHours(activeDate, jsonServiceActiveItem);
                        // No further time-checks, when first true is found
                        if (display) break;
                    }
                }
            }
        }
        return display;
    }

    /**
     * Text color per service type. TRAFFIC and GASSTATIONS share the same dark blue. Any other
     * type returns 0, which is transparent.
     */
    private static int getServiceColor(ServiceType serviceType) {
        switch (serviceType) {
            case TRAFFIC:
                return Color.parseColor("#0F3246");
            case EMERGENCIES:
                return Color.parseColor("#de4747");
            case GASSTATIONS:
                return Color.parseColor("#0F3246");
            default:
                return 0;
        }
    }

    /**
     * Tint for the tile icons: red for emergencies, black for gas stations, and transparent (0)
     * for any other type.
     */
    private static int getBodyIconColor(ServiceType serviceType) {
        switch (serviceType) {
            case EMERGENCIES:
                return Color.parseColor("#de4747");
            case GASSTATIONS:
                return Color.parseColor("#000000");
            default:
                return 0;
        }
    }

    /**
     * Returns the ServiceParams stored for this type or, if none are stored, defaults built from
     * the current position.
     */
    public static ServiceParams getServiceParams(RMActivity rmActivity, ServiceType serviceType) {
        ServiceParams serviceParams = UtilsService.getServiceParamsCached(rmActivity, serviceType);

        if (serviceParams == null) {
            serviceParams = UtilsService.getStandardServiceParams(rmActivity.getLocatonManager().get_lat_lon(), serviceType);
        }
        return serviceParams;
    }

    /**
     * Reads the params stored by setServiceParamsCached under the enum constant's name, for
     * example "GASSTATIONS", and deserializes them. A null context returns null without touching
     * preferences.
     */
    public static ServiceParams getServiceParamsCached(Context ctx, ServiceType serviceType) {
        if (ctx == null) {
            return null;
        }

        return (ServiceParams) Utils.deSerialize(SharedPreferencesCache.getString(ctx, serviceType.toString(), null));
    }

    /**
     * Serializes the params and stores them under their service type's name. Each type keeps one
     * entry, and a new save replaces the old one.
     */
    public static void setServiceParamsCached(Context ctx, ServiceParams serviceParams) {
        SharedPreferencesCache.putString(ctx, serviceParams.getServiceType().toString(), Utils.serialize(serviceParams));
    }

    /**
     * Default params with the literal township "Bregenz", no township preference and the "SUP"
     * fuel filter for gas stations. A known position switches the township to "Standort" and sets
     * preferTownship to true. In getDataUrl that combination sends township=Standort instead of
     * lat/lon.
     */
    public static ServiceParams getStandardServiceParams(RMLatLon latLon, ServiceType serviceType) {
        String standardTownship = "Bregenz";
        boolean preferTownship = false;
        String extra = null;

        if (serviceType == ServiceType.GASSTATIONS) {
            extra = "SUP";
        }

        if (latLon != null) {
            preferTownship = true;
            standardTownship = "Standort";
        }

        return new ServiceParams(serviceType, standardTownship, extra, false, preferTownship);
    }

    /**
     * Maps a service type to its drawable. For emergencies, typeExtra "Doctor" or "Pharmacy" picks
     * a specific icon, and null or any other value picks the generic one. WEATHER and HYPERLOCAL
     * get 0, which is not a valid drawable id.
     */
    public static int getServiceIcon(ServiceType serviceType, String typeExtra) {
        int serviceIcon = 0;
        switch (serviceType) {
            case TRAFFIC:
                serviceIcon = R.drawable.icon_traffic;
                break;
            case GASSTATIONS:
                serviceIcon = R.drawable.icon_gas;
                break;
            case EMERGENCIES:
                if (typeExtra == null) {
                    serviceIcon = R.drawable.icon_emergency;
                } else if (typeExtra.equals("Doctor")) {
                    serviceIcon = R.drawable.icon_emergency_doctor;
                } else if (typeExtra.equals("Pharmacy")) {
                    serviceIcon = R.drawable.icon_emergency_pharmacy;
                } else {
                    serviceIcon = R.drawable.icon_emergency;
                }
        }
        return serviceIcon;
    }

    /**
     * Traffic warning levels 1 to 3 map to yellow, orange and red. Other levels map to
     * transparent.
     */
    private static int getTrafficWarningColor(int trafficWarn) {
        switch (trafficWarn) {
            case 1:
                return Color.parseColor("#FFEE00");
            case 2:
                return Color.parseColor("#FF8800");
            case 3:
                return Color.parseColor("#DD0000");
            default:
                return 0;
        }
    }

    private static int getTrafficRoadTextColor(String countryCode) {
        if ("D".equals(countryCode)) {
            return Color.parseColor("#000000");
        }

        return Color.parseColor("#FFFFFF");
    }

    private static int getTrafficRoadBackgroundColor(String countryCode) {
        if ("D".equals(countryCode)) {
            return Color.parseColor("#FFCC33");
        }

        return Color.parseColor("#00ABF5");
    }

    private static int getTrafficCountryIcon(String countryCode) {
        switch (countryCode) {
            case "A":
                return R.drawable.traffic_countrysign_a;
            case "CH":
                return R.drawable.traffic_countrysign_ch;
            case "D":
                return R.drawable.traffic_countrysign_d;
            case "FL":
                return R.drawable.traffic_countrysign_fl;
            case "I":
                return R.drawable.traffic_countrysign_i;
            case "CZ":
                return R.drawable.traffic_countrysign_cz;

            default:
                return 0;
        }

    }

    /**
     * Traffic icon codes 9, 8, 7 and 1 pick the roadworks, block, closed and accident drawables.
     * Every other code falls back to traffic_traffic_1.
     */
    private static int getTrafficSign(int trafficIcon) {
        switch (trafficIcon) {
            case 9:
                return R.drawable.traffic_roadworks;
            case 8:
                return R.drawable.traffic_block;
            case 7:
                return R.drawable.traffic_closed;
            case 1:
                return R.drawable.traffic_accident_1;
            default:
                return R.drawable.traffic_traffic_1;
        }
    }

    /**
     * Each constant pairs the route name used in service URLs and JSON "name" fields with the path
     * segment appended in getDataUrl. For example, TRAFFIC uses "verkehr" in routes and "traffic"
     * in the API. Only fromUrl reads the url field, and getApiName exposes the other.
     */
    public enum ServiceType {

        TRAFFIC("verkehr", "traffic"), EMERGENCIES("notdienste", "emergencyservices"), GASSTATIONS("spritpreise", "gasstations"), WEATHER("weather", "weather"), HYPERLOCAL("gemeinde", "hyperlocal");

        private String url;
        private String apiName;

        ServiceType(String url, String apiName) {
            this.url = url;
            this.apiName = apiName;
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * Linear, case-insensitive lookup by url. An unknown or null url returns null, because
         * equalsIgnoreCase(null) is false.
         */
        public static ServiceType fromUrl(String url) {
            for (ServiceType value : values()) {
                if (value.url.equalsIgnoreCase(url)) {
                    return value;

                }
            }
            return null;
        }
    }
}
