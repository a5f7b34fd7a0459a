/*
 * Describes one advertisement slot in the list by alias, size, title and a provider code, and
 * always reports the ad list type.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * 
 * represents the Ad which is provided by adtech or DFPs
 *
 */

public class ListAd extends ListObject {

    private String alias;
    private String size;
    private String title;
    /**
     * Holds the provider code passed to the constructor; the PROVIDER constants give the known
     * values, but any int is stored unchecked.
     */
    private int type;

    public static final int PROVIDER_ADTECH = 1;
    public static final int PROVIDER_DFP = 2;
    public static final int PROVIDER_APPNEXUS = 3;

    public ListAd(String alias, String size, String title, int type)
    {
        this.alias=alias;
        this.size=size;
        this.title = title;
        this.type = type;
    }
    
    public String get_alias()
    {
        return alias;
    }
    
    public String get_size()
    {
        return size;
    }
    
    public String get_title()
    {
        return title;
    }

    public void set_alias(String alias)
    {
        this.alias=alias;
    }

    public int get_type()
    {
        return type;
    }
    
    public int getListType()
    {
        return List_Type_Ad;
    }

}
