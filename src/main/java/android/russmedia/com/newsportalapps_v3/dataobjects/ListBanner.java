/*
 * Banner row that holds a click target URL and a background image URL, both stored as given; its
 * list type is always List_Type_Banner.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class ListBanner extends ListObject {

    private String clickUrl;
    private String backgroundImageUrl;

    public ListBanner(String clickUrl, String backgroundImageUrl){
        this.clickUrl = clickUrl;
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    @Override
    public int getListType() {
        return List_Type_Banner;
    }
}
