/*
 * Turns a JSON object's "elements" array into Cutnutstory objects, each with a title, a portrait
 * cover and a list of slides. processData builds one slide per "media_urls" entry. It then
 * attaches the first link of each "cta_links" entry to the slide at that entry's page_index. Any
 * JSONException, such as a CTA entry without "links", propagates and leaves the list holding only
 * the stories completed so far.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.Cutnutslide;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutstory;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cutnutstories extends ListObject implements Serializable {
    private ArrayList<Cutnutstory> cutnutstories;

    public void processData(JSONObject jsonObject) throws JSONException {
        // Replaces any earlier list, so each call starts fresh; missing "elements" leaves it empty
        // rather than null.
        this.cutnutstories = new ArrayList<>();

        // Set config data:
        if (jsonObject.has("elements")) {
            // Get the list
            JSONArray clips = jsonObject.getJSONArray("elements");
            // Loop through the stories:
            for (int i = 0; i < clips.length(); i++) {
                JSONObject clip = clips.getJSONObject(i);
                Cutnutstory story = new Cutnutstory();
                if (clip.has("title")) {
                    story.setTitle(clip.getString("title"));
                }
                if (clip.has("posters")){
                    JSONObject posters = clip.getJSONObject("posters");
                    // Get Portrait Cover image:
                    if (posters.has("portrait"))
                        story.setCoverUrl(posters.getString("portrait"));
                }
                // Get the slides within each story:
                if (clip.has("media_urls") ){
                    // Contains data for the slides:
                    JSONArray mediaUrls = clip.getJSONArray("media_urls");
                    // Contains the CTAs
                    JSONArray ctaUrls = clip.has("cta_links") ? clip.getJSONArray("cta_links") : new JSONArray();
                    ArrayList<Cutnutslide> slides = new ArrayList<>();
                    // Add all slides from media_urls:
                    for (int s = 0; s < mediaUrls.length(); s++) {
                        JSONObject slide = mediaUrls.getJSONObject(s);
                        Cutnutslide newSlide = new Cutnutslide();
                        if (slide.has("download_url"))
                            newSlide.setUrl(slide.getString("download_url"));
                        if (slide.has("has_audio"))
                            newSlide.setMute(slide.getBoolean("has_audio"));
                        slides.add(newSlide);
                    }
                    // Add CTA to slide:
                    for (int j = 0; j < ctaUrls.length(); j++) {
                        JSONObject ctaObject = ctaUrls.getJSONObject(j);
                        if (ctaObject.has("page_index")){
                            // page_index is a zero-based index into the slides just built from
                            // media_urls.
                            int slidePos = ctaObject.getInt("page_index");
                            JSONArray links = ctaObject.getJSONArray("links");
                            if (links.length() > 0){
                                JSONObject linkObject = links.getJSONObject(0);
                                // Only the first link is used, and an index at or past the slide
                                // count is skipped; for example, index 3 with 3 slides is skipped.
                                if (linkObject.has("link") && slides.size() > slidePos)
                                    slides.get(slidePos).setLink(linkObject.getString("link"));
                            }
                        }
                    }
                    // Stories without "media_urls" get no setSlides call.
                    story.setSlides(slides);
                }
                // Add story to StoryArray of this object:
                this.cutnutstories.add(story);
            }
        }

    }

    public ArrayList<Cutnutstory> getCutnutstories() {
        return cutnutstories;
    }

    public void setCutnutstories(ArrayList<Cutnutstory> cutnutstories) {
        this.cutnutstories = cutnutstories;
    }

    @Override
    public int getListType() {
        return 30;
    }
}
