// Stand-in for the Glimr SDK (not served by any registry), which gets location-based audience tags for ad
// targeting (misc.Glimr). The tags come from Glimr's server, which is not here: getGlimrTags tells the
// callback the update failed, and the cache of tags stays empty. mapToArrayList is plain local work.
package io.glimr.sdk.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class GLManager {

    private static final GLManager instance = new GLManager();

    private final HashMap<String, ArrayList<String>> cachedGlimrTags = new HashMap<>();

    private Context context;

    private String token;

    private boolean debug;

    private int cacheTime;

    private int geoFixDecimals;

    private GLEvent glimrTagsCallback;

    public static GLManager getInstance() {
        return instance;
    }

    public void init(Context context, String token, boolean debug, int cacheTime) {
        this.context = context;
        this.token = token;
        this.debug = debug;
        this.cacheTime = cacheTime;
    }

    public void setGeoFixDecimals(int geoFixDecimals) {
        this.geoFixDecimals = geoFixDecimals;
    }

    public HashMap<String, ArrayList<String>> getCachedGlimrTags() {
        return cachedGlimrTags;
    }

    public void setGlimrTagsCallback(GLEvent callback) {
        this.glimrTagsCallback = callback;
    }

    public void getGlimrTags() {
        glimrTagsCallback.tagsUpdateError(-1, "No Glimr server to get tags from");
    }

    // All the tags of the map, in one list.
    public static ArrayList<String> mapToArrayList(HashMap<String, ArrayList<String>> tags) {
        ArrayList<String> list = new ArrayList<>();
        for (ArrayList<String> values : tags.values()) {
            list.addAll(values);
        }
        return list;
    }
}
