/*
 * Builds request parameter maps for the account, comment, push-notification and recommendation
 * endpoints, resolves each endpoint URL from a string resource and starts an asynchronous task on
 * AsyncTask's thread pool, tagging it with one of the integer action codes declared at the top.
 * Each URL except the recommendation one passes through Utils.get_versioned_url together with the
 * devApiActive preference, which defaults to false. The handle_*_result methods parse a JSON
 * response string, gather login, hash, token, cookie, subscriber flags, consent settings and embed
 * providers, and end in User.setUser, User.setError or a silent return when an expected key is
 * absent. The class keeps no fields of its own; the state it shares lives in the preferences it
 * reads and in User.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.ApiCallJsonTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.ApiCallTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.RecommendationCallTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper to call the different Api methods from within the apps
 * It handles return values as well if necessary
 */
public class ApiCommunicator {

    /**
     * Action codes passed as the second constructor argument of every task started below, so the
     * task is tagged with the call it carries. Each sending method passes exactly one code, except
     * rate_comment, which picks between two. The values are not in declaration order (REGISTER is
     * 15 but is declared further down), so check for an existing value before adding a code.
     */
    public static final int ADDRESS = 1;
    public static final int COORDINATES = 2;
    public static final int AUTOLOGIN = 6;
    public static final int AUTOWPLOGIN = 24;
    public static final int LOGIN = 5;
    public static final int CHECKUSEREXISTS = 3;
    public static final int CHECKMAILEXISTS = 4;
    public static final int PASSWORDFORGOTTEN = 17;
    public static final int LOGINBYOAUTH = 7;
    public static final int CONNECTOAUTHID = 16;
    public static final int REGISTERBYOAUTHID = 18;
    public static final int RATE_COMMENT_NEGATIVE = 8;
    public static final int RATE_COMMENT_POSITIVE = 9;
    /**
     * These two text-to-speech codes are not passed to any task by the methods in this class.
     */
    public static final int TEXT_TO_SPEECH_HASH = 9001;
    public static final int TEXT_TO_SPEECH_FULL = 9002;
    public static final int STORE_COMMENT = 10;
    public static final int STORE_COMMENT_LOGGEDIN = 11;
    public static final int STORE_COMMENT_LOGGEDIN_REPLY = 12;
    public static final int STORE_COMMENT_ANONYMUS_REPLY = 13;
    public static final int DELETE_COMMENT = 14;
    public static final int RECOMMENDATION_TRACK = 25;

    /**
     * These two are not passed as action codes by any method here. Their value 10 equals
     * STORE_COMMENT, so a task could not tell them apart from it if one were ever passed as an
     * action.
     */
    public static final int REQUESTTIMEOUTSECONDS = 10;
    public static final int REQUESTQUEUECACHESIZEMB = 10;
    public static final int GET_JSON = 19;
    public static final int PUSHNOTIFICATION_GET = 20;
    public static final int PUSHNOTIFICATION_REGISTER = 21;
    public static final int PUSHNOTIFICATION_ADD = 22;
    public static final int PUSHNOTIFICATION_DISABLE = 23;
    /**
     * APPCONFIG through LOADMORE, plus WEATHERDATA, are declared here, but no method in this class
     * passes them to a task.
     */
    public static final int APPCONFIG = 26;
    public static final int APIAPPCONFIG = 27;
    public static final int ARTICLEFORUM = 28;
    public static final int LOADARTICLE = 29;
    public static final int LISTVIEW = 30;
    public static final int WEATHERDATA = 31;
    public static final int LOADMORE = 32;
    public static final int REPORT_COMMENT = 33;
    public static final int VERIFY_MAIL = 34;
    public static final int RESET_PW = 35;
    public static final int PASSWORDCHANGE = 36;
    public static final int REGISTER = 15;
    public static final int REPORT_ARTICLE = 38;
    public static final int UPDATE_PUR_SETTING = 39;
    public static final int MERCH_ABO_USER = 40;


    /**
     * Make a webservice call to receive address information from coordinates
     *
     * @param act the MainActivity it is invoked from
     * @param lat the latitue location
     * @param lon the longitude location
     */
    public static void address(final RMActivity act, final String lat, final String lon) {
        // The coordinates are sent exactly as the strings given. No parsing or range check happens
        // here, so any text reaches the server.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("lat", lat);
        map.put("lon", lon);
        String append = "1";
        map.put("full", append);

        // Every sending method repeats this three-step pattern. It reads the endpoint from a
        // string resource, then reads the devApiActive preference, which is false when it was
        // never written, and then lets Utils.get_versioned_url adapt the URL. The preference is
        // read on each call, so changing it affects later requests but not ones already started.
        String url = act.getString(R.string.url_api_com_address);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);

        String type = "PUT";
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run in parallel with other
        // pending AsyncTasks instead of queuing behind them serially. The method returns at once
        // with no result, so callers must not assume that responses arrive in the order the calls
        // were made.
        new ApiCallTask(act, ADDRESS, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Make a webservice call to receive coordinate from an address
     *
     * @param act the MainActivity by which it is invoked
     * @param address the address to receive the coordinates for
     */
    public static void coordinates(final RMActivity act, String address) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The address is passed through unencoded, and its encoding is left to the task.
        map.put("address", address);

        String url = act.getString(R.string.url_api_com_coordinates);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);

        String type = "PUT";
        new ApiCallTask(act, COORDINATES, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * The login goes under the key log, the same key that login, connectoauthid, passwordforgotten
     * and register use.
     */
    public static void checkuserexists(final RMActivity act, String login) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("log", login);
        String url = act.getString(R.string.url_api_com_checkuserexists);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, CHECKUSEREXISTS, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * The only parameter is the email address. The request is tagged CHECKMAILEXISTS so its result
     * stays separate from the user-name check above.
     */
    public static void checkmailexists(final RMActivity act, String email) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("email", email);
        String url = act.getString(R.string.url_api_com_checkmailexists);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, CHECKMAILEXISTS, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void login(final RMActivity act, String login, String pwd) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("log", login);
        map.put("pwd", pwd);
        // rememberme is sent as the string "true" on every login; the caller has no way to turn it
        // off.
        map.put("rememberme", "true");
        String url = act.getString(R.string.url_api_com_login);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        // A response to this request is the kind of payload that handle_login_result parses:
        // response.additional_data.sso.login_result plus user_data.
        new ApiCallTask(act, LOGIN, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void verifyRegister(final RMActivity act, String hash) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The verification hash is sent under the short key h, the same key autologin and
        // resetPassword use for their hash.
        map.put("h", hash);
        String url = act.getString(R.string.url_api_com_validate);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, VERIFY_MAIL, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Shares its endpoint with changePassword. The two differ in action code (RESET_PW versus
     * PASSWORDCHANGE) and in keys: here the hash goes under h and no login or old password is
     * sent. Both new-password values are forwarded as given, with no comparison between them in
     * this method.
     */
    public static void resetPassword(final RMActivity act, String hash, String password, String password2) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("h", hash);
        map.put("new_password", password);
        map.put("new_password_again",password2);

        String url = act.getString(R.string.url_api_com_passwordchange);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, RESET_PW, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * The session token goes under t and the hash under h. autowplogin posts to this same URL
     * resource with two extra cookie keys.
     */
    public static void autologin(final RMActivity act, String hash, String token) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("t", token);
        map.put("h", hash);
        String url = act.getString(R.string.url_api_com_autologin);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, AUTOLOGIN, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Same endpoint as autologin, plus the stored cookie name and hash. The different action code,
     * AUTOWPLOGIN, keeps its result apart from a plain autologin.
     */
    public static void autowplogin(final RMActivity act, String wpcookiename, String wpcookiehash, String hash, String token) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("wpcookiename", wpcookiename);
        map.put("wpcookiehash", wpcookiehash);
        map.put("t", token);
        map.put("h", hash);
        String url = act.getString(R.string.url_api_com_autologin);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, AUTOWPLOGIN, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * The OAuth id and token are sent unchanged. The request is tagged LOGINBYOAUTH.
     */
    public static void loginbyoauth(final RMActivity act, String id, String token) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("oauthid", id);
        map.put("oauthtoken", token);
        String url = act.getString(R.string.url_api_com_loginbyoauth);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, LOGINBYOAUTH, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Links an OAuth id to an existing account by sending the account's log and pwd together with
     * the id. A response in the shape handle_connectoauthid_result reads has additional_data at
     * its root.
     */
    public static void connectoauthid(final RMActivity act, String oauthid, String login, String pwd) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("oauthid", oauthid);
        map.put("log", login);
        map.put("pwd", pwd);
        String url = act.getString(R.string.url_api_com_connectoauthid);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, CONNECTOAUTHID, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void passwordforgotten(final RMActivity act, String login) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the login name is needed, sent under log.
        map.put("log", login);
        String url = act.getString(R.string.url_api_com_passwordforgotten);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, PASSWORDFORGOTTEN, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Unlike the h/t keys used elsewhere, this call spells out hash and token. It also sends the
     * old password next to both copies of the new one, each as given.
     */
    public static void changePassword(final RMActivity act, String user_login, String user_old_pass, String new_pass1, String new_pass2, String hash, String token) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("login", user_login);
        map.put("old_password", user_old_pass);
        map.put("new_password", new_pass1);
        map.put("new_password_again", new_pass2);
        map.put("hash", hash);
        map.put("token", token);
        String url = act.getString(R.string.url_api_com_passwordchange);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, PASSWORDCHANGE, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void register(final RMActivity act, String mail, String login, String pwd,
                                String pwdsec, String firstname, String lastname, String phone, HashMap<String, String> consent_data) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("email", mail);
        map.put("log", login);
        map.put("pwd", pwd);
        map.put("pwdsec", pwdsec);
        map.put("firstname", firstname);
        map.put("lastname", lastname);
        map.put("phone", phone);
        // migrate is sent as "1" on every registration.
        map.put("migrate", "1");
        // putAll runs after the fixed keys, so a consent entry with a key already used above (for
        // example migrate) replaces that value. A null consent_data map makes HashMap.putAll throw
        // NullPointerException before any task starts.
        map.putAll(consent_data);
        String url = act.getString(R.string.url_api_com_register);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, REGISTER, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void registerbyoauthid(final RMActivity act, String oauthid, String oauthtoken, String mail, String login, String pwd, String first_name, String last_name, HashMap<String, String> consent_data) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("oauthid", oauthid);
        map.put("oauthtoken", oauthtoken);
        map.put("email", mail);
        map.put("log", login);
        map.put("pwd", pwd);
        map.put("firstname", first_name);
        map.put("lastname", last_name);
        // nodoi and migrate are both fixed at "1" for OAuth registrations.
        map.put("nodoi", "1");
        map.put("migrate", "1");
        // As in register, consent entries are merged last and override fixed keys of the same
        // name. A null map throws before the request is created.
        map.putAll(consent_data);
        String url = act.getString(R.string.url_api_com_registerbyoauthid);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, REGISTERBYOAUTHID, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void update_pur_settings(final Context act, HashMap<String, Integer> settings, String h, String t) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Builds JSON text by hand. For example, {news=1, promo=0} becomes {"news":1,"promo":0,}
        // before the trailing comma is cut, giving {"news":1,"promo":0}. Key order follows HashMap
        // iteration, not insertion order, and a null value is written as the text null.
        String value = "{";
        for(String key : settings.keySet()) {
            value += "\"" + key + "\":" + settings.get(key) + ",";
        }
        // drop the trailing comma, if any
        if(value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        // An empty settings map skips the loop and the comma trim, so the result is just {}.
        value = value + "}";
        // This attribute name is the same one the handlers below look for in user_attributes.item,
        // so the settings written here are the ones read back into the consent settings map after
        // a login.
        map.put("attribute", "vol_pure_subscription_consents");
        map.put("val", value);

        map.put("h", h);
        map.put("t", t);
        String url = act.getString(R.string.url_api_com_update_pur_consents);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, UPDATE_PUR_SETTING, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Sends a second account's credentials under target_log and target_pwd, together with the
     * current session's hash and token under h and t.
     */
    public static void merchAboUser(final Context act, String log, String pwd, String hash, String t) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("target_log", log);
        map.put("target_pwd", pwd);
        map.put("h", hash);
        map.put("t", t);
        String url = act.getString(R.string.url_api_com_merch_user);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String type = "PUT";
        new ApiCallTask(act, MERCH_ABO_USER, type, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void rate_comment(final RMActivity act, int comment_id, boolean positive) {
        HashMap<String, String> map = new HashMap<String, String>();
        String id = String.valueOf(comment_id);
        // One flag picks both the type string and the action code. For example, positive=true
        // gives type rate_positive and action RATE_COMMENT_POSITIVE (9), and false gives
        // rate_negative and 8.
        String type = "rate_negative";
        if(positive) {
            type = "rate_positive";
        }
        map.put("comment_id", id);
        map.put("type", type);
        String url = act.getString(R.string.url_api_com_rate_comment);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String put = "PUT";
        int action = RATE_COMMENT_NEGATIVE;
        if(positive) {
            action = RATE_COMMENT_POSITIVE;
        }
        new ApiCallTask(act, action, put, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void report_comment(final RMActivity act, int comment_id, String comment_content, String reporter_name, String reporter_email, String reason, String reporttext) {
        HashMap<String, String> map = new HashMap<String, String>();
        String id = String.valueOf(comment_id);
        map.put("reporter_name", reporter_name);
        map.put("reporter_email", reporter_email);
        map.put("comment_id", id);
        // Spaces in the comment text and in the report text become '+', so "bad word" is sent as
        // "bad+word". The name, email and reason fields are not altered. A null comment_content or
        // reporttext throws NullPointerException from replaceAll before the task starts.
        map.put("commentcontent", comment_content.replaceAll(" ", "+"));
        map.put("reason", reason);
        map.put("reporttext", reporttext.replaceAll(" ", "+"));
        String url = act.getString(R.string.url_api_com_report_comment);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String put = "PUT";
        new ApiCallTask(act, REPORT_COMMENT, put, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Unlike report_comment, the report text is sent without replacing spaces. The request is
     * tagged REPORT_ARTICLE.
     */
    public static void editorial_feedback(final RMActivity act, String post_id, String reason, String reporttext, String username) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("post_id", post_id);
        map.put("reason", reason);
        map.put("reporttext", reporttext);
        String url = act.getString(R.string.url_api_com_editorial_feedback);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String put = "PUT";
        new ApiCallTask(act, REPORT_ARTICLE, put, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void store_comment(final RMActivity act, String comment_post_id, String comment, String comment_the_comment_author, String email) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("comment_post_ID", comment_post_id);
        map.put("comment", comment);
        map.put("the_comment_author", comment_the_comment_author);
        // The email key is left out entirely when the address is null or empty, so the server sees
        // no email parameter rather than an empty one. All four store_comment overloads follow
        // this rule.
        if(!(email == null || email.equals(""))) {
            map.put("email", email);
        }
        String url = act.getString(R.string.url_api_com_store_comment);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String put = "PUT";
        new ApiCallTask(act, STORE_COMMENT, put, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * This is the logged-in variant, tagged STORE_COMMENT_LOGGEDIN. It adds the login, the
     * optional token and hash, and the cookie pair to the anonymous fields.
     */
    public static void store_comment(final RMActivity act, String comment_post_id, String comment, String comment_the_comment_author, String login, String token, String hash, String wpcookiename, String wpcookiehash, String email) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("comment_post_ID", comment_post_id);
        map.put("comment", comment);
        map.put("the_comment_author", comment_the_comment_author);
        map.put("login", login);
        // Token and hash are each added only when non-null. The cookie name and hash below are put
        // unconditionally, even when null.
        if(token != null) {
            map.put("token", token);
        }
        if(hash != null) {
            map.put("hash", hash);
        }
        map.put("wpcookiename", wpcookiename);
        map.put("wpcookiehash", wpcookiehash);
        if(!(email == null || email.equals(""))) {
            map.put("email", email);
        }
        String url = act.getString(R.string.url_api_com_store_comment);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String put = "PUT";
        new ApiCallTask(act, STORE_COMMENT_LOGGEDIN, put, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * This is the logged-in reply, tagged STORE_COMMENT_LOGGEDIN_REPLY. The int parent_id becomes
     * the comment_parent string; for example, 42 is sent as "42".
     */
    public static void store_comment(final RMActivity act, String comment_post_id, int parent_id, String comment, String comment_the_comment_author, String login, String token, String hash, String wpcookiename, String wpcookiehash, String email) {
        HashMap<String, String> map = new HashMap<String, String>();
        String pid = String.valueOf(parent_id);
        map.put("comment_post_ID", comment_post_id);
        map.put("comment", comment);
        map.put("comment_parent", pid);
        map.put("the_comment_author", comment_the_comment_author);
        map.put("login", login);
        if(token != null) {
            map.put("token", token);
        }
        if(hash != null) {
            map.put("hash", hash);
        }
        map.put("wpcookiename", wpcookiename);
        map.put("wpcookiehash", wpcookiehash);
        if(!(email == null || email.equals(""))) {
            map.put("email", email);
        }
        String url = act.getString(R.string.url_api_com_store_comment);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String put = "PUT";
        new ApiCallTask(act, STORE_COMMENT_LOGGEDIN_REPLY, put, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * This is the anonymous reply, tagged STORE_COMMENT_ANONYMUS_REPLY. It sends the same fields
     * as the anonymous comment plus comment_parent.
     */
    public static void store_comment(final RMActivity act, String comment_post_id, int parent_id, String comment, String comment_the_comment_author, String email) {
        HashMap<String, String> map = new HashMap<String, String>();
        String pid = String.valueOf(parent_id);
        map.put("comment_post_ID", comment_post_id);
        map.put("comment_parent", pid);
        map.put("comment", comment);
        map.put("the_comment_author", comment_the_comment_author);
        if(!(email == null || email.equals(""))) {
            map.put("email", email);
        }
        String url = act.getString(R.string.url_api_com_store_comment);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String put = "PUT";
        new ApiCallTask(act, STORE_COMMENT_ANONYMUS_REPLY, put, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Uses the store-comment URL with method DELETE. Every credential is put as given, including
     * nulls, unlike store_comment, which skips a null token or hash.
     */
    public static void delete_comment(final RMActivity act, int comment_id, String login, String token, String hash, String wpcookiename, String wpcookiehash) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("comment_id", String.valueOf(comment_id));
        map.put("login", login);
        map.put("token", token);
        map.put("hash", hash);
        map.put("wpcookiename", wpcookiename);
        map.put("wpcookiehash", wpcookiehash);
        String url = act.getString(R.string.url_api_com_store_comment);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        String del = "DELETE";
        new ApiCallTask(act, DELETE_COMMENT, del, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * The caller supplies the full URL, which is still passed through the test/versioning step. No
     * parameter map is built, and the JSON task gets only the action code GET_JSON.
     */
    public static void get_json(final RMActivity act, String url) {
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallJsonTask(act, GET_JSON).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void pushnotification_get(final RMActivity act, String serviceName, String pushToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The service name goes under the key servicePrefix and, unlike in the add and disable
        // calls, is not URL-encoded here.
        map.put("servicePrefix", serviceName);
        map.put("pushToken", pushToken);
        String url = act.getString(R.string.url_api_pushnotification_get);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallTask(act, PUSHNOTIFICATION_GET, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * This overload registers the push token alone. The three-argument version below also sends
     * userName.
     */
    public static void pushnotification_register(final RMActivity act, String pushToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pushToken", pushToken);
        String url = act.getString(R.string.url_api_pushnotification_register);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallTask(act, PUSHNOTIFICATION_REGISTER, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void pushnotification_register(final RMActivity act, String pushToken, String userName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pushToken", pushToken);
        map.put("userName", userName);
        String url = act.getString(R.string.url_api_pushnotification_register);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallTask(act, PUSHNOTIFICATION_REGISTER, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void pushnotification_add(final RMActivity act, String serviceName, String serviceCat, String pushToken) {
        HashMap<String, String> map = new HashMap<String, String>();

        // URLEncoder turns spaces into '+' and percent-escapes other reserved characters; for
        // example, "Sport News" becomes "Sport+News". If the encoding were reported unsupported,
        // the stack trace is printed and the raw values are used. The push token itself is not
        // encoded.
        try {
            serviceName = URLEncoder.encode(serviceName, "UTF-8");
            serviceCat = URLEncoder.encode(serviceCat, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("serviceName", serviceName);
        map.put("pushToken", pushToken);
        map.put("args[type]", "remotely-pushed");

        // The literal prefix and suffix are already percent-encoded, and the category in the
        // middle was URL-encoded above, so the whole filter value is sent in percent-encoded form.
        String filter = "%7B%22push-category%22%3A%22" + serviceCat + "%22%7D";
        map.put("args[filter]", filter);

        String url = act.getString(R.string.url_api_pushnotification_add);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallTask(act, PUSHNOTIFICATION_ADD, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Same as the add call above, with userName added. The service name and category are encoded
     * the same way, and userName is sent unencoded.
     */
    public static void pushnotification_add(final RMActivity act, String serviceName, String serviceCat, String pushToken, String userName) {
        HashMap<String, String> map = new HashMap<String, String>();

        try {
            serviceName = URLEncoder.encode(serviceName, "UTF-8");
            serviceCat = URLEncoder.encode(serviceCat, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("serviceName", serviceName);
        map.put("pushToken", pushToken);
        map.put("userName", userName);
        map.put("args[type]", "remotely-pushed");

        String filter = "%7B%22push-category%22%3A%22" + serviceCat + "%22%7D";
        map.put("args[filter]", filter);

        String url = act.getString(R.string.url_api_pushnotification_add);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallTask(act, PUSHNOTIFICATION_ADD, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void pushnotification_disable(final RMActivity act, String serviceName, String pushToken) {
        HashMap<String, String> map = new HashMap<String, String>();

        // Only the service name is encoded for disabling; the token is sent raw, as in the add
        // calls.
        try {
            serviceName = URLEncoder.encode(serviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("serviceName", serviceName);
        map.put("pushToken", pushToken);

        String url = act.getString(R.string.url_api_pushnotification_disable);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallTask(act, PUSHNOTIFICATION_DISABLE, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    public static void pushnotification_disable(final RMActivity act, String serviceName, String pushToken, String userName) {
        HashMap<String, String> map = new HashMap<String, String>();

        // Same as the disable call above, with userName added unencoded.
        try {
            serviceName = URLEncoder.encode(serviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("serviceName", serviceName);
        map.put("pushToken", pushToken);
        map.put("userName", userName);

        String url = act.getString(R.string.url_api_pushnotification_disable);
        boolean isTest = SharedPreferencesCache.getBoolean(act, "devApiActive", false);
        url = Utils.get_versioned_url(act, url, isTest);
        new ApiCallTask(act, PUSHNOTIFICATION_DISABLE, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Prepares the parameters for a speechkit sound hash request. No request is sent.
     *
     * @param textHash textstring of the whole text to create the hash
     */
    public static void text_to_speech_hash(final RMActivity act, String textHash) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", "YOUR_TEXT_TO_SPEECH_TOKEN");
        map.put("textHash", textHash);
    }

    /**
     * Prepares the parameters for a full speechkit text-to-speech request. No request is sent.
     *
     * @param text the whole text to create the hash
     */
    public static void text_to_speech_full(final RMActivity act, String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", "YOUR_TEXT_TO_SPEECH_TOKEN");
        map.put("text2Speech", text);
    }

    /**
     * The url argument is used as given, with no versioning and no devApiActive check, and the
     * request goes through RecommendationCallTask instead of ApiCallTask. The url key in the map
     * carries recoUrl, not the endpoint.
     */
    public static void track_recommendation(final RMActivity act, String url, String objectid, String title, String text, String recoUrl, String image, String created_at) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("objectid", objectid);
        map.put("title", title);
        map.put("text", text);
        map.put("url", recoUrl);
        map.put("img", image);
        // The created_at argument is sent under the key updated_at.
        map.put("updated_at", created_at);

        new RecommendationCallTask(act, RECOMMENDATION_TRACK, "PUT", map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }


    /**
     * Handles the result of a login call
     */
    public static void handle_login_result(RMActivity rm, String data) {
        // These locals start as null or false and are filled only from keys that are present. The
        // final check needs login, display_name, email, salted_hash, token and both cookie values
        // to be non-null. user_id, ref, settings and embedProviders may stay null or empty.
        String login = null;
        String email = null;
        String salted_hash = null;
        String token = null;
        boolean pur_subscriber = false;
        boolean plus_subscriber = false;
        boolean vn_subscriber = false;
        boolean neue_subscriber = false;
        HashMap<String, Integer> settings = new HashMap<>();
        String ref = null;
        String user_id = null;
        String display_name = null;
        ArrayList<EmbedProviderModel> embedProviders = new ArrayList<>();
        try {
            JSONObject data_root = new JSONObject(data);
            // A response without a response object ends the method silently. No error is set, so
            // User keeps whatever state it had.
            if(!data_root.has("response")) {
                return;
            }
            JSONObject response = data_root.getJSONObject("response");
            if(response.has("user")) {
                JSONObject user_data = response.getJSONObject("user");
                // Any errors object stores the technical error text but does not stop processing,
                // so a later setUser or setError in this method can follow it.
                if(user_data.has("errors")) {
                    JSONObject user_errors = user_data.getJSONObject("errors");
                    User.setError(rm, rm.getString(R.string.error_text_technical));
                }
            }
            // Without additional_data nothing more can be read. The method returns with no error
            // set, unless the errors branch above already set one.
            if(!response.has("additional_data"))
                return;

            JSONObject additional_data = response.getJSONObject("additional_data");

            // Each key under config.consent.embed_providers becomes one EmbedProviderModel built
            // from the key and its object, in key-iteration order. A provider value that is not a
            // JSON object throws JSONException, which reaches the outer catch and sets the
            // technical error.
            if (additional_data.has("config")) {
                JSONObject config = additional_data.getJSONObject("config");
                if (config.has("consent")) {
                    JSONObject consent = config.getJSONObject("consent");
                    if (consent.has("embed_providers")) {
                        JSONObject embed_providers = consent.getJSONObject("embed_providers");
                        Iterator<?> keys = embed_providers.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            JSONObject provider = embed_providers.getJSONObject(key);
                            EmbedProviderModel pM = new EmbedProviderModel(key, provider);
                            embedProviders.add(pM);
                        }
                    }
                }
            }

            // Embed providers parsed above are dropped if there is no sso block, because no user
            // is created.
            if(!additional_data.has("sso"))
                return;

            JSONObject sso = additional_data.getJSONObject("sso");
            // Tries login_result first, then register_result, then validate_email_result, and
            // takes the first lookup that gives a non-null object. The same parsing therefore
            // serves login, registration and email-validation responses.
            JSONObject login_result = JsonParser.getJSONObject(sso, "login_result");
            if(login_result == null) {
                // Try with register_result
                login_result = JsonParser.getJSONObject(sso, "register_result");
            }
            if(login_result == null) {
                login_result = JsonParser.getJSONObject(sso, "validate_email_result");
            }
            if(login_result == null) {
                User.setError(rm, rm.getString(R.string.error_sso_data_not_resolved));
                return;
            }

            // Token and hash are taken before the error check so they are already set when the
            // success path continues.
            token = JsonParser.getString(login_result, "token");
            salted_hash = JsonParser.getString(login_result, "hash");
            // Only the exact string "0" counts as success. A missing error key makes getString
            // throw, which ends in the technical error. On failure the text comes from
            // sso.user_error_text; if that key is missing, the outer catch replaces it with the
            // technical error.
            if(!"0".equals(login_result.getString("error"))) {
                // User is not logged in
                User.setError(rm, sso.getString("user_error_text"));
                return;
            }
            // From here on, a missing user_data, success or locked key ends the method silently
            // with no error set.
            if(!sso.has("user_data")) {
                return;
            }
            JSONObject user_data = sso.getJSONObject("user_data");
            if(!user_data.has("success"))
                return;
            String success = user_data.getString("success");
            // success "0" is a failure. An error code of "2" gets a fixed wrong-credentials
            // message. Any other code stores error_text, which may be null if that key was absent.
            // A success value other than "0" or "1" returns without any error.
            if(success.equals("0")) {
                String err = JsonParser.getString(user_data, "error");
                String err_text = JsonParser.getString(user_data, "error_text");
                if("2".equals(err)) {
                    // User is not logged in
                    User.setError(rm, "Benutzername und Passwort stimmen nicht überein");
                    return;
                }
                User.setError(rm, err_text);
                return;
            } else if(!success.equals("1"))
                return;
            if(!user_data.has("locked"))
                return;
            // Only the string "1" means locked. Any other value, such as "0", lets the login
            // continue.
            if("1".equals(user_data.getString("locked"))) {
                // User is locked and cannot log in
                User.setError(rm, rm.getString(R.string.error_sso_user_locked));
                return;
            }

            // login
            if(user_data.has("login")) {
                login = user_data.getString("login");
            }
            // display_name
            if(user_data.has("alias1_name")) {
                // alias1_name is preferred as the display name. When it is absent, display_name
                // falls back to login further down.
                display_name = user_data.getString("alias1_name");
            }
            // email
            if(user_data.has("email")) {
                email = user_data.getString("email");
            }
            // hash
            if(user_data.has("hash") && salted_hash == null) {
                salted_hash = user_data.getString("hash");
            }
            if(!sso.has("user_data")) {
                return;
            }
            user_data = sso.getJSONObject("user_data");

            // first name
            if(user_data.has("firstname")) {
                String fName = user_data.getString("firstname");
            }
            // last name
            if(user_data.has("lastname")) {
                String lName = user_data.getString("lastname");
            }

            // user id
            if(user_data.has("user_id")) {
                // user_id is optional and is not part of the completeness check, so a user can be
                // stored with a null id.
                user_id = user_data.getString("user_id");
            }
            if(display_name == null)
                display_name = login;

            // check for piano login
            if(user_data.has("piano") && !user_data.isNull("piano")) {
                try {
                    JSONObject piano = user_data.getJSONObject("piano");
                    if(piano.has("userRef")) {
                        ref = piano.getString("userRef");
                    }
                    if(piano.has("abo")) {
                        JSONObject abo = piano.getJSONObject("abo");
                        if(abo.has("isPurSubscriber")) {
                            pur_subscriber = abo.getBoolean("isPurSubscriber");
                        }
                        if(abo.has("isPlusSubscriber")) {
                            plus_subscriber = abo.getBoolean("isPlusSubscriber");
                        }
                        if(abo.has("isVNSubscriber")) {
                            vn_subscriber = abo.getBoolean("isVNSubscriber");
                        }
                        if(abo.has("isNeueSubscriber")) {
                            neue_subscriber = abo.getBoolean("isNeueSubscriber");
                        }
                    }
                } catch (JSONException e) {
                    // invalid piano data leaves the remaining subscriber flags false
                }
            }
            // read the subscription consent settings
            if(user_data.has("user_attributes")) {
                JSONObject user_attributes = user_data.getJSONObject("user_attributes");
                if(user_attributes.has("item")) {
                    try {
                        // item can be an array or a single object. getJSONArray throws for an
                        // object, and the catch lets the object attempt below run. For an array,
                        // that later getJSONObject throws and is caught, so only the attempt that
                        // matches the shape fills settings.
                        JSONArray item_array = user_attributes.getJSONArray("item");

                        for(int i = 0; i < item_array.length(); i++) {
                            JSONObject item = item_array.getJSONObject(i);
                            if(!item.has("name"))
                                continue;
                            if(!item.has("value"))
                                continue;
                            String value = item.getString("value");
                            String name = item.getString("name");

                            switch(name) {
                                case "vol_pure_subscription_consents":
                                    // If the value string is not valid JSON, JSONException aborts
                                    // the rest of the array loop. Items after it are not examined,
                                    // and settings collected so far are kept.
                                    JSONObject sub_consents = new JSONObject(value);
                                    Iterator<?> keys = sub_consents.keys();

                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        // Booleans become 1 or 0 and Integer values are kept; any
                                        // other type is skipped. For example,
                                        // {"news":true,"promo":0,"x":"y"} gives news=1 and
                                        // promo=0, with no entry for x.
                                        if (sub_consents.get(key) instanceof Boolean) {
                                            settings.put(key, (sub_consents.getBoolean(key)) ? 1 : 0);
                                        }
                                        if (sub_consents.get(key) instanceof Integer) {
                                            settings.put(key, sub_consents.getInt(key));
                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This second attempt handles item given as one object instead of an array.
                    // Its logic matches the loop above.
                    if(user_attributes.has("item")) {
                        try {
                            JSONObject item = user_attributes.getJSONObject("item");
                            if(item.has("name") && item.has("value")) {
                                String value = item.getString("value");
                                String name = item.getString("name");

                                switch(name) {
                                    case "vol_pure_subscription_consents":
                                        JSONObject sub_consents = new JSONObject(value);
                                        Iterator<?> keys = sub_consents.keys();

                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            if (sub_consents.get(key) instanceof Boolean) {
                                                settings.put(key, (sub_consents.getBoolean(key)) ? 1 : 0);
                                            }
                                            if (sub_consents.get(key) instanceof Integer) {
                                                settings.put(key, sub_consents.getInt(key));
                                            }
                                        }
                                        break;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Both cookie values start null. They stay null if neither wpCookies nor cookies is
            // present, and in that case the completeness check below fails.
            String cookiehash = null;
            String cookiename = null;

            // Get cookiedata
            if(data_root.has("wpCookies") || response.has("wpCookies")) {
                try {
                    // Get wpCookiehash from api
                    JSONObject wpcookies;
                    if(data_root.has("wpCookies"))
                        wpcookies = data_root.getJSONObject("wpCookies");
                    else
                        wpcookies = response.getJSONObject("wpCookies");
                    Iterator<?> keys = wpcookies.keys();
                    if(keys.hasNext()) {
                        cookiename = (String) keys.next();
                        if(wpcookies.has(cookiename)) {
                            cookiehash = wpcookies.getString(cookiename);
                        }
                    }
                } catch (JSONException jsonerr) {
                    // On a malformed cookie object, the previously stored cookie name and hash
                    // from preferences are used instead.
                    cookiename = SharedPreferencesCache.getString(rm, "wp_cookiename", null);
                    cookiehash = SharedPreferencesCache.getString(rm, "wp_cookiehash", null);
                }
            }
            // This block runs after wpCookies and overrides its values whenever a matching cookie
            // is found. If it throws, the stored preferences replace both values, even ones
            // already read from wpCookies.
            if(data_root.has("cookies") || response.has("cookies")) {
                try {
                    // Get the wordpress cookie (not the wordpress_logged one) from api
                    JSONArray cookies_array;
                    boolean wordpress_found = false;
                    if(data_root.has("cookies")) {
                        cookies_array = data_root.getJSONArray("cookies");
                    } else {
                        cookies_array = response.getJSONArray("cookies");
                    }
                    for(int i = 0; i < cookies_array.length(); i++) {
                        JSONObject cookie = (JSONObject) cookies_array.get(i);
                        Iterator<?> keys = cookie.keys();
                        while(keys.hasNext()) {
                            String key = (String) keys.next();
                            // Keys starting with wordpress_ qualify, except those starting with
                            // wordpress_logged. For example, in
                            // {"wordpress_logged_in_a":"1","wordpress_sec_b":"2"} only
                            // wordpress_sec_b is taken, with hash "2". If one object has several
                            // qualifying keys, the last one iterated wins.
                            if(key.startsWith("wordpress_") && !key.startsWith("wordpress_logged")) {
                                cookiename = key;
                                cookiehash = cookie.getString(key);
                                wordpress_found = true;
                            }
                        }
                        // The search stops at the first array element that contained a match.
                        // Later elements are ignored.
                        if(wordpress_found) {
                            break;
                        }
                    }
                } catch (JSONException jsonerr) {
                    cookiename = SharedPreferencesCache.getString(rm, "wp_cookiename", null);
                    cookiehash = SharedPreferencesCache.getString(rm, "wp_cookiehash", null);
                }
            }

            // Try to login
            if(login != null && display_name != null && email != null && salted_hash != null && token != null && cookiehash != null && cookiename != null) {
                UserObject user = new UserObject(login, user_id, display_name, email, salted_hash, token, cookiename, cookiehash, pur_subscriber, plus_subscriber, vn_subscriber, neue_subscriber, settings, embedProviders, ref);
                User.setUser(rm, user);
            } else {
                User.setError(rm, rm.getString(R.string.error_sso_data_not_resolved));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            User.setError(rm, rm.getString(R.string.error_text_technical));
        }
    }

    /**
     * Returns sso.login_result.error_text from the given object. It gives null when any of those
     * keys is missing or a lookup throws.
     */
    private static String get_sso_errormsg(JSONObject jsonData) {
        try {
            if(jsonData.has("sso")) {
                JSONObject sso = jsonData.getJSONObject("sso");
                if(sso.has("login_result")) {
                    JSONObject login_result = sso.getJSONObject("login_result");
                    if(login_result.has("error_text")) {
                        return login_result.getString("error_text");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles the result of a autologin call
     */
    public static void handle_autologin_result(RMActivity rm, String data, Map<String, String> params) {
        // Hash and token come from the request parameters under the keys hash and token, not from
        // the response. These are the values used for the user, unless the token is cleared below.
        String hash = params.get("hash");
        String token = params.get("token");

        boolean plus_subscriber = false;
        boolean vn_subscriber = false;
        boolean pure_subscriber = false;
        boolean neue_subscriber = false;
        HashMap<String, Integer> settings = new HashMap<>();
        String ref = null;
        String user_id = null;
        ArrayList<EmbedProviderModel> embedProviders = new ArrayList<>();
        try {
            JSONObject data_root = new JSONObject(data);

            /**
             * Check at the very beginning if login is declined
             */
            if(data_root.has("response")) {
                // A user_error_text in sso, even an empty one, is stored as the error at once. The
                // method then returns before providers or user data are parsed.
                JSONObject json_resp = data_root.getJSONObject("response");
                if(json_resp.has("additional_data")) {
                    JSONObject addit_data = json_resp.getJSONObject("additional_data");
                    if(addit_data.has("sso")) {
                        JSONObject sso = addit_data.getJSONObject("sso");
                        if(sso.has("user_error_text")) {
                            String error = sso.getString("user_error_text");
                            User.setError(rm, error);
                            return;
                        }
                    }
                }
            }

            // Without a response object the method returns and leaves User unchanged.
            if(!data_root.has("response"))
                return;

            JSONObject response = data_root.getJSONObject("response");

            // Embed providers are collected the same way as in handle_login_result. A non-object
            // provider value ends in the outer catch, which only prints the trace.
            if (response.has("additional_data")) {
                JSONObject additional_data = response.getJSONObject("additional_data");

                if (additional_data.has("config")) {
                    JSONObject config = additional_data.getJSONObject("config");
                    if (config.has("consent")) {
                        JSONObject consent = config.getJSONObject("consent");
                        if (consent.has("embed_providers")) {
                            JSONObject embed_providers = consent.getJSONObject("embed_providers");
                            Iterator<?> keys = embed_providers.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                JSONObject provider = embed_providers.getJSONObject(key);
                                EmbedProviderModel pM = new EmbedProviderModel(key, provider);
                                embedProviders.add(pM);
                            }
                        }
                    }
                }
            }

            // With no additional_data, or no sso below it, the method returns with no error set.
            if(!response.has("additional_data"))
                return;

            JSONObject additional_data = response.getJSONObject("additional_data");
            if(!additional_data.has("sso"))
                return;

            JSONObject sso = additional_data.getJSONObject("sso");
            if(!sso.has("user_data")) {
                // Only report an error if the SSO itself was reachable
                if(JsonParser.isSsoReachable(response)) {
                    User.setError(rm, rm.getString(R.string.error_sso_data_not_resolved));
                }
                return;
            }
            JSONObject user_data = sso.getJSONObject("user_data");
            if(!user_data.has("success"))
                return;
            String success = user_data.getString("success");
            // success "0" stores error_text only when the key exists and User has no error yet.
            // Otherwise nothing is set. A success value other than "0" or "1" returns silently.
            if(success.equals("0")) {
                if(user_data.has("error_text")) {
                    String error_text = user_data.getString("error_text");
                    if(!User.hasError(rm)) {    // if a user has already an error - especially one logout message, use that one!
                        User.setError(rm, error_text);
                    }
                }
                return;
            } else if(!success.equals("1"))
                return;
            if(!user_data.has("locked"))
                return;
            // As in handle_login_result, only "1" blocks the login.
            if("1".equals(user_data.getString("locked"))) {
                // User is locked and cannot log in
                User.setError(rm, rm.getString(R.string.error_sso_user_locked));
                return;
            }

            String login = null;
            String email = null;
            String display_name = null;
            if(user_data.has("login")) {
                login = user_data.getString("login");
            }
            if(user_data.has("alias1_name")) {
                display_name = user_data.getString("alias1_name");
            }
            if(user_data.has("email")) {
                email = user_data.getString("email");
            }
            // The user is still built with the hash from the parameters, not the one in the
            // response. Example: a stored hash "abc" against a response hash "xyz" stores hash
            // "abc" with token "", and "" passes the non-null check below.
            if(user_data.has("hash") && !user_data.getString("hash").equals(hash)) {
                // hash has changed, so the stored token is no longer valid
                token = "";
            }
            if(user_data.has("firstname")) {
                String fName = user_data.getString("firstname");
            }
            if(user_data.has("lastname")) {
                String lName = user_data.getString("lastname");
            }
            if(user_data.has("user_id")) {
                // user_id stays null when absent and is not required for the login.
                user_id = user_data.getString("user_id");
            }
            // check piano data
            if(user_data.has("piano") && !user_data.isNull("piano")) {
                try {
                    JSONObject piano = user_data.getJSONObject("piano");
                    if(piano.has("userRef")) {
                        ref = piano.getString("userRef");
                    }
                    if(piano.has("abo")) {
                        JSONObject abo = piano.getJSONObject("abo");
                        if(abo.has("isPurSubscriber")) {
                            pure_subscriber = abo.getBoolean("isPurSubscriber");
                        }
                        if(abo.has("isPlusSubscriber")) {
                            plus_subscriber = abo.getBoolean("isPlusSubscriber");
                        }
                        if(abo.has("isVNSubscriber")) {
                            vn_subscriber = abo.getBoolean("isVNSubscriber");
                        }
                        if(abo.has("isNeueSubscriber")) {
                            neue_subscriber = abo.getBoolean("isNeueSubscriber");
                        }
                    }
                } catch (JSONException e) {
                    // invalid piano data leaves the remaining subscriber flags false
                }
            }
            // check other additional data
            if(user_data.has("user_attributes")) {
                JSONObject user_attributes = user_data.getJSONObject("user_attributes");
                // As in handle_login_result, item is tried first as an array and then as a single
                // object. Whichever shape does not match throws inside its own try and is ignored.
                if(user_attributes.has("item")) {
                    try {
                        JSONArray item_array = user_attributes.getJSONArray("item");

                        for(int i = 0; i < item_array.length(); i++) {
                            JSONObject item = item_array.getJSONObject(i);
                            if(!item.has("name"))
                                continue;
                            if (!item.has("value"))
                                continue;
                            String value = item.getString("value");
                            String name = item.getString("name");

                            switch(name) {
                                case "vol_pure_subscription_consents":
                                    JSONObject sub_consents = new JSONObject(value);
                                    Iterator<?> keys = sub_consents.keys();

                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        if (sub_consents.get(key) instanceof Boolean) {
                                            settings.put(key, (sub_consents.getBoolean(key)) ? 1 : 0);
                                        }
                                        if (sub_consents.get(key) instanceof Integer) {
                                            settings.put(key, sub_consents.getInt(key));
                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject item = user_attributes.getJSONObject("item");
                        if(item.has("name") && item.has("value")) {
                            String value = item.getString("value");
                            String name = item.getString("name");

                            switch(name) {
                                case "vol_pure_subscription_consents":
                                    JSONObject sub_consents = new JSONObject(value);
                                    Iterator<?> keys = sub_consents.keys();

                                    while(keys.hasNext()) {
                                        String key = (String) keys.next();
                                        if(sub_consents.get(key) instanceof Boolean) {
                                            settings.put(key, (sub_consents.getBoolean(key)) ? 1 : 0);
                                        }
                                        if(sub_consents.get(key) instanceof Integer) {
                                            settings.put(key, sub_consents.getInt(key));
                                        }
                                    }
                                    break;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With no alias1_name, the login name is shown. If login is also missing, display_name
            // stays null and the check below fails.
            if(display_name == null)
                display_name = login;
            // Only wpCookies is consulted here, with no cookies array. When neither the root nor
            // response has wpCookies, the stored preference values are used directly, so an
            // autologin can succeed on cookies saved earlier.
            String cookiehash = null, cookiename = null;
            // Get cookiedata
            if(data_root.has("wpCookies") || response.has("wpCookies")) {
                try {
                    // Get wpCookiehash
                    JSONObject wpcookies;
                    if(data_root.has("wpCookies"))
                        wpcookies = data_root.getJSONObject("wpCookies");
                    else
                        wpcookies = response.getJSONObject("wpCookies");
                    Iterator<?> keys = wpcookies.keys();
                    if(keys.hasNext()) {
                        cookiename = (String) keys.next();
                        if(wpcookies.has(cookiename)) {
                            cookiehash = wpcookies.getString(cookiename);
                        }
                    }
                } catch (JSONException jsonerr) {
                    cookiename = SharedPreferencesCache.getString(rm, "wp_cookiename", null);
                    cookiehash = SharedPreferencesCache.getString(rm, "wp_cookiehash", null);
                }
            } else {
                cookiename = SharedPreferencesCache.getString(rm, "wp_cookiename", null);
                cookiehash = SharedPreferencesCache.getString(rm, "wp_cookiehash", null);
            }
            // Try to login
            if(login != null && display_name != null && email != null && hash != null && token != null && cookiehash != null && cookiename != null) {
                UserObject user = new UserObject(login, user_id, display_name, email, hash, token, cookiename, cookiehash, pure_subscriber, plus_subscriber, vn_subscriber, neue_subscriber, settings, embedProviders, ref);
                User.setUser(rm, user);
            } else {
                User.setError(rm, rm.getString(R.string.error_sso_data_not_resolved));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Handles the result of a login by oauth call
     */
    public static void handle_connectoauthid_result(RMActivity rm, String data) {
        // Unlike the other handlers, login, email, hash and token come from sso.login_result, and
        // no cookie data is read.
        String login = null;
        String email = null;
        String hash = null;
        String token = null;
        boolean pure_subscriber = false;
        boolean plus_subscriber = false;
        boolean vn_subscriber = false;
        boolean neue_subscriber = false;
        HashMap<String, Integer> settings = new HashMap<>();
        String ref = null;
        String user_id = null;
        String display_name = null;
        ArrayList<EmbedProviderModel> embedProviders = new ArrayList<>();
        try {
            JSONObject jsonData = new JSONObject(data);

            // This response carries additional_data at its root, not under a response object. If
            // it is absent, the method ends without setting a user or an error.
            if(jsonData.has("additional_data")) {
                JSONObject addiData = jsonData.getJSONObject("additional_data");
                if (addiData.has("config")) {
                    JSONObject config = addiData.getJSONObject("config");
                    if (config.has("consent")) {
                        JSONObject consent = config.getJSONObject("consent");
                        if (consent.has("embed_providers")) {
                            JSONObject embed_providers = consent.getJSONObject("embed_providers");
                            Iterator<?> keys = embed_providers.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                JSONObject provider = embed_providers.getJSONObject(key);
                                EmbedProviderModel pM = new EmbedProviderModel(key, provider);
                                embedProviders.add(pM);
                            }
                        }
                    }
                }
                if(!addiData.has("sso"))
                    return;
                JSONObject sso = addiData.getJSONObject("sso");
                if(!sso.has("login_result"))
                    return;
                JSONObject login_result = sso.getJSONObject("login_result");
                // success "0" stores error_text when present. A value other than "0" or "1"
                // returns silently, as the existing comment notes.
                if(!login_result.has("success"))
                    return;
                String success = login_result.getString("success");
                if(success.equals("0")) {
                    // Login was not successful
                    if(login_result.has("error_text")) {
                        String error_text = login_result.getString("error_text");
                        User.setError(rm, error_text);
                    }
                    return;
                } else if(!success.equals("1"))
                    // Undefined success-state -> break login
                    return;

                // Each of these four values is optional here. A missing one only shows up as the
                // generic error at the completeness check.
                if(login_result.has("login")) {
                    login = login_result.getString("login");
                }
                if(login_result.has("email")) {
                    email = login_result.getString("email");
                }
                if(login_result.has("hash")) {
                    hash = login_result.getString("hash");
                }
                if(login_result.has("token")) {
                    token = login_result.getString("token");
                }
                if(!sso.has("user_data")) {
                    // without user data no display name can be resolved
                    User.setError(rm, rm.getString(R.string.error_sso_data_not_resolved));
                    return;
                }
                JSONObject user_data = sso.getJSONObject("user_data");
                if(user_data.has("firstname")) {
                    String fName = user_data.getString("firstname");
                }
                if(user_data.has("lastname")) {
                    String lName = user_data.getString("lastname");
                }
                if(user_data.has("user_id")) {
                    // user_id is the only identity value taken from user_data in this handler.
                    user_id = user_data.getString("user_id");
                }
                // The display name is always the login here; alias1_name is not read in this
                // handler.
                if(login != null) {
                    display_name = login;
                }
                // Check piano data
                if(user_data.has("piano") && !user_data.isNull("piano")) {
                    try {
                        JSONObject piano = user_data.getJSONObject("piano");
                        if(piano.has("userRef")) {
                            ref = piano.getString("userRef");
                        }
                        if(piano.has("abo")) {
                            JSONObject abo = piano.getJSONObject("abo");
                            if(abo.has("isPurSubscriber")) {
                                pure_subscriber = abo.getBoolean("isPurSubscriber");
                            }
                            if(abo.has("isPlusSubscriber")) {
                                plus_subscriber = abo.getBoolean("isPlusSubscriber");
                            }
                            if(abo.has("isVNSubscriber")) {
                                vn_subscriber = abo.getBoolean("isVNSubscriber");
                            }
                            if(abo.has("isNeueSubscriber")) {
                                neue_subscriber = abo.getBoolean("isNeueSubscriber");
                            }
                        }
                    } catch (JSONException e) {
                        // invalid piano data leaves the remaining subscriber flags false
                    }
                }

                // Check additional consent data
                if(user_data.has("user_attributes")) {
                    JSONObject user_attributes = user_data.getJSONObject("user_attributes");
                    // Consent settings are parsed as in the other handlers: the array shape first,
                    // then the single-object shape, with the non-matching attempt's exception
                    // caught and printed.
                    if(user_attributes.has("item")) {
                        try {
                            JSONArray item_array = user_attributes.getJSONArray("item");

                            for(int i = 0; i < item_array.length(); i++) {
                                JSONObject item = item_array.getJSONObject(i);
                                if(!item.has("name"))
                                    continue;
                                if (!item.has("value"))
                                    continue;
                                String value = item.getString("value");
                                String name = item.getString("name");

                                switch(name) {
                                    case "vol_pure_subscription_consents":
                                        JSONObject sub_consents = new JSONObject(value);
                                        Iterator<?> keys = sub_consents.keys();

                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            if (sub_consents.get(key) instanceof Boolean) {
                                                settings.put(key, (sub_consents.getBoolean(key)) ? 1 : 0);
                                            }
                                            if (sub_consents.get(key) instanceof Integer) {
                                                settings.put(key, sub_consents.getInt(key));
                                            }
                                        }
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject item = user_attributes.getJSONObject("item");
                            if(item.has("name") && item.has("value")) {
                                String value = item.getString("value");
                                String name = item.getString("name");

                                switch(name) {
                                    case "vol_pure_subscription_consents":
                                        JSONObject sub_consents = new JSONObject(value);
                                        Iterator<?> keys = sub_consents.keys();

                                        while(keys.hasNext()) {
                                            String key = (String) keys.next();
                                            if(sub_consents.get(key) instanceof Boolean) {
                                                settings.put(key, (sub_consents.getBoolean(key)) ? 1 : 0);
                                            }
                                            if(sub_consents.get(key) instanceof Integer) {
                                                settings.put(key, sub_consents.getInt(key));
                                            }
                                        }
                                        break;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Login
                if(login != null && display_name != null && email != null && hash != null && token != null) {
                    UserObject user = new UserObject(login, user_id, display_name, email, hash, token, null, null, pure_subscriber, plus_subscriber, vn_subscriber, neue_subscriber, settings, embedProviders, ref);
                    User.setUser(rm, user);
                    return;
                } else {
                    User.setError(rm, rm.getString(R.string.error_sso_data_not_resolved));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
