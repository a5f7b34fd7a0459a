package com.velrolia.android.sdk.cache;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.velrolia.android.sdk.Constants;
import com.velrolia.android.sdk.HTTPConnection;
import com.velrolia.android.sdk.dao.AdDAO;
import com.velrolia.android.sdk.dao.AdRequestDAO;
import com.velrolia.android.sdk.dao.FileDAO;
import com.velrolia.android.sdk.database.DatabaseManager;
import com.velrolia.android.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the ads: their creatives in the database (DatabaseManager), their files and the filled-in ad
 * templates in the app's cache folder, from where LocalHTTPD serves them (path cache_internal/).
 */
public class CacheManager {

    private static CacheManager instance = null;

    private Context context;

    private CacheManager(Context context) {
        this.context = context;
    }

    public static CacheManager getInstance(Context context) {
        if (CacheManager.instance == null) {
            CacheManager.instance = new CacheManager(context.getApplicationContext());
        }
        return CacheManager.instance;
    }

    /**
     * Requests the ad from the ad server and stores it in the database. If the ad server cannot be
     * asked, an ad stored earlier for the same request is taken.
     */
    public AdDAO getSyncAd(AdRequestDAO adRequest) {
        Uri uri = adRequest.createRequestURI(Constants.ADSERVER_HOST);
        AdDAO ad = HTTPConnection.getInstance().adRequest(context, uri.toString(), adRequest.userAgentString);
        DatabaseManager database = DatabaseManager.getInstance(context);
        if (ad.error) {
            AdDAO stored = database.fetchCreative(adRequest);
            if (stored != null) {
                Log.d("[cache] ad request failed, serving a stored creative");
                return stored;
            }
        } else if (!ad.empty) {
            database.storeCreative(ad, adRequest);
        }
        return ad;
    }

    /**
     * Downloads the files of an ad that are not cached yet, and points each file's url at its cached
     * copy on the local server.
     */
    public void getSync(ArrayList<FileDAO> files) throws IOException {
        for (FileDAO file : files) {
            String name = Integer.toHexString(file.url.hashCode()) + "_" + URLUtil.guessFileName(file.url, null, null);
            File cached = new File(getStorage(), name);
            if (!cached.exists()) {
                HTTPConnection.download(file.url, cached);
            }
            file.url = getAddressForStorage() + name;
        }
    }

    public void cacheAdTemplate(String template, String cacheKey) throws IOException {
        OutputStream out = new FileOutputStream(new File(getStorage(), cacheKey));
        try {
            out.write(template.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** the cached file, or null if there is none of that name */
    public InputStream getFromCache(String name) {
        try {
            return new FileInputStream(new File(getStorage(), name));
        } catch (FileNotFoundException e) {
            Log.e(e);
            return null;
        }
    }

    /** the URL under which LocalHTTPD serves the cached files */
    public String getAddressForStorage() {
        int port = context.getSharedPreferences("adition.sdk.prefs", Context.MODE_PRIVATE).getInt("ADSDK_PORT", 54321);
        return String.format(Locale.US, "http://127.0.0.1:%d/cache_internal/", port);
    }

    private File getStorage() {
        File storage = new File(context.getCacheDir(), "adition");
        storage.mkdirs();
        return storage;
    }
}
