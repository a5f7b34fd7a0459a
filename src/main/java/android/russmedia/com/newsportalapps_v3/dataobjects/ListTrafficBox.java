/*
 * Traffic box row exposing its data URL and click URL as public fields, set once in the
 * constructor.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class ListTrafficBox extends ListObject {
    public String data_url;
    public String click_url;

    public ListTrafficBox(String data_url, String click_url)
    {
        super();
        this.data_url = data_url;
        this.click_url = click_url;
    }

    @Override
    public int getListType()
    {
        return List_Type_TrafficBox;
    }
}
