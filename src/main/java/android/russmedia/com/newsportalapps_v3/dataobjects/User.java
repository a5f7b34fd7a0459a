/*
 * Keeps the logged-in user as a serialized UserObject string in SharedPreferencesCache, together
 * with an error flag and error text, all under prefixed keys. A user counts as logged in exactly
 * when that string exists. getUserData deserializes it on each call, and the other helpers build
 * on that. autologin chooses between WordPress cookie login and hash/token login. The PUR helpers
 * read the user's consent map to decide permissions and whether analytics collection is on.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.russmedia.engagement.EngagementEngine;

import java.util.HashMap;
import java.util.Map;

public class User {

    /**
     * Prefixed onto "user", "error" and "error_txt" so these keys stay apart from other entries in
     * the same preference file.
     */
    private static final String     PREFIX              = "APPUSER";

    public static void logout(RMActivity ctx) {
        // Removing the string makes isUserLoggedin false and getUserData null; the error flag and
        // text are left unchanged.
        SharedPreferencesCache.removeValue(ctx, PREFIX+"user");

        //Always log out of FB
        LoginManager.getInstance().logOut();

        //If engagement is used, log out there too
        if (ctx.getAppConfig().cfg().useEngagement()) {
            EngagementEngine.getInstance().logout();
            EngagementEngine.getInstance().addGetParams(null);
        }
    }

    public static void autologin(RMActivity ctx) {
        UserObject u = getUserData(ctx);
        if (u != null) {
            String hash     = u.hash;
            String token    = u.token;

            String wp_cookiename    = u.wp_cookiename;
            String wp_cookie        = u.wp_cookie;
            // The cookie path runs only when hash and token are both null and both cookie values
            // are non-empty; hash and token are then passed as null. Any other combination falls
            // to the hash/token path. For example, hash null with token "x" triggers no call at
            // all.
            if (hash == null && token == null && wp_cookiename != null && wp_cookie != null) {
                if (!wp_cookiename.equals("") && !wp_cookie.equals("")) {
                    ApiCommunicator.autowplogin(ctx, wp_cookiename, wp_cookie, hash, token);
                }
            } else {
                if (hash != null && token != null) {
                    if (!hash.equals("") && !token.equals("")) {
                        ApiCommunicator.autologin(ctx, hash, token);
                    }
                }
            }
        }
    }

    public static Map<String, String> autologinGetSavedToken(RMActivity ctx) {
        // Always returns a map, which is empty when there is no user or either credential is null
        // or empty.
        Map<String, String> autologin = new HashMap<String, String>();
        UserObject u = getUserData(ctx);
        if (u != null) {
            String hash     = u.hash;
            String token    = u.token;
            if (hash != null && token != null) {
                if (!"".equals(hash) && !"".equals(token)) {
                    autologin.put("hash", hash);
                    autologin.put("token", token);
                }
            }
        }

        return autologin;
    }

    public static void setUser(RMActivity ctx, UserObject u) {
        SharedPreferencesCache.putString(ctx, PREFIX+"user", Utils.serialize(u));
        // A successful setUser clears any earlier error; saveCurrentUser writes the same user key
        // but leaves the error state alone.
        SharedPreferencesCache.putBoolean(ctx, PREFIX+"error", false);
        SharedPreferencesCache.putString(ctx, PREFIX+"error_txt", "");
    }

    public static boolean isUserLoggedin(RMActivity ctx) {
        // Only checks that the stored string exists; it does not deserialize it.
        return (SharedPreferencesCache.getString(ctx, PREFIX+"user", null) != null);
    }

    public static boolean hasError(RMActivity ctx) {
        return SharedPreferencesCache.getBoolean(ctx, PREFIX+"error", false);
    }

    /**
     * Check whether user has permission to access key
     *
     * @param context Context
     * @param key     Key to check
     * @return permission
     */
    public static boolean hasPurPermission(Context context, String key) {
        // Permission is granted by default and only a PUR user with a consent map can be refused.
        // Example with map {"a":1,"b":0}: key "a" gives true, "b" gives false, and the absent "c"
        // gives false.
        boolean has_permission = true; // default: has permission

        // If user is not logged in: return true
        UserObject user = getUserData(context);
        if (user == null) {
            return has_permission;
        }

        // If user has no pur or pur_consent_int is not set: return true
        boolean has_pur = user.user_pur;
        if (!has_pur) {
            return has_permission;
        }
        if (user.user_pur_consent_int == null) {
            return has_permission;
        }

        // If key is not set in pur_consent_int: return false
        if (!user.user_pur_consent_int.containsKey(key)) {
            return false;
        }

        // If key is not 1: return false
        if (user.user_pur_consent_int.get(key) != 1) {
            has_permission = false;
        }

        return has_permission;
    }

    public static void saveCurrentUser(Context c, UserObject u) {
        SharedPreferencesCache.putString(c, PREFIX+"user", Utils.serialize(u));
    }

    public static String getErrorText(RMActivity ctx) {
        // Returns the empty string when no error text has been stored.
        return SharedPreferencesCache.getString(ctx, PREFIX+"error_txt", "");
    }

    public static void disablePurTracking(Context context) {
        UserObject user = getUserData(context);
        // With no user or a non-PUR user, analytics collection is switched on and the opt-out
        // cleared. A PUR user gets Firebase collection off and Google Analytics opt-out on.
        if (user == null || !user.user_pur) {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
            GoogleAnalytics.getInstance(context).setAppOptOut(false);

            return;
        }

        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
        GoogleAnalytics.getInstance(context).setAppOptOut(true);
    }

    public static boolean isUserPur(Context context) {
        UserObject user = getUserData(context);
        if (user != null) {
            return user.user_pur;
        }
        return false;
    }

    /**
     * Get status of a consentstring @key for the current user
     *
     * @param user
     * @param key
     * @return if consent = 1 true
     */
    public static boolean getProvider(UserObject user, String key) {
        // The caller must pass a user whose consent map is non-null; unlike hasPurPermission,
        // there is no null check here.
        if (user.user_pur_consent_int.containsKey(key) && user.user_pur_consent_int.get(key) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get status of all consentstrings existing in the user.embed_provider for the current user
     *
     * @param user
     * @return if consent = 1 for all providers = true
     */
    public static boolean allProvider(UserObject user) {
        // embed_provider must be non-null; an empty list returns true.
        for (EmbedProviderModel embedProvider : user.embed_provider) {
            if (!getProvider(user, embedProvider.getKey())) {
                return false;
            }
        }
        return true;
    }

    /* ================================================================*/

    public static UserObject getUserData(Context ctx) {
        String serializedUser = SharedPreferencesCache.getString(ctx, PREFIX+"user", null);

        UserObject usr = null;
        if (serializedUser != null) {
            // Changes made to the returned object are not persisted until it is written back with
            // setUser or saveCurrentUser.
            usr = (UserObject) Utils.deSerialize(serializedUser);
        }
        return usr;
    }

    public static void setError(RMActivity ctx, String msg) {
        // Stays set until the next setUser call clears it.
        SharedPreferencesCache.putBoolean(ctx, PREFIX+"error", true);
        SharedPreferencesCache.putString(ctx, PREFIX+"error_txt", msg);
    }

}
