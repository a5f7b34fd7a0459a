/*
 * Wraps one OkHttp client with a 240-second read timeout and fetches a URL's body as text with a
 * blocking GET, returning an empty string when the request fails.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RMHttpClient
{
    OkHttpClient client;

    public RMHttpClient() {
        client = new OkHttpClient.Builder()
                .readTimeout(240, TimeUnit.SECONDS)
                .build();
    }

    public String download(String url) {
        Request request = new Request.Builder().url(url).build();
        String data = "";

        try {
            // execute() blocks the calling thread until the response arrives.
            Response response = client.newCall(request).execute();
            data = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
