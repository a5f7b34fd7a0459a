package com.russmedia.engagement;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.russmedia.engagement.classes.Challenge;
import com.russmedia.engagement.classes.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The engagement engine ("TEE"): the connected user collects points for the challenges of the pages they visit.
 * It talks to the engine's server (R.string.url_engagement, or url_engagement_dev with the dev API), shows the
 * user's points in the currency views of the app and opens the engine's pages for deep links.
 */
public class EngagementEngine {

    private static final String TAG = "EngagementEngine";
    private static final String DEFAULT_ENTRY = "/me/open";

    public enum CHALLENGE_EVENT {
        CLICK
    }

    public interface ChallengesReceivedListener {
        void onChallengesReceived(String context);
    }

    private static EngagementEngine instance;

    private Application application;
    private RequestQueue queue;
    private String urlScheme;
    private boolean devApi;
    private String userId;
    private HashMap<String, String> getParams;
    private UserData userData;
    private String picUrl;
    private String pointsBackgroundColor;
    private final HashMap<String, Challenge> challenges = new HashMap<>();
    private final ArrayList<WeakReference<TextView>> currencyViews = new ArrayList<>();
    private ChallengesReceivedListener challengesReceivedListener;

    public static EngagementEngine getInstance() {
        if (instance == null) {
            instance = new EngagementEngine();
        }
        return instance;
    }

    public void setup(Application application) {
        this.application = application;
        queue = new RequestQueue(new DiskBasedCache(application.getCacheDir(), 1024 * 1024), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    /** the scheme of the app, which the engine's pages use for links back into the app */
    public void addUrlScheme(String scheme) {
        urlScheme = scheme;
    }

    /** connects the user (or no one, with a null userId) and loads their state */
    public void initConnection(Activity activity, String userId, String userLogin, boolean devApi) {
        this.devApi = devApi;
        this.userId = userId;
        userData = null;
        challenges.clear();
        updateCurrencyViews();
        if (userId == null) {
            return;
        }
        HashMap<String, String> params = userParams();
        if (userLogin != null) {
            params.put("login", userLogin);
        }
        post("connect", params, this::stateReceived);
    }

    /** parameters added to every request and page of the engine (null removes them) */
    public void addGetParams(HashMap<String, String> params) {
        getParams = params;
    }

    public void logout() {
        userId = null;
        userData = null;
        challenges.clear();
        updateCurrencyViews();
    }

    public UserData getUserDate() {
        return userData;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public Challenge getChallengeById(String id) {
        return challenges.get(id);
    }

    public void setChallengesReceivedListener(ChallengesReceivedListener listener) {
        challengesReceivedListener = listener;
    }

    /** tells the engine that the user visits the page (context, url) shown in the view and loads its challenges */
    public void registerChallengesFor(View view, final String url, final String context) {
        HashMap<String, String> params = userParams();
        params.put("context", context);
        if (url != null) {
            params.put("url", url);
        }
        post("challenges", params, response -> {
            JSONArray list = response.optJSONArray("challenges");
            for (int i = 0; list != null && i < list.length(); i++) {
                Challenge challenge = new Challenge(list.optJSONObject(i), url);
                challenges.put(challenge.getId(), challenge);
            }
            stateReceived(response);
            if (challengesReceivedListener != null) {
                challengesReceivedListener.onChallengesReceived(context);
            }
        });
    }

    public void fireChallenge(String id) {
        HashMap<String, String> params = userParams();
        params.put("challenge", id);
        Challenge challenge = challenges.get(id);
        if (challenge != null && challenge.getUrl() != null) {
            params.put("url", challenge.getUrl());
        }
        post("fire", params, this::stateReceived);
    }

    /** shows the user's points in the wrapper */
    public void addCurrencyView(ViewGroup wrapper) {
        TextView pointsView = wrapper.findViewById(0);
        if (pointsView == null) {
            pointsView = new TextView(wrapper.getContext());
            pointsView.setId(0);
            wrapper.addView(pointsView);
            currencyViews.add(new WeakReference<>(pointsView));
        }
        showPoints(pointsView);
    }

    public void setCustomPointsBackgroundColor(String colorHex) {
        pointsBackgroundColor = colorHex;
        updateCurrencyViews();
    }

    /** opens the engine's page of a link that names it in its parameter "entry" */
    public void handleDeepLink(String link) {
        Uri uri = Uri.parse(link);
        handleDeepLink(uri.getQueryParameter("entry"), uri.getEncodedQuery());
    }

    /** opens the engine's page entry (e.g. "/me/profile") with the query params */
    public void handleDeepLink(String entry, String params) {
        if (application == null) {
            Log.e(TAG, "handleDeepLink before setup()");
            return;
        }
        if (TextUtils.isEmpty(entry)) {
            entry = DEFAULT_ENTRY;
        }
        Uri.Builder page = Uri.parse(getBaseUrl() + "page" + (entry.startsWith("/") ? entry : "/" + entry)).buildUpon();
        if (!TextUtils.isEmpty(params)) {
            page.encodedQuery(params);
        }
        if (urlScheme != null) {
            page.appendQueryParameter("scheme", urlScheme);
        }
        if (userId != null) {
            page.appendQueryParameter("user_id", userId);
        }
        appendGetParams(page);
        Intent intent = new Intent(Intent.ACTION_VIEW, page.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public void handlePushRegistration(String token) {
        handlePushRegistration(token, null);
    }

    public void handlePushRegistration(String token, String hwid) {
        HashMap<String, String> params = userParams();
        params.put("token", token);
        if (hwid != null) {
            params.put("hwid", hwid);
        }
        post("push/register", params, this::stateReceived);
    }

    public void unregisterPush(String token) {
        HashMap<String, String> params = userParams();
        params.put("token", token);
        post("push/unregister", params, this::stateReceived);
    }

    private HashMap<String, String> userParams() {
        HashMap<String, String> params = new HashMap<>();
        if (userId != null) {
            params.put("user_id", userId);
        }
        return params;
    }

    /** takes the user's state from an answer of the server, unless the user changed since the request */
    private void stateReceived(JSONObject response) {
        JSONObject user = response.optJSONObject("user");
        if (user != null && userId != null && userId.equals(user.optString("user_id"))) {
            userData = new UserData(user);
            picUrl = response.optString("pic_url", picUrl);
            updateCurrencyViews();
        }
    }

    private void updateCurrencyViews() {
        Iterator<WeakReference<TextView>> views = currencyViews.iterator();
        while (views.hasNext()) {
            TextView pointsView = views.next().get();
            if (pointsView == null) {
                views.remove();
            } else {
                showPoints(pointsView);
            }
        }
    }

    private void showPoints(TextView pointsView) {
        int points = userData == null ? 0 : userData.getPoints();
        pointsView.setText(NumberFormat.getIntegerInstance(Locale.GERMAN).format(points));
        if (!TextUtils.isEmpty(pointsBackgroundColor)) {
            try {
                pointsView.setBackgroundColor(Color.parseColor(pointsBackgroundColor));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "points background color: " + pointsBackgroundColor);
            }
        }
    }

    private String getBaseUrl() {
        return application.getString(devApi ? R.string.url_engagement_dev : R.string.url_engagement);
    }

    private void appendGetParams(Uri.Builder url) {
        if (getParams != null) {
            for (Map.Entry<String, String> param : getParams.entrySet()) {
                if (param.getValue() != null) {
                    url.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
    }

    private void post(final String call, final Map<String, String> params, final Response.Listener<JSONObject> listener) {
        if (queue == null) {
            Log.e(TAG, call + " before setup()");
            return;
        }
        Uri.Builder url = Uri.parse(getBaseUrl() + call).buildUpon();
        appendGetParams(url);
        StringRequest request = new StringRequest(Request.Method.POST, url.build().toString(), response -> {
            try {
                listener.onResponse(new JSONObject(response));
            } catch (JSONException e) {
                Log.e(TAG, call + ": " + e.getMessage());
            }
        }, error -> Log.e(TAG, call + ": " + error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        queue.add(request);
    }
}
