/*
 * Value object for one action bar setup: title, navigation type, design, menu icon resource and
 * page number. The constructor sets each of these once, and each is read back through its getter.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects.modeldata;

/**
 * Model for the data of the actionbar menu
 */
public class ActionBarRequest {
    private String title;
    private int navigationType;
    private int pageNr;
    private int menuIconRes;
    private int design;

    /**
     * Three int arguments sit next to each other (design, menuIconRes, pageNr), so passing them in
     * the wrong order still compiles.
     */
    public ActionBarRequest(int navigationType, String title, int design, int menuIconRes, int pageNr) {
        this.navigationType = navigationType;
        this.title = title;
        this.design = design;
        this.menuIconRes = menuIconRes;
        this.pageNr = pageNr;
    }

    public String getTitle() {
        return title;
    }

    public int getNavigationType() {
        return navigationType;
    }

    public int getDesign() {
        return design;
    }

    public int getMenuIconRes() {
        return menuIconRes;
    }

    public int getPageNr() {
        return pageNr;
    }
}
