/*
 * One traffic report row: title, from and to points, length, delay, raw icon and severity codes,
 * country and road, all stored as given. Severity is turned into a colour resource once, in the
 * constructor. Three static tables map severity, icon codes and country codes to resources.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.R;

import java.util.HashMap;

public class ListTrafficItem extends ListObject {

    private String title = null;
    private String from = null;
    private String to = null;
    private String length = null;
    private String delay = null;
    private int icon = 0;
    private int severity = 0;
    private String country = null;
    private String road = null;
    private int severityColor = 0;


    /**
     * Raw HashMap, so values come back as Object and need the cast in getColor; severities 1 to 3
     * each have a colour.
     */
    public static final HashMap severity_color_mapping = new HashMap<Integer, Integer>();
    static
    {
        severity_color_mapping.put(1, R.color.traffic_light_delay);
        severity_color_mapping.put(2, R.color.traffic_medium_delay);
        severity_color_mapping.put(3, R.color.traffic_long_delay);
    }

    public static final HashMap<Integer, Integer> icon_mapping = new HashMap<Integer, Integer>();
    static
    {
        // Keys are numeric icon codes like the one this item stores; other codes have no entry,
        // and get returns null for them.
        icon_mapping.put(7, R.drawable.traffic_closed);
        icon_mapping.put(8, R.drawable.traffic_block);
        icon_mapping.put(9, R.drawable.traffic_roadworks);
    }


    public static final HashMap<String, Integer> country_mapping = new HashMap<String, Integer>();
    static {
        // Keys are country codes as strings, matched exactly, including case.
        country_mapping.put("A", R.drawable.traffic_countrysign_a);
        country_mapping.put("D", R.drawable.traffic_countrysign_d);
        country_mapping.put("CH", R.drawable.traffic_countrysign_ch);
        country_mapping.put("CZ", R.drawable.traffic_countrysign_cz);
        country_mapping.put("FL", R.drawable.traffic_countrysign_fl);
        country_mapping.put("I", R.drawable.traffic_countrysign_i);
    }

    public ListTrafficItem(String title, String from, String to, String length, String delay, int icon, int severity, String country, String road)
    {
        super();
        this.title = title;
        this.from = from;
        this.to = to;
        this.length = length;
        this.delay = delay;
        this.icon = icon;
        this.severity = severity;
        this.severityColor = getColor(severity);
        this.country = country;
        this.road = road;

    }

    private int getColor(int severity)
    {
        // Example: severity 2 maps to traffic_medium_delay, while 0, 4 or any other unmapped value
        // falls back to white.
        if(severity_color_mapping.get(severity) != null)
        {
            return (int)severity_color_mapping.get(severity);
        }

        return R.color.white;
    }
    
    public String getTitle()
    {
        return title;
    }

    public String getFrom()
    {
        return from;
    }
    
    public String getTo()
    {
        return to;
    }
    
    public String getLength()
    {
        return length;
    }

    public String getDelay()
    {
        return delay;
    }

    public int getIcon()
    {
        // Returns the raw code, not a drawable; icon_mapping is what turns a code into one.
        return icon;
    }

    public int getSeverityColor()
    {
        return severityColor;
    }

    public int getSeverity()
    {
        return severity;
    }

    public String getCountry() {
        return country;
    }

    public String getRoad() {
        return road;
    }

    @Override
    public int getListType()
    {
        return List_Type_Traffic;
    }
}
