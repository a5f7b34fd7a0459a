/*
 * Holds the station id, title, artist and cover bitmap of one song for display. All four values
 * are set once in the constructor and are exposed only through getters.
 */
package at.lorlerex.radiofm1.models;

import android.graphics.Bitmap;

public class CoverFlowSongInfo {

    private String radioStationId;

    private String title;

    private String artist;

    private Bitmap cover;

    public CoverFlowSongInfo(String radioStationId, String title, String artist, Bitmap cover) {
        this.radioStationId = radioStationId;
        this.title = title;
        this.artist = artist;
        this.cover = cover;
    }

    public String getRadioStationId() {
        return radioStationId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public Bitmap getCover() {
        return cover;
    }
}
