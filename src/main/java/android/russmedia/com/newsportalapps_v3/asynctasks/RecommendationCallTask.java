package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;

import java.util.HashMap;

/**
 * Tracks a clicked recommendation: the form call of ApiCallTask to the recommendation url.
 * Nobody reads its answer.
 */
public class RecommendationCallTask extends ApiCallTask {

    public RecommendationCallTask(RMActivity activity, int action, String httpMethod, HashMap<String, String> params) {
        super(activity, action, httpMethod, params);
    }

    @Override
    protected void onPostExecute(String result) {

    }
}
