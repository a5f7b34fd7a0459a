/*
 * Starts and stops INFOnline measurement sessions of type SZM and OEWA, and stores the user's IVW
 * and GA opt-in flags in SharedPreferencesCache. init, given an activity, starts SZM only when
 * both the track_ivw resource and the stored IVW flag allow it. OEWA depends only on the app
 * config. The IVW enable and disable methods write the flag and then re-initialise and start or
 * terminate the SZM session. The GA methods only write their flag.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionPrivacySetting;
import de.infonline.lib.IOLSessionType;

public class TrackingSetup {

    /**
     * Keys in the shared preference file holding the user's choice per provider; a missing key
     * counts as opted in.
     */
    public final static String CACHE_KEY_IVW               = "TRACKIVW";
    public final static String CACHE_KEY_GA                = "TRACKGA";

    public static void init(RMActivity ctx) {
        Resources r = ctx.getResources();

        if ( app_should_track_provider(r.getBoolean(R.bool.track_ivw), CACHE_KEY_IVW, ctx) ) {
            initIOLSession(ctx.getApplication(), IOLSessionType.SZM, r.getString(R.string.tracking_ivw_identifier) );
            startIOLSession(IOLSessionType.SZM);
        }

        // OEWA is not tied to any stored user choice, so a user opt-out never affects it.
        if (ctx.getAppConfig().cfg().trackOewa()) {
            initIOLSession(ctx.getApplication(), IOLSessionType.OEWA, r.getString(R.string.tracking_oewa_identifier) );
            startIOLSession(IOLSessionType.OEWA);
        }

    }

    /* ================================================================*/

    private static void initIOLSession(Application application, IOLSessionType type, String identifier) {
        // Every session type is initialised with the same identifier lookup pattern and the same
        // last two arguments.
        IOLSession.getSessionForType(type).initIOLSession(application, identifier, false, IOLSessionPrivacySetting.LIN);
    }

    private static void startIOLSession(IOLSessionType type) {
        IOLSession.getSessionForType(type).startSession();
    }

    private static void terminateIOLSession(IOLSessionType type) {
        IOLSession.getSessionForType(type).terminateSession();
    }

    /* ================================================================*/

    private static boolean app_should_track_provider(boolean appsetting, String cacheKey, Context ctx) {
        //If cache value is not set up, it defaults to true => in this case just the config setting decides
        boolean cache = SharedPreferencesCache.getBoolean(ctx, cacheKey, true);

        // Example: resource true with nothing stored gives true; resource true with stored false
        // gives false; resource false gives false whatever is stored.
        return (appsetting && cache);
    }

    private static void user_disables_tracking(String cacheKey, RMActivity ctx) {
        SharedPreferencesCache.putBoolean(ctx, cacheKey, false);
    }

    private static void user_enables_tracking(String cacheKey, RMActivity ctx) {
        SharedPreferencesCache.putBoolean(ctx, cacheKey, true);
    }

    /* ================================================================*/

    public static void user_disables_ivw_tracking(RMActivity ctx) {
        user_disables_tracking(CACHE_KEY_IVW, ctx);

        Resources r = ctx.getResources();
        // The session is initialised here too, because init skips SZM when the resource flag is
        // off or the user had opted out, so this path cannot rely on an earlier initialisation.
        initIOLSession(ctx.getApplication(), IOLSessionType.SZM, r.getString(R.string.tracking_ivw_identifier) );
        terminateIOLSession(IOLSessionType.SZM);
    }

    public static void user_enables_ivw_tracking(RMActivity ctx) {
        // This stores true and starts SZM right away without checking the track_ivw resource; only
        // init consults that resource.
        user_enables_tracking(CACHE_KEY_IVW, ctx);

        Resources r = ctx.getResources();
        initIOLSession(ctx.getApplication(), IOLSessionType.SZM, r.getString(R.string.tracking_ivw_identifier) );
        startIOLSession(IOLSessionType.SZM);
    }

    /* ================================================================*/

    public static void user_disables_ga_tracking(RMActivity ctx) {
        // Only the stored GA flag changes here; nothing in this class reads CACHE_KEY_GA or starts
        // any GA session.
        user_disables_tracking(CACHE_KEY_GA, ctx);
    }

    public static void user_enables_ga_tracking(RMActivity ctx) {
        user_enables_tracking(CACHE_KEY_GA, ctx);
    }

}
