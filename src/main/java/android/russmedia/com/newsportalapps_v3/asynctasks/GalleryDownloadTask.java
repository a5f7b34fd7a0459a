package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsGallery;
import android.russmedia.com.newsportalapps_v3.dataobjects.Gallery;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListGallerySlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads a gallery of the gallery slider and adds it (first image as preview,
 * config title and copyright) to the slider
 */
public class GalleryDownloadTask extends AsyncTask<String, Void, Gallery> {

    private int id;
    private ListGallerySlider slider;
    private RMActivity activity;

    public GalleryDownloadTask(int position, int id, ListGallerySlider slider, RMActivity activity) {
        this.id = id;
        this.slider = slider;
        this.activity = activity;
    }

    @Override
    protected Gallery doInBackground(String... params) {
        String url = activity.getString(R.string.url_api_gallery) + id;
        url = Utils.get_versioned_url(activity, url, SharedPreferencesCache.getBoolean(activity, "devApiActive", false));

        String data = "";
        try {
            data = Utils.getResponseText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject gallery = JsonParser.JSONObject(data);
        JSONObject config = JsonParser.getJSONObject(gallery, "config");
        JSONArray elements = JsonParser.getJSONArray(gallery, "elements");
        ArrayList<MediaSliderItem> items = UtilsGallery.genMediaSliderItemArrayList(elements, config, activity, false, false);
        if (items == null || items.size() == 0) {
            return null;
        }
        return new Gallery(id, items.get(0).getPic_url(), JsonParser.getString(config, "title"), JsonParser.getString(config, "copyright"));
    }

    @Override
    protected void onPostExecute(Gallery gallery) {
        if (gallery == null) {
            return;
        }
        // the slider starts its downloads at each bind of a new view holder: a gallery is added once
        for (Gallery added : slider.get_galleries()) {
            if (added.id == gallery.id) {
                return;
            }
        }
        slider.add_gallery(gallery);
    }
}
