package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.helper.RMWeatherRadarHandler;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads one radar image, adds it as ground overlay at its index to the map
 * and tells the radar handler once all overlays are there
 */
public class MapOverlayTask extends AsyncTask<String, Void, Bitmap> {

    private Activity activity;
    private RMWeatherRadarHandler handler;
    private GoogleMap map;
    private GroundOverlayOptions options;
    private ArrayList<GroundOverlay> overlays;
    private int index;
    private int count;

    public MapOverlayTask(Activity activity, RMWeatherRadarHandler handler, GoogleMap map, GroundOverlayOptions options, ArrayList<GroundOverlay> overlays, int index, int count) {
        this.activity = activity;
        this.handler = handler;
        this.map = map;
        this.options = options;
        this.overlays = overlays;
        this.index = index;
        this.count = count;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            return Utils.bmpFromUrl(urls[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null || activity.isFinishing()) {
            return;
        }
        options.image(BitmapDescriptorFactory.fromBitmap(bitmap));
        overlays.set(index, map.addGroundOverlay(options));

        int added = 0;
        for (GroundOverlay overlay : overlays) {
            if (overlay != null) {
                added++;
            }
        }
        if (added == count) {
            handler.added_all_overlays();
        }
    }
}
