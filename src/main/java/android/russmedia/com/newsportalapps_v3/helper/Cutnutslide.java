package android.russmedia.com.newsportalapps_v3.helper;

import java.io.Serializable;

/**
 * A single slide (video) of a cut-n-nuts story with its optional call-to-action link
 */
public class Cutnutslide implements Serializable {

    private String url;
    private boolean mute;
    private String link;

    public Cutnutslide() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
