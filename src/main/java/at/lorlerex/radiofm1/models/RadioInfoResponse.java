/*
 * Song lists for one station: what is live, what is coming and what was played. getCurrentSongInfo
 * and getNextSongInfo read the first entry of the live and coming lists.
 */
package at.lorlerex.radiofm1.models;

import java.util.ArrayList;

public class RadioInfoResponse {

    /**
     * The first entry is the song currently played.
     */
    ArrayList<SongInfo> live;

    /**
     * The first entry is the next song to be played.
     */
    ArrayList<SongInfo> coming;

    ArrayList<SongInfo> played;

    public ArrayList<SongInfo> getComing() {
        return coming;
    }

    public void setComing(ArrayList<SongInfo> coming) {
        this.coming = coming;
    }

    public ArrayList<SongInfo> getLive() {
        return live;
    }

    public void setLive(ArrayList<SongInfo> live) {
        this.live = live;
    }

    public ArrayList<SongInfo> getPlayed() {
        return played;
    }

    public void setPlayed(ArrayList<SongInfo> played) {
        this.played = played;
    }

    /**
     * Returns null when live is missing or empty, so callers must check before use; e.g. a list of
     * three entries yields its first.
     */
    public SongInfo getCurrentSongInfo() {
        ArrayList<SongInfo> live = getLive();
        if (live != null && live.size() != 0) {
            return live.get(0);
        }
        return null;
    }

    /**
     * Same rule for coming: a missing or empty list gives null.
     */
    public SongInfo getNextSongInfo() {
        ArrayList<SongInfo> upcoming = getComing();
        if (upcoming != null && upcoming.size() != 0) {
            return upcoming.get(0);
        }
        return null;
    }
}
