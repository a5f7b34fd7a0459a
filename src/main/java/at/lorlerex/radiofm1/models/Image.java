package at.lorlerex.radiofm1.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Image {

    @JsonProperty("thumbnail")
    private String thumbnailUrl;

    @JsonProperty("medium")
    private String mediumUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }
}
