/*
 * Pairs a warning group with a color string, both as public mutable fields.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class WeatherWarning {
    public String group;
    public String color;

    public WeatherWarning(String group, String color){
        this.group = group;
        this.color = color;
    }
}
