package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.util.Log;

import com.pushwoosh.Pushwoosh;

/**
 * Thin wrapper for pushwoosh-library
 */
public class PushWoosh {

    /**
     * Our TAG for debug messages
     */
    private static String TAG = "Pushnotifications";

    /**
     * Check if developer allowed push-notifications using local value
     *
     * @param context the context - should not be null
     * @return true if notifications are allowed by developer
     */
    public static boolean is_push_enabled(Context context){
        // This is a switch from the app resources. It is checked before any user preference.
        return context.getResources().getBoolean(R.bool.enable_push);
    }

    /**
     * Has the users enabled push-notifications using local value?
     *
     * The first call always returns true and clears the first-register flag.
     *
     * @param context the context - should not be null
     * @return true if user wants notifications -> default start value=true
     */
    public static boolean user_enabled_push(Context context){
        // The very first call returns true whatever "user_enabled_push" holds, and clears the
        // flag. Later calls read the stored choice, which defaults to true.
        if (SharedPreferencesCache.getBoolean(context, "first_register_push", true)){
            SharedPreferencesCache.putBoolean(context, "first_register_push", false);
            return true;
        } else {
            return SharedPreferencesCache.getBoolean(context, "user_enabled_push", true);
        }
    }

    /**
     * init: opt in if push is enabled by the app resources and by the user, otherwise opt out
     */
    public static void init(final RMActivity activity){
        // Short-circuit order matters. user_enabled_push, which clears the first-register flag,
        // only runs when the resources enable push.
        if (is_push_enabled(activity) && user_enabled_push(activity)) {
            optInPushes(activity);
        } else {
            optOutPushes(activity);
        }
    }

    /**
     * Register push-device to manager and save to  local-storage.
     *
     * @param activity for the pushwoosh register call
     */
    public static void optInPushes(final RMActivity activity){
        // The callback runs asynchronously. On success the token is stored and then sent to the
        // backend, together with the login when a user is logged in.
        Pushwoosh.getInstance().registerForPushNotifications(result -> {
            if(result.isSuccess()) {
                String token = result.getData();
                android.util.Log.i(TAG, "doOnRegistered("+token+")");
                SharedPreferencesCache.putString(activity, "pushtoken", token);
                UserObject userObject = User.getUserData(activity);
                if (userObject != null && userObject.user_login != null){ //devicetoken + login
                    ApiCommunicator.pushnotification_register(activity, token, userObject.user_login);
                } else { //only devicetoken
                    ApiCommunicator.pushnotification_register(activity, token);
                }
            } else {
                result.getException().printStackTrace();
            }
        });
        // This is written right away, before the registration result arrives, so it is true even
        // if registration later fails.
        SharedPreferencesCache.putBoolean(activity, "user_enabled_push", true);
    }

    /**
     * Our callback called when a push is received
     *
     * @param message json-payload
     * @param mContext the current context
     */
    public static void doOnReceived(final String message, Context mContext) {
        Log.i(PushWoosh.TAG, "doOnReceived("+message+")");

        String link = JsonParser.getString(JsonParser.JSONObject(message), "navigateTo"); //the link comes in field navigateTo
        // Nothing is opened when the payload yields no link.
        if (link != null){ // != null means we were called from push
            int rmID = Utils.RMParseUrlInt(link);
            // A result of 0 means the link wasn't read as an article id, so it is opened as a URL
            // in CubeActivity instead.
            if (rmID != 0){
                Intent intent = new Intent(mContext, ActivityArticleDetail.class);
                intent.putExtra("id", Integer.toString(rmID)); //preload article
                intent.putExtra("push", true); //let detail know that we come from a push
                // NEW_TASK is required when starting an activity from a context that isn't an
                // Activity, which a push callback may give.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //start in a new task
                mContext.startActivity(intent);
            } else { //it's an url --> cubeactivity
                Intent intent = new Intent(mContext, CubeActivity.class);
                intent.putExtra("pushUrl", link); //start with given url
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Disable push and remove from local-storage.
     *
     * @param mContext the context
     */
    public static void optOutPushes (final Context mContext){
        Log.i(PushWoosh.TAG, "optOutPushes()");
        // The stored choice only turns false when unregistering succeeds. On failure it keeps its
        // old value.
        Pushwoosh.getInstance().unregisterForPushNotifications(result -> {
            if(result.isSuccess()) {
                SharedPreferencesCache.putBoolean(mContext, "user_enabled_push", false);
            } else {
                result.getException().printStackTrace();
            }
        });
    }

}
