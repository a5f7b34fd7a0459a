/*
 * Sticky live-video row built on one widget JSON object. Each getter looks up its "config" child
 * again on every call and reads one field from it, returning null, false or an empty value when
 * config or the field is absent. Through DashboardPositionObject, it stores a dashboard position
 * and an already-triggered flag for its caller. triggerDashboardAction expands the live video
 * widget when the current fragment is a CategoryFragment. Video sources come from a YouTube
 * playlist id, a list of YouTube ids or a Vimeo URL, and preferVimeo reports whether config names
 * vimeo as the provider.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.fragments.CategoryFragment;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListStickyVideoWidget extends ListObject implements DashboardPositionObject {

    private JSONObject object;
    private boolean alreadyTriggered = false;
    /**
     * Null until setDashboardPosition is called.
     */
    private Integer dashboardPosition;

    public ListStickyVideoWidget(JSONObject object){
        this.object = object;
    }

    @Override
    public int getListType()
    {
        return List_Type_LiveVideo;
    }

    @Override
    public boolean isTikTok(){
        return true;
    }

    @Override
    public void triggerDashboardAction(RMFragment currentFragment) {
        // For any other fragment type, this method does nothing.
        if(currentFragment instanceof CategoryFragment) {
            ((CategoryFragment) currentFragment).expandLiveVideoWidget();
        }
    }

    @Override
    public boolean isAlreadyTriggered() {
        return alreadyTriggered;
    }

    @Override
    public void setAlreadyTriggered(boolean alreadyTriggered) {
        this.alreadyTriggered = alreadyTriggered;
    }

    @Override
    public Integer getDashboardPosition() {
        return dashboardPosition;
    }

    @Override
    public void setDashboardPosition(Integer dashboardPosition) {
        this.dashboardPosition = dashboardPosition;
    }

    public String getVideoTitle(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            return JsonParser.getString(config, "title");
        }

        return null;
    }

    public String getVideoTitleExpanded(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            return JsonParser.getString(config, "subtitle");
        }

        return null;
    }

    public String getBackgroundColor(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            return JsonParser.getString(config, "color");
        }

        return null;
    }

    public String getFontColor(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            return JsonParser.getString(config, "fontColor");
        }

        return null;
    }

    public String getYoutubeID(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            return JsonParser.getString(config, "youtubePlaylistId");
        }

        return null;
    }

    public ArrayList<String> getYoutubeIDs(){
        ArrayList<String> ids = new ArrayList<>();

        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            JSONArray items = JsonParser.getJSONArray(config, "youtubePlaylistItems");

            if(items != null){
                for(int i=0; i<items.length(); i++){
                    // Entries that getString rejects are printed and skipped. The list is empty,
                    // never null, when config or youtubePlaylistItems is missing.
                    try {
                        ids.add(items.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ids;
    }

    public boolean preferVimeo(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            String provider = JsonParser.getString(config, "prefered_provider");
            if(provider != null)
            {
                // Compared after lowercasing, so "Vimeo" and "VIMEO" both count.
                return "vimeo".equals(provider.toLowerCase());
            }
        }

        return false;
    }

    public String getVimeoUrl(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            String vimeo_url = JsonParser.getString(config, "vimeo_url");

            if(vimeo_url != null)
            {
                // pick the collection type (showcase/event) and the numeric id out of the url segments

                String collection = null;
                // Falls back to 1 when no segment parses as an integer.
                int vimeoID = 1;
                String[] strings = vimeo_url.split("/");

                for(String string: strings){

                    if(string.equals("showcase") || string.equals("event")){
                        collection = string;
                    }

                    try {
                        // Each segment that parses as an int overwrites the id, so the last
                        // numeric segment wins; failures are ignored.
                        vimeoID = Integer.parseInt(string);
                    }
                    catch (NumberFormatException e){
                    }

                }

                // For a URL ending in /event/42, the result is the event embed form with id 42; a
                // URL ending in /7 with no keyword gives the plain player form with id 7.
                if(collection == null) {
                    return "https://player.vimeo.com/video/" + vimeoID;
                }

                return "https://vimeo.com/" + collection + "/" + vimeoID + "/embed";

            }
        }

        // Returned when there is no config or no vimeo_url, unlike the text getters above, which
        // return null.
        return "";
    }

    public boolean isBreakingNews(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){
            Boolean breakingNews = JsonParser.getBoolean(config, "breakingNews");
            if(breakingNews != null)
            {
                // Only a present value is used; a missing key leaves the result false.
                return breakingNews;
            }
        }

        return false;
    }

    public boolean triggerOnStart(){
        JSONObject config = JsonParser.getJSONObject(object, "config");

        if(config != null){

            Boolean showAutostart = JsonParser.getBoolean(config, "openOnStart");
            if(showAutostart != null)
            {
                // Same pattern as isBreakingNews: true only when openOnStart is present and true.
                return showAutostart;
            }
        }

        return false;
    }
}
