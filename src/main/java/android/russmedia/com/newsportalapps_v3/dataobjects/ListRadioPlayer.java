/*
 * Radio player row carrying no data; its list type is always List_Type_Radioplayer.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class ListRadioPlayer extends ListObject {

    public ListRadioPlayer()
    {
        super();
    }

    @Override
    public int getListType()
    {
        return List_Type_Radioplayer;
    }
}
