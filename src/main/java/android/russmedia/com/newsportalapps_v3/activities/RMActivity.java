package android.russmedia.com.newsportalapps_v3.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.caching.AdCache;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ActivityMessage;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.AppConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.ApplinkResult;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.Popup;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.Tracking;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.misc.Glimr;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.russmedia.com.newsportalapps_v3.models.TrackingModel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.russmedia.engagement.EngagementEngine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of all activities of the app: page config, caches, the URL router,
 * remote settings, location, tracking and the shared UI helpers
 */
public abstract class RMActivity extends AppCompatActivity {

    private AppConfig appConfig;
    private JsonCache jsonCache;
    private static Advertisement advertisement;                       // global: set by a list's config, read by all screens
    private AdCache adCache = new AdCache();
    private RMLocationManager locationManager;
    private Glimr glimr;
    private ProgressDialog progressDialog;

    private static boolean dataChanged = false;                        // set by one activity, read by the cube
    private static HashMap<String, String> remoteDefaults = null;     // res/xml/remote_config_defaults
    private static RequestQueue requestQueue = null;                   // shared by all requests of the app

    public abstract String getTag();

    public abstract void apiResponseReceived(String response, int requestCode);

    public abstract void navigateTo(String url, String viewType, String title, int design);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the page config of the last start, until the current one arrives
        JSONObject config = getJsonCache().getJsonObject(getString(R.string.pageconfig));
        appConfig = new AppConfig(this, config);

        locationManager = new RMLocationManager(this);
        glimr = new Glimr(this);
        Tracking.getInstance().init(this);

        initObservers();

        // the cube loads the current config at every start, the others only when none is cached
        if (config == null || this instanceof CubeActivity) {
            String url = Utils.get_versioned_url(this, getString(R.string.pageconfig),
                    SharedPreferencesCache.getBoolean(this, "devApiActive", false));
            getJson(url, ApiCommunicator.APPCONFIG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the tracking works for the activity in front, with the switches the user set meanwhile (settings)
        Tracking.getInstance().init(this);
    }

    /**
     * handles a retrieved json object; the page config (26) replaces the AppConfig,
     * is cached and builds the pages of the cube
     */
    public void jsonReceived(JSONObject json, int responseID, boolean fromCache) {
        if (responseID == ApiCommunicator.APPCONFIG) {
            getJsonCache().putJsonObject(getString(R.string.pageconfig), json, 0);
            appConfig = new AppConfig(this, json);

            if (this instanceof CubeActivity) {
                ((CubeActivity) this).init_data_received(appConfig.getCubePageConfig());
                UtilsPopup.showPopups(this, getPopups(json));
            }
        }
    }

    /**
     * the popups of the page config: elements named "popup" whose config holds
     * id, repeat (days), timeControl [{day, from, to}] and the markup or url to show
     */
    private ArrayList<Popup> getPopups(JSONObject json) {
        ArrayList<Popup> popups = new ArrayList<>();
        JSONArray elements = JsonParser.getJSONArray(json, "elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject element = JsonParser.getJSONObject(elements, i);
            JSONObject config = JsonParser.getJSONObject(element, "config");
            if ("popup".equals(JsonParser.getString(element, "name")) && config != null) {
                popups.add(new Popup(JsonParser.getString(config, "id"), JsonParser.getInt(config, "repeat", 0),
                        JsonParser.getJSONArray(config, "timeControl"), JsonParser.getString(config, "markup"),
                        JsonParser.getString(config, "url")));
            }
        }
        return popups;
    }

    /**
     * requests json from the url and passes the result to jsonReceived
     */
    public void getJson(String url, int responseID) {
        RequestQueue queue = setUpQueue(10);

        final Response.Listener<String> response_listener = response -> {
            JSONObject retval = JsonParser.JSONObject(response);
            if (retval != null) {
                jsonReceived(retval, responseID, false);
            }
        };
        final Response.ErrorListener error_listener = error -> {
            Log.i("VolleyError", error.toString());
            // without a page config the app has nothing to show
            if (responseID == ApiCommunicator.APPCONFIG && appConfig.getCubePageConfig() == null) {
                showUserMessage(findViewById(android.R.id.content), getString(R.string.error_no_connection), true);
            }
        };

        StringRequest jsonRequest = new StringRequest
                (com.android.volley.Request.Method.GET, url, response_listener,
                        error_listener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);
    }

    private RequestQueue setUpQueue(int size_mb) {
        if (requestQueue == null) {
            Cache cache = new DiskBasedCache(getCacheDir(), size_mb * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }
        return requestQueue;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public JsonCache getJsonCache() {
        if (jsonCache == null) {
            jsonCache = new JsonCache(this);
        }
        return jsonCache;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /**
     * the global ad config of the config a list delivered (JsonParser.processAppConfig)
     */
    public void setAdvertisement(Advertisement advertisement) {
        RMActivity.advertisement = advertisement;
    }

    public AdCache getAdCache() {
        return adCache;
    }

    public void flushAdCache() {
        adCache.flush();
    }

    public String getGlimrAdString() {
        return glimr.getAdString();
    }

    /* ================================================================*/
    /* Navigation                                                       */
    /* ================================================================*/

    /**
     * The URL router
     *
     * @param url      native article url, cube page url, "services/..." or any web/api url
     * @param viewType "webview", "listview", "nativeview" or null
     * @param title    title of the target (might be null)
     * @param design   design of the target screen
     * @param cube     the cube when called from it (its pages are switched to), else null
     * @param flags    Intent flags for the started activity
     */
    public void navigateTo(String url, String viewType, String title, int design, CubeActivity cube, int flags) {
        if (url == null) {
            return;
        }
        int anchor = url.indexOf("#");
        String page = anchor == -1 ? url : url.substring(0, anchor);
        String api_base = Utils.get_versioned_url(this, getString(R.string.url_api_base),
                SharedPreferencesCache.getBoolean(this, "devApiActive", false));

        if (url.startsWith(getString(R.string.url_native_article))) {
            String id = Utils.getAfterLastSlash(url);
            ArticleDetail detail = cube != null ? cube.getArticleDetail(id) : null;
            startActivity(getArticleIntent(id, design, detail).addFlags(flags));
        } else if (cube != null && getAppConfig().findCubePage(page) != -1) {
            cube.navigate_to_cubepage(url, page);
        } else if (cube != null && cube.fragmentList != null && "nativeview".equals(viewType) && findCubePageByPath(url) != -1) {
            // a cube page with other parameters (menu search result, township): reload it
            int pos = findCubePageByPath(url);
            cube.showCubePos(pos);
            cube.fragmentList.get(pos).reloadFragment(url);
        } else if (url.startsWith("services/")) {
            startActivity(getServiceIntent(page.substring("services/".length()), design).addFlags(flags));
        } else if ("webview".equals(viewType)) {
            startActivity(getInappBrowserIntent(url, design).addFlags(flags));
        } else if ("listview".equals(viewType) || url.startsWith(api_base)) {
            startActivity(getCategoryIntent(url, design).addFlags(flags));
        } else {
            // links to the web site: articles, categories and services open natively
            ApplinkResult applink = new ApplinkResult(Uri.parse(url), this, getString(R.string.url_base));
            int type = applink.getType();
            if (type == ApplinkResult.TYPE_ARTICLE && applink.getData() != null) {
                startActivity(getArticleIntent(applink.getData(), design, null).addFlags(flags));
            } else if (type == ApplinkResult.TYPE_LISTVIEW) {
                startActivity(getCategoryIntent(applink.getData(), design).addFlags(flags));
            } else if (type == ApplinkResult.TYPE_SERVICE) {
                navigateTo(applink.getData(), viewType, title, design, cube, flags);
            } else if (type == ApplinkResult.TYPE_LOGIN) {
                startActivity(new Intent(this, ActivityLogin.class).addFlags(flags));
            } else if (type == ApplinkResult.TYPE_SPECIAL) {
                applink.handleApplinkresult(this);
            } else if (type == ApplinkResult.TYPE_WEBVIEW) {
                startActivity(getInappBrowserIntent(applink.getData(), design).addFlags(flags));
            } else if (url.startsWith("http")) {
                startActivity(getInappBrowserIntent(url, design).addFlags(flags));
            } else if (Uri.parse(url).getScheme() != null) {
                openExternalBrowser(url);
            }
        }
    }

    private int findCubePageByPath(String url) {
        ArrayList<PagerItemConfig> pages = getAppConfig().getCubePageConfig();
        for (int i = 0; pages != null && i < pages.size(); i++) {
            if (Utils.sameUrlPath(pages.get(i).getDataUrl(), url)) {
                return i;
            }
        }
        return -1;
    }

    private Intent getArticleIntent(String id, int design, ArticleDetail detail) {
        Intent intent = new Intent(this, ActivityArticleDetail.class);
        intent.putExtra("id", id);
        intent.putExtra("design", design);
        if (detail != null) {
            intent.putExtra("articleDetail", Utils.serialize(detail));
        }
        return intent;
    }

    private Intent getCategoryIntent(String url, int design) {
        Intent intent = new Intent(this, ActivityCategory.class);
        intent.putExtra(ActivityCategory.CATEGORY_URL, url);
        intent.putExtra("design", design);
        return intent;
    }

    private Intent getInappBrowserIntent(String url, int design) {
        Intent intent = new Intent(this, ActivityExtWebview.class);
        intent.putExtra("urlToLoad", url);
        intent.putExtra("design", design);
        return intent;
    }

    /**
     * @param service the part after "services/": login, leserreporter, settings or a UtilsService.ServiceType url
     */
    private Intent getServiceIntent(String service, int design) {
        Intent intent;
        if (service.equals("login")) {
            intent = new Intent(this, ActivityLogin.class);
        } else if (service.equals("leserreporter")) {
            intent = new Intent(this, ActivityLeserreporter.class);
        } else if (service.equals("settings")) {
            intent = new Intent(this, ActivitySettings.class);
        } else if (UtilsService.ServiceType.fromUrl(service) == null) {
            // no native page for it: its page on the web site, as ApplinkResult opens links to unknown services
            intent = getInappBrowserIntent(getString(R.string.url_base) + "/" + service, design);
        } else {
            intent = new Intent(this, ActivityService.class);
            intent.putExtra("serviceType", UtilsService.ServiceType.fromUrl(service));
        }
        intent.putExtra("design", design);
        return intent;
    }

    public void openArticle(String id, int design, ArticleDetail detail) {
        startActivity(getArticleIntent(id, design, detail));
    }

    public void openCategory(String url, int design) {
        startActivity(getCategoryIntent(url, design));
    }

    public void openGalleryLink(String galleryid, int page_nr, int design, boolean showAds) {
        Intent intent = new Intent(this, ActivityGallery.class);
        intent.putExtra("galleryid", galleryid);
        intent.putExtra("page_nr", page_nr);
        intent.putExtra("design", design);
        intent.putExtra("showAds", showAds);
        startActivity(intent);
    }

    /**
     * opens a gallery whose json ({config, elements}) is already loaded
     */
    public void openGalleryLink(JSONObject gallery, int page_nr, int design, boolean showAds) {
        Intent intent = new Intent(this, ActivityGallery.class);
        intent.putExtra("json", gallery.toString());
        intent.putExtra("page_nr", page_nr);
        intent.putExtra("design", design);
        intent.putExtra("showAds", showAds);
        startActivity(intent);
    }

    public void openInappBrowser(String url, int design) {
        startActivity(getInappBrowserIntent(url, design));
    }

    public void openExternalBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void showPopup(String url, String markup) {
        Intent intent = new Intent(this, ActivityPopup.class);
        intent.putExtra("urlToLoad", url);
        intent.putExtra("markup", markup);
        startActivityForResult(intent, ActivityPopup.POPUP_REQUEST);
    }

    /**
     * Handles the app link or push url the activity was started with.
     *
     * @return the article id or "services/..." url to show, null if there is none or it was handled here
     */
    public String checkDeeplinkFromIntent() {
        Intent intent = getIntent();
        String pushUrl = intent.getStringExtra("pushUrl");
        if (pushUrl != null && pushUrl.startsWith("services")) {
            return pushUrl;
        }
        Uri uri = pushUrl != null ? Uri.parse(pushUrl) : intent.getData();
        if (uri == null) {
            return null;
        }

        ApplinkResult applink = new ApplinkResult(uri, this, getString(R.string.url_base));
        int type = applink.getType();
        if (type == ApplinkResult.TYPE_ARTICLE || type == ApplinkResult.TYPE_SERVICE) {
            return applink.getData();
        } else if (type == ApplinkResult.TYPE_LOGIN) {
            startActivity(new Intent(this, ActivityLogin.class));
        } else if (type == ApplinkResult.TYPE_VERIFY) {
            startActivity(new Intent(this, ActivityLogin.class).putExtra("verifyToken", applink.getData()));
        } else if (type == ApplinkResult.TYPE_RESET) {
            startActivity(new Intent(this, ActivityUser.class).putExtra("resetToken", applink.getData()));
        } else {
            applink.handleApplinkresult(this);
        }
        return null;
    }

    public void onNavBarBackClick(View view) {
        onBackPressed();
    }

    /**
     * click on a view carrying a target url (and view type) as tags
     */
    public void on_view_click(View view) {
        Object url = view.getTag(R.string.menu_item_url_tag);
        Object viewtype = view.getTag(R.string.menu_item_viewtype_tag);
        if (url != null) {
            navigateTo(url.toString(), viewtype != null ? viewtype.toString() : null, null, 0);
        }
    }

    public void addActivityMessage(Intent intent, ActivityMessage.MESSAGE_TYPE type, String message) {
        intent.putExtra(ActivityMessage.ActivityMessageKey, new ActivityMessage(type, message));
    }

    public ActivityMessage getActivityMessage() {
        return (ActivityMessage) getIntent().getSerializableExtra(ActivityMessage.ActivityMessageKey);
    }

    /* ================================================================*/
    /* Remote settings: the defaults shipped with the app               */
    /* ================================================================*/

    private HashMap<String, String> getRemoteDefaults() {
        if (remoteDefaults == null) {
            remoteDefaults = new HashMap<>();
            try {
                XmlResourceParser parser = getResources().getXml(R.xml.remote_config_defaults);
                String key = null;
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                        remoteDefaults.put(key, parser.nextText());
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        return remoteDefaults;
    }

    /**
     * With "forceRemoteConfig" on (developer console) the values set in the console win.
     */
    public boolean getRemoteBool(String key) {
        boolean value = Boolean.parseBoolean(getRemoteDefaults().get(key));
        if (SharedPreferencesCache.getBoolean(this, "forceRemoteConfig", false)) {
            value = SharedPreferencesCache.getBoolean(this, key, value);
        }
        return value;
    }

    public int getRemoteInt(String key) {
        return Utils.getIntWithFallback(getRemoteDefaults().get(key), 0);
    }

    public String getRemoteString(String key) {
        String value = getRemoteDefaults().get(key);
        return value != null ? value : "";
    }

    /**
     * adds the boolean remote settings missing in the console settings ("-rc" = remote config)
     */
    public void setRemoteDefaultsSettings(HashMap<String, Boolean> settings) {
        for (String key : getRemoteDefaults().keySet()) {
            String value = getRemoteDefaults().get(key);
            if (("true".equals(value) || "false".equals(value)) && !settings.containsKey(key + "-rc")) {
                settings.put(key + "-rc", getRemoteBool(key));
            }
        }
    }

    /* ================================================================*/
    /* Location                                                         */
    /* ================================================================*/

    public RMLocationManager getLocatonManager() {
        return locationManager;
    }

    public void requestLocation(LocationResult result) {
        locationManager.getLocation(this, result);
    }

    public boolean isPositionEnabled() {
        return locationManager.get_lat_lon() != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RMPermission.PERMISSION_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // continue the request that asked for the permission
            requestLocation(null);
        }
    }

    public void setDataChanged() {
        dataChanged = true;
    }

    /**
     * @return whether data has changed since the last call
     */
    public boolean hasDataChanged() {
        boolean changed = dataChanged;
        dataChanged = false;
        return changed;
    }

    /* ================================================================*/
    /* Tracking                                                         */
    /* ================================================================*/

    public void initObservers() {
        ViewModelProviders.of(this).get(EventModel.class).getRequest().observe(this, eventData -> {
            if (eventData.getEventType() == 2) {
                track_view(JsonParser.JSONObject(eventData.getEventData()));
            }
        });
        ViewModelProviders.of(this).get(TrackingModel.class).getRequest().observe(this, request ->
                track_view(request.getTrackingConfig()));
    }

    public void track_view(JSONObject config) {
        new TrackingTask(config, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public void logCustomFirebaseEvent(String event, String param) {
        logCustomFirebaseEvent(event, param, "");
    }

    public void logCustomFirebaseEvent(String event, String param, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(param, value);
        logCustomFirebaseEvent(event, bundle);
    }

    public void logCustomFirebaseEvent(String event, Bundle bundle) {
        if (getResources().getBoolean(R.bool.use_fb_analytics)) {
            FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
            Log.d("FirebaseAnalytics", "CustomEvent logged:" + event + ":" + bundle.toString());
        }
    }

    private void logFirebaseMethodEvent(String event, String method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        logCustomFirebaseEvent(event, bundle);
    }

    public void logFirebaseLoginEvent(String method) {
        logFirebaseMethodEvent(FirebaseAnalytics.Event.LOGIN, method);
    }

    public void logFirebaseRegisterEvent(String method) {
        logFirebaseMethodEvent(FirebaseAnalytics.Event.SIGN_UP, method);
    }

    public void logFirebaseShareEvent(String method) {
        logFirebaseMethodEvent(FirebaseAnalytics.Event.SHARE, method);
    }

    /**
     * logs the taps on the engagement currency view of the action bar
     */
    public void logEngagementViewClick(ViewGroup viewGroup, String source) {
        viewGroup.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                logCustomFirebaseEvent(getString(R.string.fb_analytics_engagement_view_click), "source", source);
            }
            return false;
        });
    }

    /**
     * fires the challenge of the event on the view, e.g. "click_share_fb"
     */
    public void trackEngagementChallenge(View view, EngagementEngine.CHALLENGE_EVENT event) {
        if (getAppConfig().cfg().useEngagement()) {
            String challenge = event.name().toLowerCase() + "_" + getResources().getResourceEntryName(view.getId());
            EngagementEngine.getInstance().fireChallenge(challenge);
        }
    }

    /* ================================================================*/
    /* UI                                                               */
    /* ================================================================*/

    /**
     * action bar with back button for the screens above the cube
     */
    public void set_actionbar(String title, int design) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View customActionBarView = LayoutInflater.from(this).inflate(
                design == 1 ? R.layout.action_bar_back_1 : R.layout.action_bar_back_home, null);
        customActionBarView.setBackgroundColor(getAppConfig().getBaseColor());

        ViewGroup vgBackView = customActionBarView.findViewById(R.id.ee_wrapper_nav_back);
        if (getAppConfig().cfg().useEngagement()) {
            logEngagementViewClick(vgBackView, getTag());
            EngagementEngine.getInstance().addCurrencyView(vgBackView);
        } else {
            vgBackView.setVisibility(View.INVISIBLE);
        }

        ImageButton back = customActionBarView.findViewById(R.id.navbar_back);
        back.setOnClickListener(this::onNavBarBackClick);

        ImageButton logo = customActionBarView.findViewById(R.id.navbar_logo);
        if (logo != null) {
            if (getAppConfig().getAppLogoUrl() != null) {
                Glide.with(this).load(getAppConfig().getAppLogoUrl()).into(logo);
            }
            if (design == 1) {
                logo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.navigationbar_logo_1, null));
            }
        }

        TextView appTitle = findViewById(R.id.app_title);
        if (appTitle != null && getAppConfig().cfg().redesign_titles()) {
            if (title != null && !title.equals("")) {
                appTitle.setText(title);
                appTitle.setVisibility(View.VISIBLE);
            } else {
                appTitle.setVisibility(View.GONE);
            }
        }

        actionBar.setCustomView(customActionBarView);
        Utils.removeActionbarMargin(customActionBarView);
        actionBar.show();
    }

    /**
     * status bar in the base color of the app
     *
     * @param pos the cube page shown
     */
    public void changeStatusbarColor(int pos) {
        getWindow().setStatusBarColor(getAppConfig().getBaseColor());
    }

    public void showProgressDialog(String message) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * @param isError errors stay until they are dismissed
     */
    public void showUserMessage(View view, String message, boolean isError) {
        Snackbar snackbar = Snackbar.make(view, message, isError ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        if (isError) {
            Utils.setSnackbarBackgroundColor(this, snackbar, R.color.red);
            Utils.setSnackbarTextColor(snackbar, getResources().getColor(R.color.white));
            Utils.setSnackbarDismissAction(snackbar);
        }
        snackbar.show();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
