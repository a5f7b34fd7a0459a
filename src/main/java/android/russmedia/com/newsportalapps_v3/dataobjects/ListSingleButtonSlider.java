/*
 * Single button slider row holding a title and the raw JSON array of buttons, both returned
 * exactly as passed to the constructor.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONArray;

public class ListSingleButtonSlider  extends ListObject {

    private String title =null;
    private JSONArray buttons =null;

    public ListSingleButtonSlider(JSONArray buttons, String title)
    {
        this.title=title;
        this.buttons=buttons;
    }
    
    public String get_title()
    {
        return title;
    }
    
    public JSONArray get_buttons()
    {
        return buttons;
    }
    
    @Override
    public int getListType()
    {
        return List_Type_Buttonslider_Single;
    }
}
