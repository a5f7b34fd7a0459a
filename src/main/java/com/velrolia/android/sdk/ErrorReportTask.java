package com.velrolia.android.sdk;

import android.os.AsyncTask;
import android.os.Build;

import com.velrolia.android.sdk.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an error report (the state of the AditionView, the logged message and the exception) to the
 * ad server, in the background. Started by util.Log when its REPORT_LEVEL asks for it.
 */
public class ErrorReportTask extends AsyncTask<String, Void, Void> {

    private JSONObject viewState;

    public ErrorReportTask(JSONObject viewState) {
        this.viewState = viewState;
    }

    public void reportError(String[] params) {
        report(null, params);
    }

    public void reportException(Throwable throwable, String[] params) {
        report(throwable, params);
    }

    private void report(Throwable throwable, String[] params) {
        JSONObject report = new JSONObject();
        try {
            report.put("view", viewState);
            report.put("params", new JSONArray(Arrays.asList(params)));
            report.put("permissions", Log.permissionSet);
            report.put("osVersion", Build.VERSION.RELEASE);
            if (throwable != null) {
                report.put("exception", android.util.Log.getStackTraceString(throwable));
            }
        } catch (JSONException e) {
            // not through util.Log, which would report again
            android.util.Log.e("AdSDK", "Error while reporting error", e);
        }
        execute(report.toString());
    }

    @Override
    protected Void doInBackground(String... reports) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constants.ERROR_REPORT_URL).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(reports[0].getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
        } catch (IOException e) {
            android.util.Log.e("AdSDK", "Error while reporting error", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
