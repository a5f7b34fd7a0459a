package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the parameter map of an ApiCommunicator call as form body (PUT or DELETE) to the url
 * and hands the answer to apiResponseReceived(body, action) of the calling activity.
 * The values go into the body as ApiCommunicator prepared them (some are url-encoded there already).
 */
public class ApiCallTask extends AsyncTask<String, Void, String> {

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    private Context context;
    private int action;
    private String httpMethod;
    private HashMap<String, String> params;

    public ApiCallTask(Context context, int action, String httpMethod, HashMap<String, String> params) {
        this.context = context;
        this.action = action;
        this.httpMethod = httpMethod;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... urls) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append("&");
            }
            form.append(entry.getKey()).append("=").append(entry.getValue());
        }

        Request request = new Request.Builder()
                .url(urls[0])
                .method(httpMethod, RequestBody.create(FORM, form.toString()))
                .build();

        String data = "";
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            data = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        if (context instanceof RMActivity) {
            ((RMActivity) context).apiResponseReceived(result, action);
        }
    }
}
