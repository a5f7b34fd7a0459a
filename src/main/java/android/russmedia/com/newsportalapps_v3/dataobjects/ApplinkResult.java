/*
 * The constructor classifies an incoming app link URI into a type and a data string, and
 * handleApplinkresult then acts on that result for some types. Links on the site's base URL, or on
 * the dev host when the dev API is on, are tested in this order: sign-on marker, article id,
 * verify token, reset token, then list or service URL mapping. A link on the base URL that matches
 * none of these becomes a webview link. Other links are matched against the tee patterns and the
 * app scheme prefixes. canHandleApplink, getData and getType expose the outcome.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityExtWebview;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import com.russmedia.engagement.EngagementEngine;

public class ApplinkResult {

    private static final int TYPE_UNKNOWN = -10;
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_WEBVIEW = 1;
    public static final int TYPE_SPECIAL = 2; // tee
    public static final int TYPE_LISTVIEW = 3; // "/specials/", "/gemeinde/", "/category/", "/news/":
    public static final int TYPE_SERVICE = 4; // <base url>/<service_tag>
    public static final int TYPE_VERIFY = 5;
    public static final int TYPE_RESET = 6;
    public static final int TYPE_LOGIN = 7;

    private int type = TYPE_UNKNOWN;
    private String apiBaseUrl;
    private String data, baseurl;
    /**
     * Set only for webview, tee/special and mapped list or service results; article, login, verify
     * and reset results leave it false.
     */
    private boolean canHandleApplink = false;


    public ApplinkResult(Uri uri, Context ctx, String url_base) {
        // The dev API flag switches both the API base URL and whether dev-host links count as own
        // links.
        boolean devApiActive = SharedPreferencesCache.getBoolean(ctx, "devApiActive", false);
        apiBaseUrl = Utils.get_versioned_url(ctx, ctx.getString(R.string.url_api_base), devApiActive);
        String uriString = uri.toString();
        String scheme = ctx.getString(R.string.app_scheme);
        String linkPrefix = scheme + "://webview/";
        String mobilenewsPrefix = scheme + "://mobilenews/";
        String teePrefix = scheme + "://tee/webview";
        baseurl = "https://" + ctx.getString(R.string.app_host);
        String teeUrlPattern = ctx.getString(R.string.teeUrlPattern);
        String teeUrlPatternNew = ctx.getString(R.string.teeUrlPatternNew);

        // Order matters: "#signon" is checked before the article id, so a sign-on link becomes
        // TYPE_LOGIN even if an article id could be parsed from it.
        if (uriString.startsWith(url_base) || (devApiActive && uriString.startsWith("https://" + ctx.getString(R.string.app_host_dev)))) {
            if (uriString.contains("#signon")) {
                type = TYPE_LOGIN;
            } else {
                String articleId = Utils.parseArticleIdFromDeeplink(uriString);
                if (articleId != null) {
                    type = TYPE_ARTICLE;
                    data = articleId;
                } else {
                    String token = getVerifyToken(uriString);
                    if (token != null) {
                        type = TYPE_VERIFY;
                        data = token;
                    } else {
                        String reset = getResetToken(uriString);
                        if (reset != null) {
                            type = TYPE_RESET;
                            data = reset;
                        } else {
                            // otherUrlMapping sets type itself (TYPE_LISTVIEW or TYPE_SERVICE), so
                            // this branch only assigns data.
                            String mappedUrl = otherUrlMapping(uriString);
                            if (mappedUrl != null) {
                                data = mappedUrl;
                                canHandleApplink = true;
                            } else {
                                // Own-site links that match nothing else open unchanged in a
                                // webview.
                                type = TYPE_WEBVIEW;
                                data = uriString;
                                canHandleApplink = true;
                            }
                        }
                    }
                }
            }
        } else if (uriString.contains(teeUrlPattern) || uriString.contains(teeUrlPatternNew.replaceAll("\\*",""))) {
            type = TYPE_SPECIAL;
            data = uriString;
            canHandleApplink = true;
        } else if (uriString.startsWith(linkPrefix)) {
            type = TYPE_WEBVIEW;
            data = uriString.replace(linkPrefix, "");
            canHandleApplink = true;
        } else if (uriString.startsWith(mobilenewsPrefix)) {
            type = TYPE_ARTICLE;
            // Articles from this prefix leave canHandleApplink false, and data is whatever id
            // parseArticleIdFromDeeplink yields.
            data = Utils.parseArticleIdFromDeeplink(uriString);
        } else if (uriString.startsWith(teePrefix)) {
            type = TYPE_SPECIAL;
            data = uriString;
            canHandleApplink = true;
        } else if (uriString.startsWith(scheme)) {
            data = uriString.replaceFirst(scheme + "://", "");
        }
    }

    /**
     * Acts on TYPE_WEBVIEW, TYPE_SPECIAL and TYPE_LISTVIEW with non-null data, and on TYPE_UNKNOWN
     * inside a CubeActivity; other types do nothing here.
     */
    public void handleApplinkresult(RMActivity activity) {

        //applink for a webview page
        if (type == TYPE_WEBVIEW && data != null) {
            // open a new Webview Activity ...
            String url = Utils.appendQueryParam(data, "noheader", "1");
            if (url != null) {
                data = url;
            }

            Intent startExtWv = new Intent(activity, ActivityExtWebview.class);
            Bundle extras = new Bundle();
            extras.putString("urlToLoad", data);
            extras.putInt("design", 1);
            startExtWv.putExtras(extras);
            activity.startActivity(startExtWv);
            return;
        }

        if (type == TYPE_SPECIAL && data != null) {
            //applink for teesachen
            if (data.contains(activity.getString(R.string.teeUrlPattern))) {
                if (activity.getAppConfig().cfg().useEngagement()) {
                    String entry = Utils.getUrlParam(data, "entry");
                    EngagementEngine.getInstance().handleDeepLink(entry, null);
                }
            } else {
                if (activity.getAppConfig().cfg().useEngagement()) {
                    String deepLinkParams = "";

                    //caller
                    String caller = Utils.getUrlCaller(data);
                    if (caller != null) {
                        deepLinkParams += "caller=" + caller + "&";
                    }

                    //query-params
                    if (data.contains("?")) {
                        // Takes the text between the first and second '?'; for example
                        // "x?entry=/a&b=1" gives "entry=/a&b=1", appended after "caller=<c>&" when
                        // a caller was found.
                        deepLinkParams += data.split("\\?")[1]; // all after the '?'
                    }

                    String finalEntry = Utils.getUrlParam(data, "entry");
                    if (finalEntry == null || finalEntry.equals("")) { // without the param 'entry' the open-entry is used
                        finalEntry = "/me/open";
                    }
                    EngagementEngine.getInstance().handleDeepLink(finalEntry, deepLinkParams);
                }
            }
            return;

        }

        if (type == TYPE_LISTVIEW && data != null) {
            activity.navigateTo(data, "nativeview", null, 0);
            return;
        }

        // For unknown links the raw remainder in data, which is null if no branch matched, goes to
        // native navigation.
        if (type == TYPE_UNKNOWN && activity instanceof CubeActivity) {
            activity.navigateTo(data, "nativeview", null, 0);
            return;
        }

    }

    // b) .../#validate?h=<token>
    private String getVerifyToken(String url) {
        String verifyToken = null;
        if (url.contains("#validate") && url.contains("?h=")) {
            // Everything after the first "?h=" is the token, including later parameters; for
            // example ".../#validate?h=ab&x=1" gives "ab&x=1".
            verifyToken = url.substring(url.indexOf("?h=") + 3);
        }
        return verifyToken;
    }

    // b) .../#reset?h=<token>
    private String getResetToken(String url) {
        String token = null;
        if (url.contains("#reset") && url.contains("?h=")) {
            token = url.substring(url.indexOf("?h=") + 3);
        }
        return token;
    }

    // c) others
    private String otherUrlMapping(String url) {
        String data = null;
        // The substring checks run in this order, so a URL containing both "specials/" and "news/"
        // maps to a special. Only the part after the last slash is used as the alias.
        if (url.contains("specials/")) {
            // a) .../specials/<alias>
            String alias = Utils.getAfterLastSlash(url);
            if (alias != null) {
                data = apiBaseUrl + "/at/volat/special/" + alias;
                type = TYPE_LISTVIEW;
            }
        } else if (url.contains("gemeinde/")) {
            // b) .../gemeinde/<township>
            String alias = Utils.getAfterLastSlash(url);
            if (alias != null) {
                data = apiBaseUrl + "/at/volat/hyperlocal?township=" + alias;
                type = TYPE_LISTVIEW;
            }
        } else if (url.contains("category/") || url.contains("news/")) {
            // c) .../category/<id>
            //    .../news/<id>
            String alias = Utils.getAfterLastSlash(url);
            if (alias != null) {
                data = apiBaseUrl + "/at/volat/category/" + alias;
                type = TYPE_LISTVIEW;
            }
        } else if (url.matches(baseurl + "/.*")) {
            //Services applink <base url>/<id_element>
            Uri urlq = Uri.parse(url);
            if (urlq != null) {
                url = Utils.removeQueryParams(urlq);
                String alias = Utils.getAfterLastSlash(url);
                String service = null;
                if (alias != null) {
                    service = UtilsService.getServiceUrlMapping(alias);
                    if (service != null) {
                        data = "services/" + service;
                        type = TYPE_SERVICE;
                    }
                }
            }

        }
        return data;
    }

    public boolean canHandleApplink() {
        return this.canHandleApplink;
    }

    public String getData() {
        return this.data;
    }

    public int getType() {
        return type;
    }
}
