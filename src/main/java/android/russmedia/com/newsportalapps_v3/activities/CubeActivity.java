/*
 * Runs the app's main screen: a swipeable pager of page fragments with a custom action bar, a
 * sticky live-video widget, in-app update prompts and a realtime data polling loop. onCreate may
 * start a Play update check first, and extended_init then finishes start-up: widgets, spinner,
 * login, push, engagement and deeplinks. init_data_received turns the page config into fragments
 * and swaps the spinner for the CubePager. ViewModel observers send action-bar requests and
 * list-data events to the matching page. ActivityMenu hands its choice back through
 * onActivityResult into the result_* fields, and the next onResume acts on them and clears them.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.ChartBeatTask;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.caching.DashboardArticleIds;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListStickyVideoWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.PromobarConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.fragments.CategoryFragment;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.fragments.WeatherFragment;
import android.russmedia.com.newsportalapps_v3.fragments.WebviewFragment;
import android.russmedia.com.newsportalapps_v3.helper.CubeTransformer;
import android.russmedia.com.newsportalapps_v3.helper.EngagementAnimations;
import android.russmedia.com.newsportalapps_v3.helper.FullScreenHelper;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.russmedia.com.newsportalapps_v3.helper.RMAlertDialog;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.ReviewDialogCheck;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.intelligence.VerySimplePagerAdapter;
import android.russmedia.com.newsportalapps_v3.misc.CubePager;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.russmedia.com.newsportalapps_v3.settings.UseEngagementSetting;
import android.russmedia.com.newsportalapps_v3.widgets.GirlsWidget;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pushwoosh.Pushwoosh;
import com.russmedia.debugconsole.Logger;
import com.russmedia.engagement.EngagementEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The main starting point of the app
 */

public class CubeActivity extends RMActivity implements InstallStateUpdatedListener {

    // Action Bar
    private ActionBar actionBar;
    /**
     * Replaced by a freshly inflated view on every set_actionbar call. onResume looks up the
     * engagement wrapper inside it, so set_actionbar must have run at least once before that code
     * path.
     */
    private View customActionBarView = null;

    // Dashboard Logic
    ImageButton drawerBut;
    /**
     * Receives the same click listener and enabled state as drawerBut, so tapping the icon or its
     * surrounding layout behaves the same.
     */
    LinearLayout drawerBut_layout;
    /**
     * Stays null until init_data_received creates it. set_actionbar only wires the menu button
     * once it is non-null.
     */
    MenuClicklistener menu_click_listener = null;

    /**
     * Both stay null until init_data_received builds them, which is why most navigation methods
     * check them before use.
     */
    public CubePager mPager;
    public VerySimplePagerAdapter mAdapter;

    /**
     * Page index that scrollToTop passes to the adapter. It keeps its initial value of 0 within
     * this class.
     */
    private int pager_position = 0;
    /**
     * Overwritten in init_data_received with the fixed page slot returned by create_fragment for
     * the first config entry. first_fragment_loaded compares against it.
     */
    private int first_fragment = 3;                    // Page that is loaded first
    /**
     * One-shot flag: after the designated first page reports its creation, first_fragment_loaded
     * ignores any further reports.
     */
    private boolean first_fragment_load = true;

    /**
     * onActivityResult sets this to false for menu results so the following onResume skips one
     * history track, and onResume then sets it back to true.
     */
    public boolean track = true;                    // indicates if navigation state should be tracked into HISTORY
    /**
     * Makes the pager's first onPageSelected (the initial setCurrentItem) skip tracking; every
     * later selection is tracked once scrolling goes idle.
     */
    public boolean first_load = true;
    /**
     * Created in extended_init and passed into every JsonParser.getListElements call made for list
     * events.
     */
    private DashboardArticleIds dashboardArticleIds;
    private ArticleDetailCache adc;
    /**
     * Holds one fragment per accepted page config entry, in pager order. Once it is non-empty,
     * init_data_received refuses to rebuild.
     */
    public ArrayList<RMFragment> fragmentList = null;

    /**
     * These fields are filled in onActivityResult and consumed once by onResume, which resets them
     * to null/0.
     */
    private String result_url = null;                // Receives navigation data from child activity
    private String result_viewtype = null;
    private String result_view_title = null;
    private int result_design = 0;
    /**
     * When true, onResume starts a location lookup and reloads the current page. The location
     * callback clears it.
     */
    private boolean result_locate = false;

    /**
     * Request code for ActivityMenu. onActivityResult matches on it to store the chosen
     * navigation.
     */
    private static final int REQUEST_MENU = 0;

    private String TAG = "CubeActivity";

    private boolean show_nav_titles = true;            // some apps do not show title in navbar
    /**
     * Both are read from boolean resources in extended_init and applied by processTitle.
     */
    private boolean uppercase_navtitles = false;

    /**
     * Filled in extended_init for "services" deeplinks and consumed once by
     * check_native_service_pushurl after the pager exists.
     */
    public String native_service_pushurl = null;        // When deeplink targets native service

    /**
     * 0 means "not yet computed"; the next coin-count change rounds the count up to the next
     * multiple of 100.
     */
    private int engagement_nextAnimationAt = 0;                // When next animation should be shown
    private Boolean animationScheduled = false;                // If Animation is scheduled and recurrent actions should be stopped
    private Handler realtimeUpdateHandler = new Handler();    // Update loop for ChartBeat
    /**
     * Guards enableRealtimeDataTimer so the update runnable is never posted twice. The runnable
     * also checks it before rescheduling itself.
     */
    boolean realtimeDataUpdaterRunning = false;
    /**
     * Index into the sticky widget's YouTube ID list. It advances when a video ends and wraps back
     * to 0 after the last one.
     */
    private int currentVideoID = 0;
    /**
     * Toggled between 0 and 100 by the mute button. onReady resets it to 0 so playback starts
     * muted.
     */
    private int volume = 0;
    /**
     * Set by the YouTube fullscreen listener. onBackPressed checks it first to leave fullscreen
     * before doing any page navigation.
     */
    private boolean fullScreenVideo = false;
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerInitListener youTubePlayerInitListener;
    private YouTubePlayerFullScreenListener youTubePlayerFullScreenListener;
    private YouTubePlayerView youTubePlayerView;
    private WebView vimeoPlayerView;
    /**
     * True while the sticky widget is expanded. expandLiveVideo returns without action when it is
     * already set, and collapseLiveVideo clears it.
     */
    private boolean expandedSticky = false;
    /**
     * Wall-clock milliseconds of the last onPause. It is 0 until the first pause, which makes the
     * 8-minute check in onResume skip.
     */
    private long timePaused;
    /**
     * Updated only while the activity is not paused, so the PAUSED state caused by leaving the
     * screen does not clear it. onResume restarts playback when it is true.
     */
    private boolean restartVideo = false;
    private boolean activityPaused = false;
    private ListStickyVideoWidget stickyVideoObject;
    /**
     * Replaced on every list data event; getChartBeatElement scans it.
     */
    ArrayList<ListObject> aufmarr = new ArrayList<>();        // aufmacher-Liste
    /**
     * The list element of type 19 taken from the first data that contains one. The realtime timer
     * only starts while it is non-null.
     */
    ListObject chartBeat = null;
    /**
     * Container of the sticky live-video widget, looked up in extended_init. The video methods
     * find every sub-view inside it.
     */
    private View stickyVideo;

    // Update Logic
    private AppUpdateManager appUpdateManager;
    private static final String TAG_UPDATE = "Updater";
    /**
     * Request code for the Play update flow, handled in onActivityResult.
     */
    private static final int REQUEST_UPDATE = 1;
    /**
     * Set before an update flow starts so checkUpdateAvailable offers an update at most once per
     * activity instance on API 21 and later.
     */
    private Boolean updateDialogShown = false;
    /**
     * True once the immediate (forced) update path is chosen. onResume then skips most of its
     * work, and a cancelled update result finishes the activity.
     */
    private Boolean forceUpdate = false;
    //Change Dashboard
    private boolean dashboardNew = false;
    /**
     * Previous coin count seen by the engagement text watcher; it is the baseline for how many
     * coins were just collected.
     */
    private int lastCoinCount = 0;
    /**
     * Coin delta caused by a login-state switch. A later change of exactly this size is not logged
     * as collected.
     */
    private int ignoreValue;
    /**
     * Login state at the last coin-count baseline. When it differs from the current state, the
     * coin jump is treated as a login effect.
     */
    private Boolean lastGain_userLoggedIn = false;
    /**
     * Realtime database root. onResume reads an emergency URL from it.
     */
    private DatabaseReference mDatabase;

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Dispatches API responses by numeric responseID. Each branch parses token its own way, and
     * IDs not listed are ignored.
     */
    @Override
    public void apiResponseReceived(String token, int responseID) {
        // Reads the saved autologin data; with an empty map nothing happens, even if a token
        // arrived.
        if (responseID == 6) {
            Map<String, String> tmp = User.autologinGetSavedToken(this);
            if (!tmp.isEmpty()) {
                ApiCommunicator.handle_autologin_result(this, token, tmp);
                // A failed autologin shows a dialog with the error text and then logs the user out
                // locally.
                if (User.hasError(this)) {
                    RMAlertDialog alert = new RMAlertDialog();
                    alert.setHeadline("Du wurdest abgemeldet");
                    alert.setText(User.getErrorText(this));
                    alert.showDialog(this);

                    User.logout(this);
                } else {
                    UserObject current_user = User.getUserData(this);
                    // On success the engagement connection is reopened with the user's id and
                    // login, replacing the anonymous connection opened in extended_init.
                    if (current_user != null) {
                        if (getAppConfig().cfg().useEngagement()) {
                            EngagementEngine.getInstance().initConnection(this, current_user.user_id, current_user.user_login, SharedPreferencesCache.getBoolean(this, "teeDevApiActive", false));
                            EngagementEngine.getInstance().addGetParams(Utils.getEngagementParams(current_user));
                        }
                    }
                    User.disablePurTracking(this);
                }

            }
        } else if (responseID == 24) {
            ApiCommunicator.handle_login_result(this, token);
            if (User.hasError(this)) {
                Toast.makeText(this, User.getErrorText(this), Toast.LENGTH_LONG).show();
            }
        } else if (responseID == 21) {
            // Parses token as JSON. Only when "_status" is true and a push token is stored does it
            // request push settings and register with the engagement engine. Registration happens
            // only if engagement is enabled and user data exists, and pushes are enabled or not
            // available. An empty hardware id from Pushwoosh uses the one-argument registration.
            try {
                JSONObject json = new JSONObject(token);
                if (json.has("_status")) {
                    if (json.getBoolean("_status")) {
                        String pushtoken = SharedPreferencesCache.getString(this, "pushtoken", "");
                        String pushuid = Pushwoosh.getInstance().getHwid();
                        if (!pushtoken.equals("")) {
                            ApiCommunicator.pushnotification_get(this, getString(R.string.setting_push_service), pushtoken);
                            boolean use_eng = new UseEngagementSetting().getValue(this);
                            if (use_eng && EngagementEngine.getInstance().getUserDate() != null) {
                                if (EngagementEngine.getInstance().getUserDate().is_pushes_enabled() || !EngagementEngine.getInstance().getUserDate().is_pushes_available()) {
                                    if (!pushuid.equals("")) {
                                        EngagementEngine.getInstance().handlePushRegistration(pushtoken, pushuid);
                                    } else {
                                        EngagementEngine.getInstance().handlePushRegistration(pushtoken);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key only prints the stack trace; no state changes.
                e.printStackTrace();
            }
        } else if (responseID == 20) {
            // Registers every push category when "_status" is true and the response carries no
            // "notificationStates" key.
            try {
                JSONObject json = new JSONObject(token);
                if (json.has("_status")) {
                    if (!json.has("notificationStates") && json.getBoolean("_status")) {
                        getAppConfig().getPushConfig().registerAllCategs();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void jsonReceived(JSONObject json, int responseID, boolean success) {
        super.jsonReceived(json, responseID, success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is stretched and hidden, and the content view set, before super.onCreate
        // runs; the bar stays hidden until set_actionbar shows it again.
        PromobarConfig.stretchActionBar(this);
        hideActionbarForSplashVisibility();
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        this.mDatabase = FirebaseDatabase.getInstance().getReference();
        // Snapshot of the dashboard preference; onPostResume compares against it to detect a
        // change made elsewhere.
        dashboardNew = SharedPreferencesCache.getBoolean(this, "dashboard_new", false);
        // Set by the console's own restart path so the debug console comes back after the activity
        // is recreated.
        if (getIntent().getBooleanExtra("restartConsole", false)) {
            initConsole();
        }
        // With an update config, start-up continues here only if checkUpdateAvailable returns
        // false. For a forced update, extended_init runs later from the update-info callbacks, and
        // only when the immediate flow cannot start.
        if (getAppConfig().getUpdateScreenConfig() != null) {
            if (!checkUpdateAvailable()) {
                extended_init();
            }
        } else {
            extended_init();
        }
    }

    @Override
    public void initObservers() {
        super.initObservers();
        // Action-bar requests apply only when their page number equals the current real cube
        // position. Before the pager exists get_cube_pos returns -1, so requests are dropped then.
        ViewModelProviders.of(this).get(ActionBarModel.class)
                .getRequest().observe(this, request -> {
            int type = request.getNavigationType();
            String title = request.getTitle();
            int design = request.getDesign();
            int cubePos = get_cube_pos();
            if (request.getPageNr() == cubePos) {
                set_actionbar(type, title, design, request.getMenuIconRes());
            }
        });
        ViewModelProviders.of(this).get(EventModel.class)
                .getRequest().observe(this, eventData -> {
            int fragPos = eventData.getOnPage();
            int eventType = eventData.getEventType();
            JSONObject json = JsonParser.JSONObject(eventData.getEventData());

            // Event type 1 clears the ad cache, 4 delivers a page's list data and 5 appends more
            // items; any other type is ignored.
            if (eventType == 1) {
                flushAdCache();
            } else if (eventType == 4) {
                // Data received
                Boolean firstfrag = getString(R.string.app_name).equals("VOL.AT") && fragPos == 0;
                // The final flag is true only for page 0 when the app name resource matches one
                // specific value; the type-5 branch always passes false.
                aufmarr = JsonParser.getListElements(this, getArticleDetailCache(),
                        dashboardArticleIds, TAG, json,
                        false, getAdvertisement(),
                        getString(R.string.article_template_add_ext),
                        getResources().getBoolean(R.bool.redesign_aufmacher), firstfrag);

                JSONObject config = JsonParser.getConfig(json);
                RMListData data = new RMListData(config, aufmarr);

                // Until the adapter exists, list data is not handed to any fragment, but the
                // chartBeat element is still looked up from it.
                if (mAdapter != null) {
                    RMFragment frag = (RMFragment) mAdapter.getItem(fragPos);
                    // If the page-0 fragment is not attached yet, the pager is moved to position 3
                    // and then to 0 before the data is delivered.
                    if (frag.getPage() == 0) {
                        if (!frag.isAdded()) {
                            showCubePos(3);
                            showCubePos(0);
                        }
                    }
                    frag.dataReceived(data, true);
                }
                getChartBeatElement(aufmarr);
            } else if (eventType == 5) {
                // More data received
                aufmarr = JsonParser.getListElements(this, getArticleDetailCache(), dashboardArticleIds, TAG,
                        json, false, getAdvertisement(), getString(R.string.article_template_add_ext),
                        getResources().getBoolean(R.bool.redesign_aufmacher), false);
                // There is no adapter null check here, so this branch requires init_data_received
                // to have already built the pager.
                RMFragment frag = (RMFragment) mAdapter.getItem(fragPos);
                frag.insertLoadMore(aufmarr);
                // Only the "config" sub-object of the response is handed to the fragment's
                // tracking.
                JSONObject config = JsonParser.getJSONObject(json, "config");
                frag.track(config);
            }
        });
    }

    /**
     * Lazily creates the article cache on first access; every later caller shares the same
     * instance.
     */
    public ArticleDetailCache getArticleDetailCache() {
        if (adc == null) {
            adc = new ArticleDetailCache();
        }
        return adc;
    }

    /**
     * Every call adds one to the persisted "articles_read" counter, hits and misses alike;
     * showNewReview reads that counter. Returns the deserialized cached article, or null when the
     * URL is not cached.
     */
    public ArticleDetail getArticleDetail(String url) {
        SharedPreferencesCache.putInt(this, "articles_read", SharedPreferencesCache.getInt(this, "articles_read", 0) + 1);
        String articleDetailJSONCached = getArticleDetailCache().get(url);
        if (articleDetailJSONCached != null) {
            return (ArticleDetail) Utils.deSerialize(articleDetailJSONCached);
        }
        return null;
    }

    /**
     * Keeps the bar hidden during the splash; set_actionbar calls show() once a bar layout is
     * installed.
     */
    private void hideActionbarForSplashVisibility() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.hide();
    }

    /**
     * Finishes the start-up; invoked from onCreate or when no update
     * can be started.
     */
    private void extended_init() {

        // The app name resource selects app-specific behaviour below: the dashboard toggle, the
        // realtime timer and the first-page flag in the data observer.
        String appname = getString(R.string.app_name);

        // Disable new dashboard
        if (!getRemoteBool("portrait_mode_is_available") || !appname.equals("VOL.AT")) {
            // The new dashboard is forced off unless the remote flag is on and the app name
            // matches; onPostResume then sees the change and reloads the first page.
            SharedPreferencesCache.putBoolean(this, "dashboard_new", false);
        }

        //ForceUpdate Widget
        int[] allWidgetIds = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, GirlsWidget.class));

        // Broadcasts ACTION_APPWIDGET_UPDATE with every placed GirlsWidget id so each one
        // refreshes at start-up.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        sendBroadcast(intent);

        PackageManager packageManager = getApplicationContext().getPackageManager();

        // The widget component is enabled or disabled by a remote flag; DONT_KILL_APP keeps the
        // process alive while the component state changes.
        if (!getRemoteBool("widget_girls_enabled")) {
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GirlsWidget.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GirlsWidget.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        // Inflates the layout again. Every view lookup below, including the spinner and the sticky
        // video, refers to this new hierarchy.
        setContentView(R.layout.activity_main);

        // The animated spinner stays visible until replacePlaceHolderWithPager hides it and adds
        // the pager to the same holder.
        GifImageView pBar = (GifImageView) findViewById(R.id.spinner);
        pBar.setGifImageResource(R.drawable.loading_spinner);
        RelativeLayout layout = findViewById(R.id.spinner_holder);
        layout.setVisibility(View.VISIBLE);

        stickyVideo = findViewById(R.id.sticky_video_widget);

        if (getLocatonManager().request_location()) {
            requestLocation(null);
        }

        // Type 2 installs the plain home bar, without promobar setup or menu wiring, until pages
        // exist.
        set_actionbar(2, null);

        dashboardArticleIds = new DashboardArticleIds(this);
        // Starts the autologin; its result comes back through apiResponseReceived with response id
        // 6.
        User.autologin(this);

        // Pushwoosh
        PushWoosh.init(this);

        Resources resources = getResources();
        show_nav_titles = resources.getBoolean(R.bool.show_nav_titles);
        uppercase_navtitles = resources.getBoolean(R.bool.uppercase_navtitles);

        // The engagement connection opens anonymously here. A successful autologin reopens it with
        // user data.
        if (getAppConfig().cfg().useEngagement()) {
            //Engagement
            EngagementEngine.getInstance().initConnection(this, null, null, SharedPreferencesCache.getBoolean(this, "teeDevApiActive", false));
            EngagementEngine.getInstance().setCustomPointsBackgroundColor(getRemoteString("navigationbar_tee_button_background_color_hex"));
        }

        // "services" deeplinks wait until the pager exists, because init_data_received runs
        // check_native_service_pushurl. Other deeplinks open straight away as articles, using
        // result_design, which is still 0 at this point.
        String pushurl = checkDeeplinkFromIntent();
        if (pushurl != null && pushurl.startsWith("services")) {
            native_service_pushurl = pushurl;
        } else {
            // go there automatically when we return from the deeplink
            if (pushurl != null) {
                openArticle(pushurl, result_design, null);
            }
        }

        if (appname.equals("VOL.AT")) {
            enableRealtimeDataTimer(true);
        }

        // Baseline for the coin watcher's login-switch check.
        lastGain_userLoggedIn = User.isUserLoggedin(this);

        User.disablePurTracking(this);

        // Load local Config at the beginning
        JSONObject config = getJsonCache().getJsonObject(getString(R.string.pageconfig));
        // A cached page config is replayed through jsonReceived with id 26 and success false, so
        // the base class can build pages before any network response.
        if (config != null) {
            jsonReceived(config, 26, false);
        }

        // One-time check: an install that already stored "ArticleTemplate" is treated as not being
        // a first open. The check flag is then cleared so it never runs again.
        if (SharedPreferencesCache.getBoolean(this, "first_open_check", true)) {
            if (SharedPreferencesCache.getString(this, "ArticleTemplate", null) != null) {
                SharedPreferencesCache.putBoolean(this, "first_open", false);
            }
            SharedPreferencesCache.putBoolean(this, "first_open_check", false);
        }

        // The privacy dialog keeps appearing on every start-up while "first_open" is still true.
        if (SharedPreferencesCache.getBoolean(this, "first_open", true)) {
            showPrivacyDialog();
        }
    }

    /**
     * Logs the "shown" analytics event and opens ActivityPrivacyDialog with the privacy banner URL
     * in the "urlToLoad" extra.
     */
    private void showPrivacyDialog() {
        logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_privacy_dialog_shown), "shown", "");
        Intent intent = new Intent(this, ActivityPrivacyDialog.class);
        Bundle bundle = new Bundle();
        String urlToLoad = getString(R.string.url_privacy_banner);
        bundle.putString("urlToLoad", urlToLoad);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Swaps the first two of exactly four page entries in place; for example [A, B, C, D] becomes
     * [B, A, C, D]. Any entries after the fourth are dropped, and fewer than four entries throws.
     * The menu config is swapped too so the menus stay paired with their pages.
     */
    private void radiofm1_no_api_hack(ArrayList<PagerItemConfig> Pager) {
        PagerItemConfig news = Pager.get(1);
        PagerItemConfig radio = Pager.get(0);
        PagerItemConfig  social = Pager.get(2);
        PagerItemConfig  hurra = Pager.get(3);
        Pager.clear();
        Pager.add(0, news);
        Pager.add(1, radio);
        Pager.add(2, social);
        Pager.add(3, hurra);
        getAppConfig().getMenuConfig().swap_entries();
    }

    /**
     * The spinner is set INVISIBLE rather than removed, so the holder keeps its layout while the
     * pager is added as a new child.
     */
    private void replacePlaceHolderWithPager() {
        ViewGroup layout = (ViewGroup) findViewById(R.id.spinner_holder);
        GifImageView pBar = layout.findViewById(R.id.spinner);
        pBar.setVisibility(View.INVISIBLE);
        mPager = (CubePager) (LayoutInflater.from(CubeActivity.this).inflate(R.layout.cube_pager, layout, false));
        layout.addView(mPager);

        // If the cube transformer fails, the pager still works, just without the cube page effect.
        try {
            CubeTransformer transformer = new CubeTransformer();
            mPager.setPageTransformer(true, transformer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init_data_received(ArrayList<PagerItemConfig> Pager) {
        // Returns without action when config is missing or fragments already exist, so repeated
        // config deliveries never rebuild the pager.
        if (getAppConfig() == null || getAppConfig().getCubePageConfig() == null) return;
        if (fragmentList != null && fragmentList.size() > 0) {
            return;
        }

        if (getString(R.string.app_name).equals("Radio FM1")) {
            radiofm1_no_api_hack(getAppConfig().getCubePageConfig());
        }

        int Pages = Pager.size();
        fragmentList = new ArrayList<RMFragment>();

        // One create_fragment call per config entry. An entry of unknown type adds no fragment, so
        // fragmentList can be shorter than the config list.
        for (int a = 0; a < Pages; a++) {
            int fragpos = create_fragment(a, fragmentList, Pager);
            if (a == 0) {
                first_fragment = fragpos;
            }
        }

        replacePlaceHolderWithPager();

        mAdapter = new VerySimplePagerAdapter(getSupportFragmentManager(), fragmentList);

        // For a non-endless adapter the offscreen limit equals the page count, which keeps every
        // page alive while swiping.
        if (!mAdapter.isEndless()) {
            mPager.setOffscreenPageLimit(fragmentList.size());
        }

        mPager.setAdapter(mAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int pos = 0;
            boolean track = false;

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Tracking waits until the swipe settles, so only the page where the pager stops
                // is tracked, not pages passed on the way.
                if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    if (track) {
                        ((RMFragment) mAdapter.getItem(mAdapter.getRealPosition(pos))).track(null);    // HISTORY.track
                        track = false;
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Stores the position for the idle handler, which tracks it later.
                pos = this.pos = pos;
                logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_dashboard_swipe), "");
                if (!first_load) {
                    track = true;
                }
                first_load = false;

                // Adapter positions can differ from config positions (for example in endless
                // mode), so every fragment lookup goes through getRealPosition.
                int real_pos = mAdapter.getRealPosition(pos);

                viewChanged(real_pos);
                ((RMFragment) mAdapter.getItem(real_pos)).onFragmentFocused();

            }

        });

        // The initial jump to the adapter's start index fires onPageSelected once; first_load
        // keeps that selection from being tracked.
        mPager.setCurrentItem(mAdapter.getStartIndex(), false);
        menu_click_listener = new MenuClicklistener(0, 0);
        set_actionbar(0, null);

        // Service deeplinks run 100 ms after the pager is set up, giving the pager time to settle
        // before navigateTo uses it.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                check_native_service_pushurl();
            }
        }, 100);
    }

    /**
     * Maps one config entry to a fragment. The category picks the fixed page slot: news is 0,
     * radio 2, social and gemeinde 1, anything else 1. The returned slot does not depend on
     * whether a fragment was added. Social and wetter always get their own fragment types. A
     * "listview" entry becomes a CategoryFragment when its URL starts with the versioned API base,
     * otherwise a WebviewFragment. Other types add nothing.
     */
    public int create_fragment(int number, ArrayList<RMFragment> fragmentList, ArrayList<PagerItemConfig> Pager) {
        String type = Pager.get(number).getType();
        String category = Pager.get(number).getName();
        String url = Pager.get(number).getDataUrl();

        String start_url = Utils.get_versioned_url(this, getString(R.string.url_api_base),
                SharedPreferencesCache.getBoolean(this, "devApiActive", false));

        // The base URL depends on the dev-API flag, so the same page URL can count as API data in
        // one mode and web content in the other.
        boolean api = (url.startsWith(start_url));
        boolean has_searchfield = has_searchfield(number);

        RMFragment.Page fragtype = null;
        int fragpos = 1;

        if (category.equals("news")) {
            fragtype = RMFragment.Page.Dashboard;
            fragpos = 0;
        } else if (category.equals("radio")) {
            fragtype = RMFragment.Page.Radio;
            fragpos = 2;
        } else if (category.equals("social")) {
            fragtype = RMFragment.Page.Social;
            fragpos = 1;
        } else if (category.equals("gemeinde")) {
            fragtype = RMFragment.Page.Hyperlocal;
            fragpos = 1;
        }
        String pconf = null;
        // The page's JSON config is passed to the fragment as a string, or null when the entry has
        // none.
        PagerItemConfig pdata = getAppConfig().getCubePageConfig(number);
        // If not explicitly set later for special fragment types, pass JSON config to RMFragment.newInstance.
        JSONObject config = null;
        if (pdata != null && (config = pdata.getConfig()) != null) {
            pconf = config.toString();
        }

        if (category.equals("social")) {
            fragmentList.add(CategoryFragment.newInstance(url, number, 0, RMFragment.Page.Social, pconf, has_searchfield, category));
        } else if (category.equals("wetter")) {
            fragmentList.add(WeatherFragment.newInstance(number, pconf, Utils.serialize(getAdvertisement()), has_searchfield));
        } else if (type.equals("listview") && api) {
            fragmentList.add(CategoryFragment.newInstance(url, number, 0, fragtype, pconf, has_searchfield, category));
        } else if (type.equals("listview") && !api) {
            fragmentList.add(WebviewFragment.newInstance(url, number, pconf, has_searchfield));
        }
        return fragpos;
    }

    /**
     * True only when the page's first submenu item has type "searchfield"; an empty submenu gives
     * false.
     */
    private boolean has_searchfield(int number) {
        ArrayList<MenuItem> submenu = getAppConfig().getMenuConfig().getCubeMenu(number);
        if (submenu.isEmpty()) return false;        // If menu list is empty, return early with no-searchbtn.
        MenuItem mtm = submenu.get(0);
        return mtm.type.equals("searchfield");
    }

    public void check_native_service_pushurl() {
        // The field is cleared before navigating, so the deferred deeplink runs at most once.
        if (native_service_pushurl != null) {
            String url = native_service_pushurl;
            native_service_pushurl = null;
            navigateTo(url, null, null, 0);
        }
    }

    /**
     * Is called during fragment creation to keep track of first fragment creation.
     * Necessary to trigger first fragment load only after all fragments have been created.
     *
     * @param page Page position(fixed id)
     */
    public void first_fragment_loaded(int page) {
        // Runs only for the first report from the designated page. It then focuses the fragment at
        // adapter position 0, so the first page loads after all fragments exist.
        if (first_fragment_load && page == first_fragment) {

            first_fragment_load = false;

            int real_pos = mAdapter.getRealPosition(0);
            ((RMFragment) mAdapter.getItem(real_pos)).onFragmentFocused();
        }
    }

    @Override
    public void navigateTo(String url, String viewtype, String title, int design) {
        // Uses this activity as context and 0 for the final argument of the base navigation.
        navigateTo(url, viewtype, title, design, this, 0);
    }

    /**
     * Navigate to a certain position in the Cube by name
     *  - example: team(cubepage/listviews can be named in config: "pages")
     *
     * @param url         the Target article URL
     * @param cube_page_name The Element in the Cube
     */
    public void navigate_to_cubepage(String url, String cube_page_name) {

        // getRealPosition gives -1 when no page has that name, and nothing happens then.
        int show_page = getAppConfig().findCubePage(cube_page_name);
        int real_pos = mAdapter.getRealPosition(show_page);
        if (real_pos != -1) {

            // Takes the text after the last '#'; "…/liste#team" stores "team" for the fragment to
            // open when it gets focus. An empty anchor is ignored.
            int pos = url.lastIndexOf("#");            // if anchor exists
            if (pos != -1) {
                String anchor = url.substring(pos + 1, url.length());
                if (!anchor.equals("")) {
                    ((RMFragment) mAdapter.getItem(real_pos)).setNavigateTosubpageWhenFocused(anchor);
                }
            }
            showCubePos(show_page);
        }
    }

    public String get_current_title() {
        // Returns null when the current position has no config, which includes -1 before the pager
        // exists.
        int pos = get_cube_pos();
        PagerItemConfig pdata = getAppConfig().getCubePageConfig(pos);
        if(pdata != null){
            return pdata.getTitle();
        }
        return null;
    }

    public int get_cube_pos() {
        // Returns -1 until init_data_received has created the pager and adapter.
        if (mPager == null || mAdapter == null) return -1;
        int pos = mPager.getCurrentItem();
        int real_pos = mAdapter.getRealPosition(pos);
        return real_pos;
    }

    /**
     * Shows a certain Cube position by its absolute position
     *
     * @param pos Absolute position
     */
    public void showCubePos(int pos) {
        // An endless adapter is moved one page at a time with animation, by the signed distance
        // the adapter computes; a distance of -2 gives two steps to the left. A non-endless pager
        // jumps straight to the position without animation.
        if (mAdapter != null) {
            if(mAdapter.isEndless()) {
                int path = mAdapter.calculateDistanceToPage(pos, mPager.getCurrentItem());
                for (int i = 0; i < Math.abs(path); i++) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + ((path < 0) ? -1 : 1), true);
                }
            } else {
                mPager.setCurrentItem(pos, false);
            }
        }
    }

    public void scrollToTop() {
        // Asks the adapter to scroll the page at pager_position to the top.
        mAdapter.scrollToTop(pager_position);
    }

    @Override
    public void onBackPressed() {
        // Order matters: leaving fullscreen video comes first, then the current fragment may
        // handle back, then any other page returns to page 0. On page 0 the task moves to the
        // background instead of finishing. Before the pager exists the default behaviour applies.
        if (fullScreenVideo && youTubePlayerView != null) {
            youTubePlayerView.exitFullScreen();
        } else if (mPager != null && mAdapter != null) {
            int pos = mPager.getCurrentItem();
            int real_pos = mAdapter.getRealPosition(pos);
            if (((RMFragment) mAdapter.getItem(real_pos)).onBackPressed()) {
                return;
            } else if (real_pos != 0) {
                showCubePos(0);
                return;
            } else {
                moveTaskToBack(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    public void showNewReview() {
        // Needs at least 10 read articles. The counter is reset before the request, so the next
        // prompt needs 10 more reads even if the flow fails.
        if (SharedPreferencesCache.getInt(this, "articles_read", 0) < 10) return;
        SharedPreferencesCache.putInt(this, "articles_read", 0);
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Detects a dashboard preference changed while the activity was in the background, flips
        // the snapshot and reloads the first page. This needs fragmentList to exist.
        if (dashboardNew != SharedPreferencesCache.getBoolean(this, "dashboard_new", false)) {
            dashboardNew = !dashboardNew;
            fragmentList.get(0).reloadFragment(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityPaused = false;
        // Every resume reads an emergency URL from the realtime database. A non-empty string opens
        // ActivityExtWebview with NEW_TASK | CLEAR_TASK, which replaces the current task.
        mDatabase.child("Android").child(getString(R.string.database_firebase_emergency)).get()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e("firebase", "Error getting data", task.getException());
                    } else {
                        Log.d("firebase", String.valueOf(task.getResult().getValue()));
                        if (task.getResult().getValue() instanceof String) {
                            String result = (String) task.getResult().getValue();
                            if (result != null && !result.isEmpty()) {
                                Intent intent = new Intent(this, ActivityExtWebview.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("urlToLoad", result);
                                bundle.putInt("design", 0);
                                bundle.putBoolean("emergency", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                });


        // Only with the new dashboard active, and only after a real pause, is the page scrolled
        // back to the top.
        if (timePaused != 0 && timePaused + 480000 < System.currentTimeMillis()) { // 8 minutes
            if (SharedPreferencesCache.getBoolean(this, "dashboard_new", false)) {
                scrollToTop();
            }
        }
        // Autologin runs again on every resume, not only at start-up.
        User.autologin(this);

        ReviewDialogCheck.checkReviewPopup(this);

        // only do this if forceUpdate = false
        if (!forceUpdate) {

            // A forced update skips this whole block, so no engagement views, tracking or pending
            // navigation run while an immediate update is pending.
            if (getAppConfig().cfg().useEngagement()) {
                ViewGroup vgMainView = customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                EngagementEngine.getInstance().addCurrencyView(vgMainView);
            }

            // Coin animations scheduled by the text watcher are only shown here, on the next
            // resume.
            checkEngagementAnimation();

            // Restarts the polling loop stopped in onPause; it does nothing until a chartBeat
            // element is known.
            enableRealtimeDataTimer(true);

            // Re-enables the menu button, which the menu click disabled before opening
            // ActivityMenu.
            enableMenuButton(true);

            if (hasDataChanged()) {
                if (mPager != null && mAdapter != null && fragmentList != null) {
                    int pos = mPager.getCurrentItem();
                    int real_pos = mAdapter.getRealPosition(pos);
                    fragmentList.get(real_pos).dataChanged();
                }
            }

            // A resume that follows a menu result skips one track, and the flag is restored for
            // the next resume.
            if (track) {
                if (mPager != null && mAdapter != null && fragmentList != null) {
                    int pos = mPager.getCurrentItem();
                    int real_pos = mAdapter.getRealPosition(pos);
                    fragmentList.get(real_pos).track(null);    // HISTORY.track
                }
            } else {
                track = true;
            }

            // A menu choice needs both a URL and a view type. The fields are cleared right after
            // use, so the navigation happens once.
            if (result_url != null && result_viewtype != null) {
                navigateTo(result_url, result_viewtype, result_view_title, result_design);
                result_url = null;
                result_viewtype = null;
                result_view_title = null;
                result_design = 0;
            }

            // The current page index is captured now and reused in the callback. The callback
            // stores the location, caches hyperlocal service params with the township, and reloads
            // that page with the township URL. The township replaces "%s" and the URL is versioned
            // by the dev flag.
            if (result_locate) {
                RMPermission.flush_location_permission_cache(this);
                getLocatonManager().change_weather_location(this, null, null);
                int pos = mPager.getCurrentItem();
                int real_pos = mAdapter.getRealPosition(pos);
                ((RMFragment) fragmentList.get(real_pos)).showLoadIndicator();
                requestLocation(new LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        result_locate = false;

                        getLocatonManager().set_location(CubeActivity.this, location);

                        ServiceParams pdt = UtilsService.getStandardServiceParams(
                                getLocatonManager().get_lat_lon(),
                                UtilsService.ServiceType.HYPERLOCAL
                        );
                        pdt.setTownship(getLocatonManager().get_service_township());
                        UtilsService.setServiceParamsCached(CubeActivity.this, pdt);

                        String url = getString(R.string.url_township).replace("%s", getLocatonManager().get_service_township());
                        url = Utils.get_versioned_url(CubeActivity.this, url,
                                SharedPreferencesCache.getBoolean(CubeActivity.this, "devApiActive", false));

                        fragmentList.get(real_pos).reloadFragment(url);

                    }
                });
            }
        }

        // Playback resumes only if the video was playing when the user last changed its state
        // while the activity was visible.
        if (restartVideo && youTubePlayer != null) {
            youTubePlayer.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityPaused = true;
        // Stores the pause time for the 8-minute check in onResume and stops the polling loop so
        // no requests run in the background.
        timePaused = System.currentTimeMillis();
        enableRealtimeDataTimer(false);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so checkDeeplinkFromIntent reads the new intent. Service deeplinks
        // navigate at once here because the pager already exists.
        setIntent(intent);
        String pushurl = checkDeeplinkFromIntent();
        if (pushurl != null && pushurl.startsWith("services")) {
            navigateTo(pushurl, null, null, 0);
        } else {
            // go there automatically when we return from the deeplink
            if (pushurl != null) {
                openArticle(pushurl, result_design, null);
            }
        }
    }

    public void viewChanged(int new_pos) {
        // Each page change recolours the status bar for the new real position.
        changeStatusbarColor(new_pos);
    }

    public void set_actionbar(int nav_type, String custom_title) {
        // Defaults: design 0, and altIconRes -1, which keeps the layout's own menu icon.
        set_actionbar(nav_type, custom_title, 0);
    }

    public void set_actionbar(int nav_type, String custom_title, int design) {
        set_actionbar(nav_type, custom_title, design, -1);
    }

    /**
     * Checks whether the app title should be shown
     *
     * @param title Custom text
     * @return The navbar/topbar title
     */
    private String processTitle(String title) {

        // An empty title becomes null, and titles are always null when nav titles are off. With
        // uppercase on, "Sport" becomes "SPORT".
        if (title != null && title.equals("")) title = null;        // Prevent empty title
        if (!show_nav_titles) title = null;
        if (uppercase_navtitles && title != null) {
            title = title.toUpperCase();
        }

        return title;
    }

    /**
     * A null title hides the view with GONE so it takes no space.
     */
    private void switchAppTitle(TextView text, String processedTitle) {
        if (processedTitle != null) {
            text.setText(processedTitle);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and installs a new custom bar on each call. Type 0 is the home bar with promobar,
     * engagement and menu; type 1 is the back bar; type 2 is a plain home bar. Any other type
     * reuses the previously inflated view.
     */
    public void set_actionbar(int nav_type, String custom_title, int design, int altIconRes) {

        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater li = LayoutInflater.from(this);

        custom_title = processTitle(custom_title);

        if (nav_type == 0) {

            customActionBarView = li.inflate(R.layout.action_bar_home, null);
            getAppConfig().getPromobarConfig().initialize(this, customActionBarView);
            customActionBarView
                    .setBackgroundColor(getAppConfig().getBaseColor());            // Basis color
            // Design 999 overrides the base colour with white and shows the "vplus" view.
            if (design == 999) {
                customActionBarView.setBackgroundColor(getResources().getColor(R.color.white));            // Basis color
                customActionBarView.findViewById(R.id.vplus).setVisibility(View.VISIBLE);
            }

            // Without engagement the wrapper is made INVISIBLE, not GONE, so the bar layout keeps
            // its spacing.
            if (getAppConfig().cfg().useEngagement()) {
                ViewGroup vgMainView = customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                logEngagementViewClick(vgMainView, "cube");
                EngagementEngine.getInstance().addCurrencyView(vgMainView);
                setupEngagementAnimation(vgMainView);
            } else {
                ViewGroup vgMainView = customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                vgMainView.setVisibility(View.INVISIBLE);
            }

            TextView header = customActionBarView.findViewById(R.id.navbar_home_text);
            TextView appTitle = null;
            // With redesigned titles the title goes to the activity layout's app_title view
            // instead of the bar's header.
            if (getAppConfig().cfg().redesign_titles()) {
                appTitle = findViewById(R.id.app_title);
            } else {
                appTitle = header;
            }
            switchAppTitle(appTitle, custom_title);

            // Menu listener for the current cube page
            if (mPager != null && mAdapter != null) {
                // A new listener is built for the current page and design, so the menu opens for
                // the page on screen.
                int cur_page = mPager.getCurrentItem();
                int real_pos = mAdapter.getRealPosition(cur_page);
                menu_click_listener = new MenuClicklistener(real_pos, design);
            }
            // menu_click_listener is only non-null after init_data_received created the pager, so
            // mPager and mAdapter are set in this block.
            if (menu_click_listener != null) {
                drawerBut = (ImageButton) customActionBarView.findViewById(R.id.navbar_menu);
                drawerBut_layout = (LinearLayout) customActionBarView.findViewById(R.id.navbar_menu_layout);
                drawerBut.setOnClickListener(menu_click_listener);
                drawerBut_layout.setOnClickListener(menu_click_listener);
                enableMenuButton(true);
                if (altIconRes > -1) {
                    drawerBut.setImageResource(altIconRes);
                }
                int cur_page = mPager.getCurrentItem();
                int real_pos = mAdapter.getRealPosition(cur_page);
                // The menu icon is hidden when the page's menu has 3 or fewer items; 3 items give
                // GONE, 4 give VISIBLE.
                if (getAppConfig().getMenuConfig().getCubeMenu(real_pos).size() <= 3) {
                    drawerBut.setVisibility(View.GONE);
                } else {
                    drawerBut.setVisibility(View.VISIBLE);
                }
            }

        } else if (nav_type == 1) {

            // Only designs 0 and 1 have a back layout; any other design leaves customActionBarView
            // as it was.
            if (design == 0) {
                customActionBarView = li.inflate(R.layout.action_bar_back_home, null);
            } else if (design == 1) {
                customActionBarView = li.inflate(R.layout.action_bar_back_1, null);
            }

            getAppConfig().getPromobarConfig().initialize(this, customActionBarView);
            customActionBarView.setBackgroundColor(getAppConfig().getBaseColor());
            if (getAppConfig().cfg().useEngagement()) {
                ViewGroup vgMainView = customActionBarView.findViewById(R.id.ee_wrapper_nav_back);
                EngagementEngine.getInstance().addCurrencyView(vgMainView);
            } else {
                ViewGroup vgMainView = customActionBarView.findViewById(R.id.ee_wrapper_nav_back);
                vgMainView.setVisibility(View.INVISIBLE);
            }
            ImageButton ib = customActionBarView.findViewById(R.id.navbar_back);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavBarBackClick(v);
                }
            });
            // Without redesigned titles the back bar shows no custom title.
            if (getAppConfig().cfg().redesign_titles()) {
                TextView appTitle = findViewById(R.id.app_title);
                switchAppTitle(appTitle, custom_title);
            }

        } else if (nav_type == 2) {

            customActionBarView = li.inflate(R.layout.action_bar_home, null);
            customActionBarView
                    .setBackgroundColor(getAppConfig().getBaseColor());

            if (!getAppConfig().cfg().useEngagement()) {
                ViewGroup vgMainView = customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                vgMainView.setVisibility(View.INVISIBLE);
            }
        }
        // Layouts without a logo skip this. A remote logo loads through Glide and its errors are
        // ignored; design 1 sets the bundled logo drawable.
        ImageButton logo = customActionBarView.findViewById(R.id.navbar_logo);
        if (logo != null) {

            if (getAppConfig().getAppLogoUrl() != null) {
                try {
                    Glide.with(this).load(getAppConfig().getAppLogoUrl()).into(logo);
                } catch (Exception e) {
                }
            }
            if (design == 1) {
                logo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.navigationbar_logo_1, null));
            }

            // Tapping the logo on page 0 scrolls to the top; on any other page it returns to page
            // 0.
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager != null && mAdapter != null) {
                        int pos = mPager.getCurrentItem();
                        int real_pos = mAdapter.getRealPosition(pos);

                        if (real_pos == 0) {
                            scrollToTop();
                        } else {
                            showCubePos(0);
                        }
                    }
                }
            });
            // A long press starts the debug console only for users the console config allows. It
            // returns false in every case.
            logo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UserObject saved_user = User.getUserData(CubeActivity.this);
                    if (saved_user != null) {
                        String user_nice_name = saved_user.user_nice_name;
                        if (getAppConfig().getConsoleConfig().isUserAllowed(user_nice_name)) {
                            initConsole();
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
        actionBar.setCustomView(customActionBarView);
        // remove left and right spaces of the action bar
        Utils.removeActionbarMargin(customActionBarView);
        // Shows the bar hidden during the splash in onCreate.
        actionBar.show();
    }

    private void initConsole() {
        Logger.getInstance().checkPermission(this);
        // Log tags registered as super tags when the console service starts.
        ArrayList<String> super_tags = new ArrayList<String>();
        super_tags.add("Websocket");
        super_tags.add("Glide");
        super_tags.add("FirebaseAnalytics");

        HashMap<String, Boolean> settings = new HashMap<>();
        boolean devActive = SharedPreferencesCache.getBoolean(getApplicationContext(), "devApiActive", false);
        // Keys carry a suffix after '-'. The listener below strips any prefix up to ':' and that
        // suffix, so "x:devApiActive-ra" is saved as "devApiActive".
        settings.put("devApiActive-ra", devActive);
        boolean teeDevActive = SharedPreferencesCache.getBoolean(getApplicationContext(), "teeDevApiActive", false);
        settings.put("teeDevApiActive-ra", teeDevActive);
        boolean forceRemoteConfigTemp = SharedPreferencesCache.getBoolean(getApplicationContext(), "forceRemoteConfig", false);
        settings.put("forceRemoteConfig-rc", forceRemoteConfigTemp);

        //get missing settings
        setRemoteDefaultsSettings(settings);

        Logger.getInstance().setConsoleListener(new Logger.ConsoleListener() {
            @Override
            public void onSettingChanged(String name, boolean value) {
                if (name.contains(":")) {
                    name = name.substring(name.indexOf(":") + 1);
                }
                if (name.contains("-")) {
                    name = name.substring(0, name.indexOf("-"));
                }

                SharedPreferencesCache.putBoolean(getApplicationContext(), name, value, true);
            }

            // A restart wipes the JSON cache, stops the console and restarts the whole process, so
            // changed API flags apply from scratch.
            @Override
            public void onAppRestartRequired() {
                //delete cache
                getJsonCache().wipeCache();
                Logger.getInstance().stopService();
                ProcessPhoenix.triggerRebirth(CubeActivity.this);
            }

            @Override
            public void onConsoleRestartRequired() {
                Logger.getInstance().stopService();
                initConsole();
            }
        });

        Logger.getInstance().startService(getApplicationContext(), super_tags, settings);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A menu result always suppresses the next onResume track, even when cancelled. Only
        // RESULT_OK stores the navigation fields.
        if (requestCode == REQUEST_MENU) {
            track = false;

            if (resultCode == RESULT_OK) {
                String url = data.getStringExtra(getString(R.string.menu_item_url_tag));
                String viewtype = data.getStringExtra(getString(R.string.menu_item_viewtype_tag));
                String title = data.getStringExtra(getString(R.string.menu_item_title_tag));
                String design = data.getStringExtra(getString(R.string.menu_item_design_tag));
                int design_val = 0;
                // The design extra arrives as a string; a missing or unparsable value falls back
                // to 0.
                if (design != null) {
                    design_val = Utils.getIntWithFallback(design, 0);
                }
                boolean locate = data.getBooleanExtra(getString(R.string.menu_item_locate_tag), false);

                result_url = url;
                result_viewtype = viewtype;
                result_view_title = title;
                result_design = design_val;
                result_locate = locate;

            }
        }
        // A confirmed popup opens its "url" extra in the external browser.
        if (requestCode == ActivityPopup.POPUP_REQUEST) {
            if (resultCode == RESULT_OK) {
                String link = data.getStringExtra("url");
                openExternalBrowser(link);
            }
        }
        if (requestCode == REQUEST_UPDATE) {
            // A cancelled or failed immediate update finishes the activity; a flexible one is only
            // logged.
            if (resultCode != RESULT_OK) {
                Log.d(TAG_UPDATE, "Update flow failed!");
                if (forceUpdate) {
                    logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_immediate), "action", "cancelled");
                    Log.d(TAG_UPDATE, "Closing due to cancelled immediate update");
                    finish();
                } else {
                    logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_flexible), "action", "cancelled");
                }
            } else {
                if (forceUpdate) {
                    logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_immediate), "action", "updated");
                } else {
                    logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_flexible), "action", "updated");
                }
                Log.d(TAG_UPDATE, "Update flow completed!");
                //set update dialog counter back to 0
                SharedPreferencesCache.putInt(this, "update_dialog_counter", 0);
            }
        }
    }

    public void enableMenuButton(Boolean b) {
        try {
            // Both views exist only after set_actionbar has wired the menu; before that the call
            // does nothing.
            if (drawerBut != null && drawerBut_layout != null) {
                drawerBut.setEnabled(b);
                drawerBut_layout.setEnabled(b);
            }
        } catch (Exception e) {
            // Hier Crash verhindern
            e.printStackTrace();
        }
    }

    public void getChartBeatElement(ArrayList<ListObject> aufmarr) {
        // Runs only until a chartBeat element is found. Every type-19 match is assigned in turn,
        // so the last one wins, and enableRealtimeDataTimer ignores repeated starts.
        if (chartBeat == null) {
            for (int i = 0; i < aufmarr.size(); i++) {
                if (aufmarr.get(i).getListType() == 19) {
                    chartBeat = this.aufmarr.get(i);
                    enableRealtimeDataTimer(true);
                }
            }
        }
    }

    private void enableRealtimeDataTimer(Boolean enable) {
        // Starts only when not already running and chartBeat is known, with the first update after
        // 1 second. Stopping clears the flag and any pending post.
        if (enable) {
            if (!realtimeDataUpdaterRunning && chartBeat != null) {
                // initial delay is 1 seconds
                realtimeUpdateHandler.postDelayed(realtimeUpdaterRunnable, 1000);
                realtimeDataUpdaterRunning = true;
            }
        } else {
            realtimeDataUpdaterRunning = false;
            realtimeUpdateHandler.removeCallbacks(realtimeUpdaterRunnable);
        }
    }

    /**
     * Fetches the current ChartBeat data in the background.
     */
    private void performRealtimeDataUpdate() {
        // ChartBeatTask executes api request
        // runs on the background thread pool
        new ChartBeatTask(this, chartBeat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Loop to invoke API calls after a set delay.
     */
    private Runnable realtimeUpdaterRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked before each run, so a stop that happens after the post cancels
            // the loop at its next tick.
            if (realtimeDataUpdaterRunning) {
                performRealtimeDataUpdate();
                // delayed loop-call to itself runs every 12 seconds
                realtimeUpdateHandler.postDelayed(this, 12000);
            }
        }
    };

    /**
     * Watches the engagement coin text and derives both collected coins and animation triggers.
     * For example, with baseline 250 the next threshold is 300. A change to 310 collects 60,
     * triggers the animation and resets the threshold, and the next change recomputes it as 400.
     */
    private void setupEngagementAnimation(final ViewGroup vgMainView) {

        // If the lookup or listener setup throws, the trace is printed and no watcher is attached.
        try {
            TextView als_text = (TextView) vgMainView.findViewById(0);
            als_text.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        // Parses the raw text, dots included, so a value containing '.' fails and
                        // lastCoinCount keeps its earlier value.
                        lastCoinCount = Integer.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String tmp_string = s.toString();
                    if (tmp_string.contains(".")) tmp_string = tmp_string.replace(".", "");
                    int newCount = 0;
                    int collected = 0;
                    try {
                        newCount = Integer.valueOf(tmp_string);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The first observed count becomes the baseline, so the first change counts as
                    // collecting 0.
                    if (lastCoinCount == 0) lastCoinCount = newCount;
                    collected = newCount - lastCoinCount;
                    boolean animate = false;

                    if (engagement_nextAnimationAt == 0) {
                        // First time setting the start value
                        if (newCount >= 100) {
                            // Rounds up to the next multiple of 100: 250 gives 300 and 300 stays
                            // 300.
                            engagement_nextAnimationAt = ((newCount + 99) / 100) * 100;
                        } else {
                            // Create animations every 100 coins
                            engagement_nextAnimationAt = 100;
                        }
                    }

                    // Reaching the threshold with a real change schedules an animation and clears
                    // the threshold for recomputation.
                    if (newCount >= engagement_nextAnimationAt && newCount != lastCoinCount) {
                        animate = true;
                        lastCoinCount = newCount;
                        engagement_nextAnimationAt = 0;
                    }

                    //Ignore change if logged in state changes (from not logged in 0 coins to logged in coins)
                    if (lastGain_userLoggedIn != User.isUserLoggedin(CubeActivity.this) && collected != 0) {
                        lastCoinCount = newCount;
                        ignoreValue = collected;
                        lastGain_userLoggedIn = User.isUserLoggedin(CubeActivity.this);
                        collected = 0;
                    }
                    // Logs collected and total coins to analytics and moves the baseline, unless
                    // the delta matches the ignored login jump.
                    if (collected != 0 && collected != ignoreValue) {
                        Bundle logEngagementBundle = new Bundle();
                        logEngagementBundle.putInt("collected", collected);
                        logEngagementBundle.putInt("total", newCount);
                        logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_engagement_collected), logEngagementBundle);
                        lastCoinCount = newCount;
                    }
                    // Only schedules the animation; checkEngagementAnimation shows it on the next
                    // onResume.
                    if (animate) animationScheduled = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the scheduled flag first so each scheduled animation plays once; the coins animate
     * inside the appwrapper layout.
     */
    public void checkEngagementAnimation() {
        if (animationScheduled) {
            animationScheduled = false;
            // Show Animation
            RelativeLayout root = findViewById(R.id.appwrapper);
            EngagementAnimations.animateEngagementCoins(root, this);
            logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_engagement_animated), "clicked");
        }
    }

    public void hideLiveVideo() {
        collapseLiveVideo();
        // Collapses first, which pauses YouTube playback, before hiding the widget.
        stickyVideo.setVisibility(View.GONE);
    }

    public boolean isLiveVideoInitzialized() {
        // The widget counts as initialised while it is VISIBLE, which initLiveVideo sets and
        // hideLiveVideo clears.
        return stickyVideo.getVisibility() == View.VISIBLE;
    }

    public void initLiveVideo(ListStickyVideoWidget playerData) {
        stickyVideoObject = playerData;
        // Proceeds unless the preferred source is empty: no YouTube IDs when Vimeo is not
        // preferred, or an empty Vimeo URL when it is.
        if (!(playerData.getYoutubeIDs().isEmpty() && !stickyVideoObject.preferVimeo()) &&
                !(stickyVideoObject.getVimeoUrl().isEmpty() && stickyVideoObject.preferVimeo())) {

            ImageView mute = stickyVideo.findViewById(R.id.sticky_video_mute);
            // YouTube gets its listeners built here, but the player is only initialised on expand
            // or refresh. Vimeo has no mute control, so the button is hidden.
            if (!stickyVideoObject.preferVimeo()) {
                youTubePlayerView = stickyVideo.findViewById(R.id.sticky_video_player);
                initYoutubeLive();
            } else {
                vimeoPlayerView = stickyVideo.findViewById(R.id.sticky_video_player_vimeo);
                mute.setVisibility(View.GONE);
            }

            stickyVideo.setVisibility(View.VISIBLE);
            // Colour strings must be in a format Color.parseColor accepts, or it throws. The
            // background drawable is assumed to be a GradientDrawable.
            if (stickyVideoObject.getBackgroundColor() != null) {
                GradientDrawable gd = (GradientDrawable) (stickyVideo.getBackground());
                gd.setColor(Color.parseColor(stickyVideoObject.getBackgroundColor()));
            }
            RelativeLayout closedHeader = findViewById(R.id.sticky_video_header);
            ImageView close = stickyVideo.findViewById(R.id.sticky_video_close);
            ImageView open = stickyVideo.findViewById(R.id.sticky_video_open);
            ImageView refresh = stickyVideo.findViewById(R.id.sticky_video_refresh);
            TextView text = stickyVideo.findViewById(R.id.sticky_video_text);

            if (stickyVideoObject.getFontColor() != null) {
                text.setTextColor(Color.parseColor(stickyVideoObject.getFontColor()));
                close.setColorFilter(Color.parseColor(stickyVideoObject.getFontColor()),
                        PorterDuff.Mode.SRC_IN);
                open.setColorFilter(Color.parseColor(stickyVideoObject.getFontColor()),
                        PorterDuff.Mode.SRC_IN);
                refresh.setColorFilter(Color.parseColor(stickyVideoObject.getFontColor()),
                        PorterDuff.Mode.SRC_IN);
                // The mute icon takes the theme colour only for breaking news whose background is
                // not that one fixed colour string; otherwise it takes the marquee colour.
                if (stickyVideoObject.isBreakingNews() && !"#ffd200".equals(stickyVideoObject.getBackgroundColor())) {
                    mute.setColorFilter(ContextCompat.getColor(this, R.color.rm_theme_color),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    mute.setColorFilter(ContextCompat.getColor(this, R.color.bg_marquee),
                            PorterDuff.Mode.SRC_IN);
                }
            }
            if (stickyVideoObject != null && stickyVideoObject.getVideoTitle() != null) {
                text.setText(stickyVideoObject.getVideoTitle());
            }

            mute.setOnClickListener(view -> {
                // Mute toggles only once a player exists. Only YouTube receives the new volume;
                // the Vimeo view just changes the icon.
                if (youTubePlayer != null || vimeoPlayerView != null) {
                    volume = volume == 0 ? 100 : 0;
                    if (volume == 0) {
                        mute.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mute));
                        if (stickyVideoObject.isBreakingNews() && !"#ffd200".equals(stickyVideoObject.getBackgroundColor())) {
                            mute.setColorFilter(ContextCompat.getColor(this, R.color.rm_theme_color),
                                    PorterDuff.Mode.SRC_IN);

                        } else {
                            mute.setColorFilter(ContextCompat.getColor(this, R.color.bg_marquee),
                                    PorterDuff.Mode.SRC_IN);
                        }
                    } else {
                        mute.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unmute));
                        if (stickyVideoObject.getFontColor() != null) {
                            mute.setColorFilter(Color.parseColor(stickyVideoObject.getFontColor()),
                                    PorterDuff.Mode.SRC_IN);
                        }
                    }
                    if (youTubePlayer != null) {
                        youTubePlayer.setVolume(volume);
                    }
                }
            });
            close.setOnClickListener(view -> {
                collapseLiveVideo();
            });
            closedHeader.setOnClickListener(view -> {
                expandLiveVideo();
            });
            refresh.setOnClickListener(view -> {
                // Refresh re-initialises whichever players exist, which reloads the stream.
                if (youTubePlayerView != null) {
                    youTubePlayerView.addFullScreenListener(youTubePlayerFullScreenListener);
                    youTubePlayerView.initialize(youTubePlayerInitListener, true);
                }
                if (vimeoPlayerView != null) {
                    initVimeoLive();
                }
            });
            // The widget always starts collapsed and expands at once only when the data asks for
            // it.
            collapseLiveVideo();

            if (stickyVideoObject.triggerOnStart()) {
                expandLiveVideo();
            }
        }
    }

    private void initVimeoLive() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in dp is ceil(px / density) and height is 16:9. For 1080 px at density 3 the width
        // is 360 and the height ceil(202.5) = 203.
        int width = (int) Math.ceil((double) metrics.widthPixels / (double) metrics.density);
        int height = (int) Math.ceil((width / 16.0) * 9.0);
        String widgetHTML = "<!DOCTYPE html><html><head> <style> html, body, iframe {margin:0;padding:0;} </style></head><body><iframe src=\"" + stickyVideoObject.getVimeoUrl() + "?controls=1&muted=1&autoplay=1\" width=\"" + width + "px\" height=\"" + height + "px\" allowfullscreen allow=\"autoplay; fullscreen\" frameborder=\"0\"></iframe></body></html>";
        vimeoPlayerView.setWebChromeClient(new WebChromeClient());
        // Returning true stops the WebView from following any navigation inside the embedded
        // player page.
        vimeoPlayerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        });
        vimeoPlayerView.getSettings().setJavaScriptEnabled(true);
        vimeoPlayerView.loadDataWithBaseURL("https://portal.example/", widgetHTML, "text/html; charset=utf-8", "UTF-8", null);
    }

    /**
     * Only builds the listeners; the player view is initialised later by initExpandedVideo or
     * refresh.
     */
    private void initYoutubeLive() {
        RelativeLayout closedHeader = findViewById(R.id.sticky_video_header);
        FullScreenHelper fullScreenHelper = new FullScreenHelper(this, closedHeader);
        ImageView mute = stickyVideo.findViewById(R.id.sticky_video_mute);
        youTubePlayerInitListener = new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer initializedYouTubePlayer) {
                youTubePlayer = initializedYouTubePlayer;
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Each ready player starts muted and loads the current video from position
                        // 0.
                        volume = 0;
                        youTubePlayer.setVolume(volume);
                        mute.setImageDrawable(ContextCompat.getDrawable(CubeActivity.this, R.drawable.mute));
                        if (stickyVideoObject.isBreakingNews() && !"#ffd200".equals(stickyVideoObject.getBackgroundColor())) {
                            mute.setColorFilter(ContextCompat.getColor(CubeActivity.this, R.color.rm_theme_color),
                                    PorterDuff.Mode.SRC_IN);
                        } else {
                            mute.setColorFilter(ContextCompat.getColor(CubeActivity.this, R.color.bg_marquee),
                                    PorterDuff.Mode.SRC_IN);
                        }
                        if (stickyVideoObject.getYoutubeIDs().size() > currentVideoID) {
                            initializedYouTubePlayer.loadVideo(stickyVideoObject.getYoutubeIDs().get(currentVideoID), 0);
                        }
                    }

                    @Override
                    public void onStateChange(PlayerConstants.PlayerState state) {
                        // Play/pause states are recorded only while the activity is visible, so
                        // onResume can tell whether to restart playback.
                        if (!activityPaused) {
                            if (state == PlayerConstants.PlayerState.PAUSED) {
                                restartVideo = false;
                            }
                            if (state == PlayerConstants.PlayerState.PLAYING) {
                                restartVideo = true;
                            }
                        }
                        if (state == PlayerConstants.PlayerState.ENDED) {
                            // With three IDs an ended video at index 2 wraps to 0, so the list
                            // plays as a loop.
                            if (currentVideoID < stickyVideoObject.getYoutubeIDs().size() - 1) {
                                currentVideoID++;
                            } else {
                                currentVideoID = 0;
                            }
                            if (stickyVideoObject.getYoutubeIDs().size() > currentVideoID) {
                                initializedYouTubePlayer.loadVideo(stickyVideoObject.getYoutubeIDs().get(currentVideoID), 0);
                            }
                        }
                        super.onStateChange(state);
                    }
                });
            }
        };
        // Fullscreen hides or restores the header through FullScreenHelper and sets the flag that
        // onBackPressed checks.
        youTubePlayerFullScreenListener = new YouTubePlayerFullScreenListener() {

            @Override
            public void onYouTubePlayerEnterFullScreen() {
                fullScreenHelper.enterFullScreen();
                fullScreenVideo = true;
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                fullScreenHelper.exitFullScreen();
                fullScreenVideo = false;
            }
        };
    }

    public void expandLiveVideo() {
        // Does nothing without widget data or when already expanded.
        if (stickyVideoObject == null) {
            return;
        }
        if (!expandedSticky) {
            expandedSticky = true;

            ImageView close = stickyVideo.findViewById(R.id.sticky_video_close);
            ImageView open = stickyVideo.findViewById(R.id.sticky_video_open);
            open.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            UserObject user = User.getUserData(this);
            // Users with the PUR model and a consent map must allow "youtube" first. Otherwise a
            // blocker appears, and its buttons grant youtube alone or every embed provider. Both
            // buttons send the consent, save the user, hide the blocker and start the video. Other
            // users start the video directly.
            if (user != null && user.user_pur && user.user_pur_consent_int != null) {
                if (User.getProvider(user, "youtube")) {
                    initExpandedVideo();
                } else {
                    stickyVideoObject.setAlreadyTriggered(true);
                    LinearLayout purWraper = findViewById(R.id.article_pur_blocker_live);
                    TextView mPrivacyHint = purWraper.findViewById(R.id.textview_pur_privacy);
                    purWraper.setVisibility(View.VISIBLE);
                    TextView fak = purWraper.findViewById(R.id.textview_pur_headline);
                    Button ba = purWraper.findViewById(R.id.button_pur_all);
                    Button bs = purWraper.findViewById(R.id.button_pur_specific);
                    Utils.setTextViewHTML(this, mPrivacyHint, getString(R.string.privacy_hint_text_pur_blocker), false);
                    fak.setText("Ja, ich möchte Inhalte von Youtube angezeigt bekommen.");
                    bs.setOnClickListener(view -> {
                        user.user_pur_consent_int.put("youtube", 1);
                        ApiCommunicator.update_pur_settings(this, user.user_pur_consent_int, user.hash, user.token);
                        User.saveCurrentUser(this, user);
                        purWraper.setVisibility(View.GONE);
                        initExpandedVideo();
                    });
                    ba.setOnClickListener(view -> {
                        for (EmbedProviderModel provider : user.embed_provider) {
                            user.user_pur_consent_int.put(provider.getKey(), 1);
                        }
                        ApiCommunicator.update_pur_settings(this, user.user_pur_consent_int, user.hash, user.token);
                        User.saveCurrentUser(this, user);
                        purWraper.setVisibility(View.GONE);
                        initExpandedVideo();
                    });
                }
            } else {
                initExpandedVideo();
            }
        }
    }

    /**
     * Every expand initialises the YouTube player view again and expands it; a Vimeo player
     * reloads its embed page.
     */
    private void initExpandedVideo() {
        ImageView refresh = stickyVideo.findViewById(R.id.sticky_video_refresh);
        ImageView mute = stickyVideo.findViewById(R.id.sticky_video_mute);
        TextView text = stickyVideo.findViewById(R.id.sticky_video_text);
        if (youTubePlayerView != null) {
            youTubePlayerView.addFullScreenListener(youTubePlayerFullScreenListener);
            youTubePlayerView.initialize(youTubePlayerInitListener, true);
            Utils.expandView(youTubePlayerView);
            mute.setVisibility(View.VISIBLE);
        }
        if (vimeoPlayerView != null) {
            initVimeoLive();
            Utils.expandView(vimeoPlayerView);
        }
        refresh.setVisibility(View.VISIBLE);
        stickyVideoObject.setAlreadyTriggered(true);
        if (stickyVideoObject != null && stickyVideoObject.getVideoTitleExpanded() != null) {
            text.setText(stickyVideoObject.getVideoTitleExpanded());
        }
    }

    private void collapseLiveVideo() {
        expandedSticky = false;
        LinearLayout purWraper = findViewById(R.id.article_pur_blocker_live);
        purWraper.setVisibility(View.GONE);
        // The collapsed view is the YouTube player once one was initialised, otherwise the Vimeo
        // view.
        View player = youTubePlayer != null ? stickyVideo.findViewById(R.id.sticky_video_player) :
                stickyVideo.findViewById(R.id.sticky_video_player_vimeo);
        ImageView close = stickyVideo.findViewById(R.id.sticky_video_close);
        ImageView open = stickyVideo.findViewById(R.id.sticky_video_open);
        ImageView refresh = stickyVideo.findViewById(R.id.sticky_video_refresh);
        ImageView mute = stickyVideo.findViewById(R.id.sticky_video_mute);
        TextView text = stickyVideo.findViewById(R.id.sticky_video_text);
        Utils.collapseView(player);
        open.setVisibility(View.VISIBLE);
        close.setVisibility(View.GONE);
        mute.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        if (stickyVideoObject != null && stickyVideoObject.getVideoTitle() != null) {
            text.setText(stickyVideoObject.getVideoTitle());
        }
        // YouTube pauses on collapse.
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        if (vimeoPlayerView != null) {
            vimeoPlayerView.loadUrl("");
        }
    }

    /**
     * Checks whether an update is available and starts the Play Store update flow
     * (immediate if forced, flexible otherwise).
     *
     * @return true if the update is forced, false otherwise.
     */
    private boolean checkUpdateAvailable() {
        // Only runs when config reports an update and none was offered yet. Before Lollipop it
        // opens the store page, falling back to the web page when no store app handles it, and
        // returns false so start-up continues. Otherwise a forced update uses the immediate flow
        // and calls extended_init from its callbacks when the flow cannot start. A flexible update
        // is throttled by checkShowUpdate.
        if (getAppConfig().getUpdateScreenConfig().updateAvailable(this) && !updateDialogShown) {
            Log.d(TAG_UPDATE, "Update available");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (checkShowUpdate()) {
                    String appName = getPackageName();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                        startActivity(intent);
                    }
                }
                return false;
            } else {
                updateDialogShown = true;
                if (getAppConfig().getUpdateScreenConfig().isForcedUpdate(this)) {
                    Log.d(TAG_UPDATE, "Type: IMMEDIATE");
                    forceUpdate = true;
                    AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

                    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                            appUpdateInfo -> {
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                    Log.d(TAG_UPDATE, "Play Store-Check: OK");
                                    try {
                                        appUpdateManager.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                AppUpdateType.IMMEDIATE,
                                                this,
                                                REQUEST_UPDATE);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                        Log.d(TAG_UPDATE, "ERR: Initializing update window: " + e.toString());
                                    }
                                } else {
                                    // Continue with app start, unable to update
                                    extended_init();
                                    Log.d(TAG_UPDATE, "Play Store-Check: BAD");
                                }
                            }
                    ).addOnFailureListener(e -> {
                        // Continue with app start, unable to update
                        extended_init();
                        Log.d(TAG_UPDATE, "Play Store-Check: failed");
                    });
                } else {
                    Log.d(TAG_UPDATE, "Type: FLEXIBLE");
                    if (checkShowUpdate()) {
                        // The flexible path keeps the manager in the field and registers this
                        // activity for install states, because popupSnackbarForCompleteUpdate
                        // completes the install through it.
                        appUpdateManager = AppUpdateManagerFactory.create(this);
                        appUpdateManager.registerListener(this);
                        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                Log.d(TAG_UPDATE, "Play Store-Check: OK");
                                try {
                                    appUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.FLEXIBLE,
                                            this,
                                            REQUEST_UPDATE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                    Log.d(TAG_UPDATE, "ERR: Initializing update window: " + e.toString());
                                }
                            } else {
                                //if flexible is not supported, do nothing
                                Log.d(TAG_UPDATE, "Play Store-Check: BAD");
                            }
                        });
                    }
                }
            }
        }
        // onCreate skips extended_init when this returns true.
        return getAppConfig().getUpdateScreenConfig().isForcedUpdate(this);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // A finished download asks the user to install; installs and failures are only logged,
        // split by update type.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d(TAG_UPDATE, "Update download successful, showing Snackbar.");
            popupSnackbarForCompleteUpdate();
        }
        if (state.installStatus() == InstallStatus.INSTALLED) {
            Log.d(TAG_UPDATE, "Update installed.");
            if (forceUpdate) {
                logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_immediate), "result", "installed");
            } else {
                logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_flexible), "result", "installed");
            }
        }
        if (state.installStatus() == InstallStatus.FAILED) {
            Log.d(TAG_UPDATE, "Update FAILED.");
            if (forceUpdate) {
                logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_immediate), "result", "failed");
            } else {
                logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_updater_flexible), "result", "failed");
            }
        }
    }

    /**
     * The snackbar stays until the user taps the action, which completes the flexible update.
     */
    private void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.appwrapper),
                        getResources().getString(R.string.update_ready),
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Installieren", view -> {
            //start install
            appUpdateManager.completeUpdate();
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.black));
        try {
            snackbar.getView().setBackgroundColor(Color.YELLOW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        snackbar.show();
    }

    /**
     * @return whether the flexible update dialog should be shown
     */
    public boolean checkShowUpdate() {
        // Shows the prompt once per maxCounter calls. With 3 the stored counter goes 0 (shown) to
        // 1, 2, 3, and 3 resets to 0 so the next call shows it again. A maxCounter of 0 or less
        // shows it on every call.
        int maxCounter = getRemoteInt("update_flexible_prompt_every");
        int dialogCounter = SharedPreferencesCache.getInt(this, "update_dialog_counter", 0);
        Log.d(TAG_UPDATE, "Flexible Counter: shown " + dialogCounter + " of " + maxCounter + " times.");
        if (dialogCounter >= maxCounter) {
            dialogCounter = 0;
        }
        if (dialogCounter == 0) {
            SharedPreferencesCache.putInt(this, "update_dialog_counter", dialogCounter += 1);
            boolean res = true;
            Log.d(TAG_UPDATE, "Showing flexible update dialog");
            return res;
        } else {
            SharedPreferencesCache.putInt(this, "update_dialog_counter", dialogCounter += 1);
        }
        return false;
    }

    /**
     * Opens ActivityMenu for result with the page and design it was built for. The button is
     * disabled so repeated taps do nothing until onResume re-enables it.
     */
    private class MenuClicklistener implements View.OnClickListener {
        private int design;
        private int page;

        public MenuClicklistener(int element_position, int design) {
            this.page = element_position;
            this.design = design;
        }

        public void onClick(View v) {
            enableMenuButton(false);
            Intent all_NewsIntent = new Intent(getApplicationContext(), ActivityMenu.class);
            logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_dashboard_menu_open), "");
            all_NewsIntent.putExtra("cube_position", page);
            all_NewsIntent.putExtra("design", design);
            startActivityForResult(all_NewsIntent, CubeActivity.REQUEST_MENU);
        }

        /**
         * Changes the page passed to ActivityMenu on later clicks without building a new listener.
         */
        public void updatePage(int page) {
            this.page = page;
        }

    }
}
