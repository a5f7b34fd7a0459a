package android.russmedia.com.newsportalapps_v3.helper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cut-n-nuts story: cover image and its slides. Travels to ActivityStory inside an Intent.
 */
public class Cutnutstory implements Serializable {

    private String title;
    private String coverUrl;
    private ArrayList<Cutnutslide> slides = new ArrayList<>();

    public Cutnutstory() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public ArrayList<Cutnutslide> getSlides() {
        return slides;
    }

    public void setSlides(ArrayList<Cutnutslide> slides) {
        this.slides = slides;
    }
}
