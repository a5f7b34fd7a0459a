/*
 * Jackson model for the charts reply: the current chart songs, the new songs, a name, an image URL
 * and an HTML description. Unknown JSON keys are ignored on reading, and null fields are left out
 * when the object is written.
 */
package at.lorlerex.radiofm1.models;

import android.russmedia.com.newsportalapps_v3.helper.Utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartsResponse {

    /**
     * JSON key songs maps to the chart list and songs_new to the new entries; description and name
     * bind under their own names through their setters.
     */
    @JsonProperty("songs")
    ArrayList<Song> charts;

    @JsonProperty("songs_new")
    ArrayList<Song> newSongs;

    String description;

    @JsonProperty("charts_image")
    String chartsImageUrl;

    String name;

    public ArrayList<Song> getCharts() {
        return charts;
    }

    public void setCharts(ArrayList<Song> charts) {
        this.charts = charts;
    }

    public ArrayList<Song> getNewSongs() {
        return newSongs;
    }

    public void setNewSongs(ArrayList<Song> newSongs) {
        this.newSongs = newSongs;
    }

    /**
     * The raw value stays stored; the getter returns it after passing it through Utils.stripHtml.
     */
    public String getDescription() {
        return Utils.stripHtml(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChartsImageUrl() {
        return chartsImageUrl;
    }

    public void setChartsImageUrl(String chartsImageUrl) {
        this.chartsImageUrl = chartsImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
