/*
 * Spacer row with an optional title and click URL, stored as given; it always reports
 * List_Type_Spacer (7).
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class ListSpacer extends ListObject {

    private String title = null;
    private String click_url = null;

    public ListSpacer(String title, String click_url)
    {
        this.title = title;
        this.click_url = click_url;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getClick_url()
    {
        return click_url;
    }
    
    @Override
    public int getListType()
    {
        return List_Type_Spacer;
    }

}
