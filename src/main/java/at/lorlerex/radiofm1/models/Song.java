/*
 * Jackson model of one chart song with rank data, media links and an image, plus helpers that
 * format rank and chart-week text for display. The trend constants are the rank_trend values the
 * helpers recognise. A null or unknown trend adds no symbol to the rank text, and a null trend or
 * the new value marks the song as new.
 */
package at.lorlerex.radiofm1.models;

import android.content.Context;

import at.vienna.android.R;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Song {

    public static final String TREND_UP = "up";
    public static final String TREND_DOWN = "down";
    public static final String TREND_SAME = "same";
    public static final String TREND_NEW = "new";
    /**
     * id, title, artist and rank carry no annotation and bind under their field names through the
     * setters.
     */
    private int id;

    private String title;

    private String artist;

    private int rank;

    @JsonProperty("rank_lastweek")
    private int previousRank;

    @JsonProperty("rank_trend")
    private String rankTrend;

    @JsonProperty("weeks_in_charts")
    private int weeksInCharts;

    @JsonProperty("song_file")
    private String songUrl;

    @JsonProperty("song_image")
    private Image image;

    @JsonProperty("vote_link")
    private String voteUrl;

    /**
     * Jackson needs this no-argument constructor to create an instance before filling it through
     * the setters.
     */
    public Song() {

    }

    public Song(int id, String title, String artist, int rank, int previousRank, String rankTrend, int weeksInCharts, String songUrl, Image image, String voteUrl) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.rank = rank;
        this.previousRank = previousRank;
        this.rankTrend = rankTrend;
        this.weeksInCharts = weeksInCharts;
        this.songUrl = songUrl;
        this.image = image;
        this.voteUrl = voteUrl;
    }

    /**
     * Kept out of JSON handling; builds a media id from the media_id_song_prefix string resource
     * followed by the numeric id, e.g. id 42 gives that prefix followed by 42.
     */
    @JsonIgnore
    public String getStringId(Context context) {
        return context.getString(R.string.media_id_song_prefix) + getId();
    }

    public String getRankText() {
        return String.valueOf(getRank());
    }

    /**
     * Puts the previous rank in parentheses, then a trend symbol, e.g. previous rank 3 with trend
     * up gives (3) and the up symbol. A new, null or unknown trend leaves just (3) and a trailing
     * space. The capacity of 6 is only a starting size, and the builder grows for longer ranks.
     */
    public String getRankChangeText() {
        StringBuilder sb = new StringBuilder(6);

        sb.append("(");
        sb.append(getPreviousRank());
        sb.append(") ");

        String trend = getRankTrend();
        if (TREND_UP.equals(trend)) {
            sb.append("\u25B2");
        } else if (TREND_DOWN.equals(trend)) {
            sb.append("\u25BC");
        } else if (TREND_SAME.equals(trend)) {
            sb.append("\u2014");
        }
        return sb.toString();
    }

    /**
     * A missing trend counts as new, as does the literal new value; up, down or same do not.
     */
    public boolean isNew() {
        String trend = getRankTrend();
        return trend == null || TREND_NEW.equals(trend);
    }

    /**
     * e.g. 4 weeks in the charts gives 4. Woche.
     */
    public String getWeeksInChartsText() {
        return getWeeksInCharts() + ". Woche";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPreviousRank() {
        return previousRank;
    }

    public void setPreviousRank(int previousRank) {
        this.previousRank = previousRank;
    }

    public String getRankTrend() {
        return rankTrend;
    }

    public void setRankTrend(String rankTrend) {
        this.rankTrend = rankTrend;
    }

    public int getWeeksInCharts() {
        return weeksInCharts;
    }

    public void setWeeksInCharts(int weeksInCharts) {
        this.weeksInCharts = weeksInCharts;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getVoteUrl() {
        return voteUrl;
    }

    public void setVoteUrl(String voteUrl) {
        this.voteUrl = voteUrl;
    }
}
