package com.velrolia.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.velrolia.android.sdk.dao.AdDAO;
import com.velrolia.android.sdk.util.FileUtil;
import com.velrolia.android.sdk.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The SDK's requests to the ad server and the downloads of the ads' files.
 */
public class HTTPConnection {

    private static HTTPConnection instance = null;

    private HTTPConnection() {
    }

    public static HTTPConnection getInstance() {
        if (HTTPConnection.instance == null) {
            HTTPConnection.instance = new HTTPConnection();
        }
        return HTTPConnection.instance;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Requests an ad. The ad server answers an ad as a JSON object (read by AdDAO); an answer without
     * content (204 No Content, or an empty body) means it has no ad for the request, and the AdDAO stays
     * empty. A failed request gives an AdDAO with error set.
     */
    public AdDAO adRequest(Context context, String url, String userAgent) {
        AdDAO addao = new AdDAO();
        HttpURLConnection connection = null;
        try {
            Log.d(String.format("[http] ad request %s", url));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                String body = inputStreamToString(connection.getInputStream()).trim();
                if (!body.equals("")) {
                    addao = new AdDAO(new JSONObject(body));
                }
            } else if (status != HttpURLConnection.HTTP_NO_CONTENT) {
                Log.e("AdSDK", String.format("[http] ad request %s answered %d", url, status));
                addao.error = true;
            }
        } catch (Exception e) {
            Log.e(e);
            addao.error = true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return addao;
    }

    public Entity getRequest(Context context, Uri uri) throws IOException {
        return new Entity((HttpURLConnection) new URL(uri.toString()).openConnection());
    }

    /** the answer of a GET request */
    public static class Entity {
        private final HttpURLConnection connection;

        Entity(HttpURLConnection connection) {
            this.connection = connection;
        }

        /** the body; throws for an error status */
        public InputStream getContent() throws IOException {
            return connection.getInputStream();
        }
    }

    public static String inputStreamToString(InputStream stream) {
        return FileUtil.inputStreamToString(stream);
    }

    /**
     * Downloads an image (mraid.storePicture) into the device's public pictures folder.
     *
     * @return the stored file, or null if the download failed
     */
    public static File downloadAndStoreImage(String url) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        directory.mkdirs();
        File file = new File(directory, URLUtil.guessFileName(url, null, null));
        try {
            download(url, file);
            return file;
        } catch (IOException e) {
            Log.e(e);
            return null;
        }
    }

    /** stores the body of a GET request in the file; nothing is left of the file if it fails */
    public static void download(String url, File file) throws IOException {
        try {
            InputStream in = getInstance().getRequest(null, Uri.parse(url)).getContent();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
    }
}
