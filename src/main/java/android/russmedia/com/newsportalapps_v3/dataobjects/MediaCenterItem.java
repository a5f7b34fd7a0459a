package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * Single video of the mediacenter
 */
public class MediaCenterItem {

    private String category;
    private String title;
    private String duration;
    private String imageURL;
    private String videoId;

    public MediaCenterItem(String category, String title, String duration, String imageURL, String videoId) {
        this.category = category;
        this.title = title;
        this.duration = duration;
        this.imageURL = imageURL;
        this.videoId = videoId;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getVideoId() {
        return videoId;
    }
}
