package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * Media counters of an aufmacher (videos, galleries, comments)
 */
public class MediaObject {

    public int video_count;
    public int gallery_count;
    public int galleryimages_count;
    public int comment_count;

    public MediaObject(int video_count, int gallery_count, int galleryimages_count, int comment_count) {
        this.video_count = video_count;
        this.gallery_count = gallery_count;
        this.galleryimages_count = galleryimages_count;
        this.comment_count = comment_count;
    }
}
