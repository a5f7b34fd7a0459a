package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * Article entry of the most read / most commented lists
 */
public class MostReadItem {

    private String id;
    private String title;
    private String comments;

    public MostReadItem(String id, String title, String comments) {
        this.id = id;
        this.title = title;
        this.comments = comments;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getComments() {
        return comments;
    }
}
