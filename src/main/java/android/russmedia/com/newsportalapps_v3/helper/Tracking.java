/*
 * Singleton that drives the app's analytics: INFOnline sessions for SZM and OEWA, Google Analytics
 * screen views, Chartbeat views, Netmetrix requests and digital-data events. init must run first
 * with an activity, whose reference is kept and used as context by later calls. For SZM and GA,
 * init combines a build-resource or in-memory flag with the user's stored opt-in from
 * SharedPreferencesCache, while OEWA depends on app config alone. The user_enables and
 * user_disables methods rewrite both the stored opt-in and the in-memory flags that trackIvw and
 * trackGA check. GA trackers are created lazily and cached per tracker name.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.NetmetrixTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionPrivacySetting;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates Tracking for the whole App
 *
 * This is a singleton class.
 */
public class Tracking {

    private static final String TAG = "Tracking";

    /**
     * Set to true only when the resource flag and the stored opt-in both allow it; trackIvw checks
     * it before logging.
     */
    private boolean track_ivw = false;

    /**
     * Created eagerly, so every caller shares one instance and the context from the most recent
     * init.
     */
    private static Tracking ourInstance = new Tracking();

    public static final Integer TYPE_IVW = 0;
    public static final Integer TYPE_GA = 1;
    public static final int CONFIG_NETMETRIX = 0;

    public static final String CACHE_KEY_IVW = "TRACKIVW";
    public static final String CACHE_KEY_GA = "TRACKGA";

    /**
     * Starts as true, so on the first init the GA decision rests only on the stored opt-in.
     */
    private boolean track_ga = true;

    /**
     * GA Mobile Tracker Instances
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Activity used as context
     */
    private RMActivity ctx;

    private Tracking() {

    }

    /**
     * Must be called before getTracker, trackNetMetrix or any user_ method, because they all
     * dereference ctx; calling it again replaces the context and starts the sessions again.
     */
    public void init(RMActivity ctx){

        this.ctx = ctx;


        // INITIALIZE TRACKING SDKS

        Resources res = ctx.getResources();

        // INFONLINE INITIALIZATION START
        track_ivw = res.getBoolean(R.bool.track_ivw);

        if(app_should_track_provider(track_ivw, Tracking.CACHE_KEY_IVW)){

            initIOLSession(ctx.getApplication(), IOLSessionType.SZM, res.getString(R.string.tracking_ivw_identifier));

            startIOLSession(IOLSessionType.SZM);

        }else{
            // The explicit reset matters because the resource flag may be true while the user has
            // opted out.
            track_ivw = false;
        }

        //Tracking of OEWA
        if(this.ctx.getAppConfig().cfg().trackOewa()){

            // OEWA ignores any stored user choice and starts whenever the app config enables it.
            initIOLSession(ctx.getApplication(), IOLSessionType.OEWA, res.getString(R.string.tracking_oewa_identifier));

            startIOLSession(IOLSessionType.OEWA);

        }

        //Tracking of GA
        if(app_should_track_provider(track_ga, Tracking.CACHE_KEY_GA)){
            track_ga = true;
        }else{
            track_ga = false;
        }

    }


    //INFONLINE - Tracking Session Handling

    private void initIOLSession(Application application, IOLSessionType sessionType, String identifier){
        IOLSession session = IOLSession.getSessionForType(sessionType);

        session.initIOLSession(application, identifier, false, IOLSessionPrivacySetting.LIN);
    }

    private void startIOLSession(IOLSessionType sessionType){

        IOLSession session = IOLSession.getSessionForType(sessionType);

        session.startSession();

    }

    private void terminateIOLSession(IOLSessionType sessionType){
        IOLSession session = IOLSession.getSessionForType(sessionType);

        session.terminateSession();
    }



    //Tracking Handling ( User enabled or disables stuff )

    private boolean app_should_track_provider(boolean remote_track_enabled, String cache_key){

        // A missing key counts as opted in.
        boolean tr_stored = SharedPreferencesCache.getBoolean(ctx, cache_key, true);

        if(remote_track_enabled && tr_stored){
            return true;
        }

        return false;
    }

    private void user_disables_tracking(String key){
        SharedPreferencesCache.putBoolean(ctx, key, false);
    }

    private void user_enables_tracking(String key){
        SharedPreferencesCache.putBoolean(ctx, key, true);
    }

    //SZM
    public void user_disables_ivw_tracking(){
        this.user_disables_tracking(Tracking.CACHE_KEY_IVW);
        track_ivw = false;

        Resources res = ctx.getResources();

        // The session is initialised before it is terminated, so the termination also works when
        // init skipped SZM.
        initIOLSession(ctx.getApplication(), IOLSessionType.SZM, res.getString(R.string.tracking_ivw_identifier));

        terminateIOLSession(IOLSessionType.SZM);
    }

    public void user_enables_ivw_tracking(){
        this.user_enables_tracking(Tracking.CACHE_KEY_IVW);
        track_ivw = true;

        Resources res = ctx.getResources();

        // Starts SZM even when init skipped it, and ignores the track_ivw resource flag.
        initIOLSession(ctx.getApplication(), IOLSessionType.SZM, res.getString(R.string.tracking_ivw_identifier));

        startIOLSession(IOLSessionType.SZM);
    }

    //GA
    public void user_disables_ga_tracking(){
        // Trackers already created stay cached, but trackGA stops sending hits.
        this.user_disables_tracking(Tracking.CACHE_KEY_GA);
        track_ga = false;
    }

    public void user_enables_ga_tracking(){
        this.user_enables_tracking(Tracking.CACHE_KEY_GA);
        track_ga = true;
    }

    /**
     * Returns a tracking config for calls that don't come from the API
     */
    public JSONObject getConfigIfTrackingCallIsNotFromApi(int CONFIG){

        JSONObject config = null;

        String nmx = "{}";

        switch (CONFIG){
            case Tracking.CONFIG_NETMETRIX:
                // For CONFIG_NETMETRIX the % is replaced to give
                // {"meta":{"tracking":{"netmetrix":{}}}} before parsing; any other CONFIG value
                // returns null.
                String init = "{\"meta\":{\"tracking\":{%}}}";

                nmx = init.replace("%","\"netmetrix\":{}");

                config = JsonParser.JSONObject(nmx);

                break;
        }

        return config;
    }

    public void onActivityStart() {

    }

    public void onActivityStop() {

    }

    public static Tracking getInstance() {
        return ourInstance;
    }

    public void trackDigitalData(String jsonDDL) {
        DigitalDataMessageBus.trackEvent("", jsonDDL);
    }

    /**
     * Synchronized so that two threads cannot both create and cache a tracker for the same name.
     * Only APP_TRACKER is ever created, with its id read from app config through ctx. The local
     * dispatch period of 3 is applied to the shared GoogleAnalytics instance at creation.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if(!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
            analytics.setLocalDispatchPeriod(3);

            if(trackerId == TrackerName.APP_TRACKER){

                Tracker t;

                t = analytics.newTracker(ctx.getAppConfig().getTrackingGaId(ctx));
                mTrackers.put(trackerId, t);
            }
        }
        return mTrackers.get(trackerId);
    }

    private enum TrackerName{
        APP_TRACKER, // Tracker used by this app.
    }

    public void trackIvw(String name) {
        // Logs only while the user has opted in; otherwise the call is a no-op.
        if(track_ivw) {

            final IOLViewEvent viewEvent = new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, name, null);

            IOLSession session = IOLSession.getSessionForType(IOLSessionType.SZM);

            session.logEvent(viewEvent);
        }
    }

    public void trackOEWA(String name) {

        // No opt-in check here; this logs whenever it is called.
        final IOLViewEvent viewEvent = new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, name, null);

        IOLSession session = IOLSession.getSessionForType(IOLSessionType.OEWA);

        session.logEvent(viewEvent);
    }

    public void trackChartbeat(final String title, final String url, final Context ctx){
        // A null title or URL skips tracking; otherwise the tracker is set up again with the
        // application context before every view.
        if (title != null && url != null) {

            String chart_id = ctx.getString(R.string.chartbeat_id);
            String chart_host = ctx.getString(R.string.chartbeat_host);

            com.chartbeat.androidsdk.Tracker.setupTracker(chart_id, chart_host, ctx.getApplicationContext());
            com.chartbeat.androidsdk.Tracker.trackView(ctx.getApplicationContext(), url, title);
        }
    }

    public void trackGA(final JSONArray json_tracking) {

        if(track_ga) {

            try {

                // Two input shapes are handled. An array of 4 or more elements uses element 3 as
                // the screen name, so ["a","b","c","/home"] sends "/home". Otherwise each element
                // is an inner array whose index 2 is the category, and "Article" entries send
                // "/news/<index 3>", so [["x","y","Article","123"]] sends "/news/123".
                if (json_tracking.length() >= 4) {
                    Object tracking_item = json_tracking.get(3);

                    Tracker t = getTracker(Tracking.TrackerName.APP_TRACKER);
                    t.setScreenName(tracking_item.toString());
                    t.send(new HitBuilders.ScreenViewBuilder().build());

                    Log.w("GA Tracked", tracking_item.toString());


                } else {

                    for (int i = 0; i < json_tracking.length(); i++) {

                        // Each element must be a JSONArray; a ClassCastException from this cast is
                        // not caught by the JSONException handler below.
                        JSONArray ja = (JSONArray) json_tracking.get(i);

                        Object track_category = ja.get(2);

                        if (track_category.toString().equals("Article")) {
                            String track_id = ja.get(3).toString();

                            Tracker t = getTracker(Tracking.TrackerName.APP_TRACKER);
                            t.setScreenName("/news/" + track_id);
                            t.send(new HitBuilders.ScreenViewBuilder().build());

                            Log.w("GA Tracked", "/news/" + track_id);

                        }
                    }
                }

            } catch (JSONException e) {
                // A malformed entry ends the loop, and hits already sent for earlier entries
                // remain sent.
                e.printStackTrace();
            }
        }
    }

    public void trackNetMetrix(final String view_name){
        NetmetrixTask netmetrixTask = new NetmetrixTask(ctx);
        // The task runs on the shared thread pool, so several calls can run concurrently, each
        // built with the context from init.
        netmetrixTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, view_name);
    }
}
