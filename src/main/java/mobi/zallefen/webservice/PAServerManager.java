package mobi.zallefen.webservice;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The calls of the ZalleFen server. The server URL is the string resource "zallefen_server_url" of the app.
 * Every call runs in the background; its answer reaches the listener on the main thread.
 */
public class PAServerManager {

    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Gets the sync configuration of the app (GET configuration?sdk_key=)
     */
    public static void getSyncConfiguration(String sdkKey, Context context, PASenderListener listener) {
        String serverUrl = getServerUrl(context);
        if (serverUrl == null) {
            return;
        }
        Uri uri = Uri.parse(serverUrl + "configuration").buildUpon()
                .appendQueryParameter("sdk_key", sdkKey)
                .build();
        new PASenderTask(uri.toString(), "GET", null, listener).execute();
    }

    /**
     * Gets the enrichment features of the app, i.e. the recommended articles of its campaigns
     * (GET enrichment?sdk_key=[&c_id=]), answered as {success, internal_content: {articles: [...]}}
     *
     * @param campaignId the campaign to get the articles of, or null for all the campaigns
     */
    public static void getEnrichmentFeatures(Context context, String sdkKey, String campaignId, PASenderListener listener) {
        String serverUrl = getServerUrl(context);
        if (serverUrl == null) {
            return;
        }
        Uri.Builder uriBuilder = Uri.parse(serverUrl + "enrichment").buildUpon()
                .appendQueryParameter("sdk_key", sdkKey);
        if (campaignId != null) {
            uriBuilder.appendQueryParameter("c_id", campaignId);
        }
        new PASenderTask(uriBuilder.build().toString(), "GET", null, listener).execute();
    }

    /**
     * Sends analytics events (POST events with {sdk_key, events: [...]})
     */
    public static void trackEvents(String sdkKey, Context context, final JSONArray events) {
        String serverUrl = getServerUrl(context);
        if (serverUrl == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("sdk_key", sdkKey);
            body.put("events", events);
        } catch (Exception e) {
            PALogger.logError("Could not create the events request: " + e.getLocalizedMessage());
            return;
        }
        new PASenderTask(serverUrl + "events", "POST", body, new PASenderListener() {

            @Override
            public void response(int responseCode, String message, JSONObject responseJSON) {
                if (responseJSON != null) {
                    PALogger.log("Sent " + events.length() + " events");
                } else {
                    PALogger.logError("Could not send " + events.length() + " events: " + responseCode + " " + message);
                }
            }
        }).execute();
    }

    private static String getServerUrl(Context context) {
        int serverUrlId = context.getResources().getIdentifier("zallefen_server_url", "string", context.getPackageName());
        if (serverUrlId == 0) {
            PALogger.logError("Can't find the string resource zallefen_server_url. Cannot reach the server without it.");
            return null;
        }
        return context.getString(serverUrlId);
    }

    /**
     * Makes an HTTP call in the background, with an optional JSON body, and hands the status and the JSON
     * answer (null unless the call succeeded) to the listener on the main thread
     */
    static class PASenderTask extends AsyncTask<Void, Void, JSONObject> {

        private final String url;
        private final String method;
        private final JSONObject body;
        private final PASenderListener listener;
        private int responseCode;
        private String message;

        PASenderTask(String url, String method, JSONObject body, PASenderListener listener) {
            this.url = url;
            this.method = method;
            this.body = body;
            this.listener = listener;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestProperty("Accept", "application/json");
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body.toString().getBytes("UTF-8"));
                    outputStream.close();
                }
                responseCode = connection.getResponseCode();
                message = connection.getResponseMessage();
                if (responseCode < 200 || responseCode >= 300) {
                    return null;
                }
                return new JSONObject(read(connection.getInputStream()));
            } catch (Exception e) {
                message = e.getLocalizedMessage();
                PALogger.logError("Server call failed (" + method + " " + url + "): " + message);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            listener.response(responseCode, message, result);
        }

        private static String read(InputStream inputStream) throws Exception {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
            return outputStream.toString("UTF-8");
        }
    }
}
