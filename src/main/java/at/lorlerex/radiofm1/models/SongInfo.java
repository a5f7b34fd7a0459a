package at.lorlerex.radiofm1.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SongInfo {

    private String artist;

    private String title;

    @JsonProperty("image_url")
    private String imageUrl;

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SongInfo songInfo = (SongInfo) o;

        if (artist != null ? !artist.equals(songInfo.artist) : songInfo.artist != null) return false;
        if (title != null ? !title.equals(songInfo.title) : songInfo.title != null) return false;
        return imageUrl != null ? imageUrl.equals(songInfo.imageUrl) : songInfo.imageUrl == null;
    }

    @Override
    public int hashCode() {
        int result = artist != null ? artist.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
    }
}
