/*
 * Radio charts row with no data of its own; it only reports List_Type_Radiocharts (14).
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * Radio charts widget
 */

public class ListRadioCharts extends  ListObject {

    public ListRadioCharts()
    {
        super();
    }


    @Override
    public int getListType()
    {
        return List_Type_Radiocharts;
    }
}
