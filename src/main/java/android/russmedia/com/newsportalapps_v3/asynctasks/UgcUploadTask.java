package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLeserreporter;
import android.russmedia.com.newsportalapps_v3.dataobjects.UGCAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;

/**
 * Uploads a reader report (Leserreporter) as multipart POST: its text fields and the attachments
 * (files[], read from the upload cache folder; images which are not there yet are written there first).
 * The answer goes to ActivityLeserreporter.apiResponseReceived(body, http status).
 */
public class UgcUploadTask extends AsyncTask<String, Void, String> {

    private static final int TYPE_VIDEO = 1;

    private ActivityLeserreporter activity;
    private Map<String, String> fields = new LinkedHashMap<>();
    private ArrayList<UGCAttachment> attachments;
    private String cacheDir;
    private int httpStatus = 0;

    /**
     * report of the SSO variant: logged-in user (login, token, hash, wp cookie) or email
     */
    public UgcUploadTask(ActivityLeserreporter activity, String description, boolean anonymous, ArrayList<UGCAttachment> attachments, String cacheDir,
                         String email, String login, String token, String hash, String wpcookiename, String wpcookiehash) {
        this.activity = activity;
        this.attachments = attachments;
        this.cacheDir = cacheDir;
        put("description", description);
        put("anonymous", anonymous ? "1" : "0");
        put("email", email);
        put("login", login);
        put("token", token);
        put("hash", hash);
        put("wpcookiename", wpcookiename);
        put("wpcookiehash", wpcookiehash);
    }

    /**
     * report without SSO
     */
    public UgcUploadTask(ActivityLeserreporter activity, String title, String description, String keywords, String username, String email,
                         ArrayList<UGCAttachment> attachments, String cacheDir) {
        this.activity = activity;
        this.attachments = attachments;
        this.cacheDir = cacheDir;
        put("title", title);
        put("description", description);
        put("keywords", keywords);
        put("username", username);
        put("email", email);
    }

    private void put(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }

        String data = "";
        try {
            if (attachments != null) {
                for (UGCAttachment attachment : attachments) {
                    File file = new File(cacheDir, attachment.getName());
                    if (!file.exists()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        attachment.getBmp().compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }
                    String type = attachment.getType() == TYPE_VIDEO ? "video/mp4" : "image/png";
                    body.addFormDataPart("files[]", attachment.getName(), RequestBody.create(MediaType.parse(type), file));
                }
            }

            Request request = new Request.Builder().url(urls[0]).post(body.build()).build();
            Response response = new OkHttpClient().newCall(request).execute();
            httpStatus = response.code();
            data = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        activity.apiResponseReceived(result, httpStatus);
    }
}
