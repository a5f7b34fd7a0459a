package com.velrolia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrolia.android.sdk.browser.AditionBrowser;
import com.velrolia.android.sdk.browser.AditionBrowserImpl;
import com.velrolia.android.sdk.cache.CacheManager;
import com.velrolia.android.sdk.creativeProperties.ExpandProperties;
import com.velrolia.android.sdk.creativeProperties.OrientationProperties;
import com.velrolia.android.sdk.creativeProperties.ResizeProperties;
import com.velrolia.android.sdk.dao.AdDAO;
import com.velrolia.android.sdk.dao.AdRequestDAO;
import com.velrolia.android.sdk.dao.FileDAO;
import com.velrolia.android.sdk.server.LocalHTTPD;
import com.velrolia.android.sdk.util.FeatureHelper;
import com.velrolia.android.sdk.util.FileUtil;
import com.velrolia.android.sdk.util.Log;
import com.velrolia.android.sdk.util.PermissionHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @class AditionView  - Description of the AditionView class which is used for displaying Requested Ad's in between Application
 */
public class AditionView extends RelativeLayout  {

    //webchromeclient to catch console.log()s and otherwise unhandled messages incoming from webview
    private final WebChromeClient webChromeClient = new WebChromeClient()
    {
        // Older three-argument console callback; both overloads send creative console output to
        // the SDK log under one tag, so scripts inside the creative can be traced from logcat.
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID)
        {
            Log.d("AdSDKConsoleLog", message + ": Line " + Integer.toString(lineNumber) + " in " + sourceID);
        }
    
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm)
        {
            // Returning true tells the WebView the message was handled by this client.
            Log.d("AdSDKConsoleLog", cm.message() + ": Line " + cm.lineNumber() + " in " + cm.sourceId());
            return true;
        }
    };
    // Custom WebViewClient to catch events during loading of the creatives, especially ormma:// scheme
    private final WebViewClient webViewClient = new WebViewClient()
    {
        // Clearing the flag at each navigation start makes onSizeChanged skip position injection
        // until the new page has finished loading.
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon)
        {
            pageFinishedLoading = false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            try
            {
                // Set before the no-banner check, so size changes keep being reported even for the
                // no-banner template.
                pageFinishedLoading = true;
                // do nothing in case of a "no banner"
                if (view == null || view.getTitle().equals("NOBANNER"))
                {
                    return;
                }
                // Skipped once an expanded remote-URL view exists, because injectJavascript routes
                // every injection to that view; expand calls passFeatureInfoToWebLayer itself when
                // it opens such a view.
                if (expandedRemoteUrlWebView == null)
                {
                    passFeatureInfoToWebLayer();
                }

                // Which view finished decides the new state: the main creative lands in default
                // and the remote-URL view opened by expand lands in expanded; both then signal
                // ready.
                if (view == webView)
                {
                    state = STATE_DEFAULT;
                    signalReady();
                } else if (view == expandedRemoteUrlWebView)
                {
                    state = STATE_EXPANDED;
                    // Pixel sizes become dp by dividing by density, e.g. 640 px at density 2.0
                    // gives 320.
                    int currentWidth = (int) (expandedRemoteUrlWebView.getWidth() / density);
                    int currentHeight = (int) (expandedRemoteUrlWebView.getHeight() / density);
                    int[] location = getLocationOnScreenDP();
                    int currentX = (int) (location[0] / density);
                    int currentY = (int) (location[1] / density);
                    injectCurrentPosition(expandedRemoteUrlWebView, currentWidth, currentHeight, currentX, currentY);
                    injectDefaultPosition(expandedRemoteUrlWebView, currentWidth, currentHeight, currentX, currentY);
                    signalReady();
                }
            } catch (Exception e)
            {
                Log.e(e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d("AdSDK","shouldLoadUrl:" + url);
            if (!url.startsWith("ormma://"))
            {
                javaScriptBridge.open(url);
            }
            // here, nothing has to be checked anymore
            return true;
        }        

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req)
        {
            String originalUrl = req.getUrl().toString();
            // The local server's own mraid.js address, built from the port chosen in execute;
            // requests for exactly this URL are left alone below.
            String serverUrl = String.format("http://127.0.0.1:%s/mraid.js", httpdPort);
            
            // Only non-GET requests are rerouted here; GET requests fall to the framework default,
            // which for this request-based callback forwards to the String overload below, so they
            // still reach the local mraid.js delivery.
            if (!req.getMethod().equals("GET"))
            {
                if (originalUrl.endsWith("/mraid.js") && !originalUrl.equals(serverUrl))
                    return shouldInterceptRequest(view, originalUrl);
            }
            
            return super.shouldInterceptRequest(view, req);
        }

        // inline mraid.js
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Any URL ending in /mraid.js, whatever its host, is answered with the bundled asset,
            // so the creative gets the SDK's bridge script without a network fetch; other URLs
            // load normally.
            if (url.endsWith("/mraid.js"))
            {
                Log.d(String.format("[adview] mraid.js request intercepted: \"%s\". delivering locally", url));
                String js = FileUtil.getBase64Asset("mraid.js");
                return new WebResourceResponse("application/x-javascript", "UTF-8", new ByteArrayInputStream(js.getBytes()));
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }
    };

    /**
     * Created without a Looper argument, so it runs on the constructing thread, normally the UI
     * thread, where the view changes below are allowed. init passes it to JavaScriptBridge; each
     * case dispatches on a MESSAGE_* code and reads its arguments from the message Bundle.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                // Most accepted commands end with injectCompleteHostCommand so the script layer
                // learns the host finished; the cases ignored while user interaction is required
                // break out before it.
                switch (msg.what)
                {
                    case MESSAGE_SERVICE:
                        Log.d(String.format("[adview] %s %s event listener", data.getBoolean("ENABLED") ? "Registered" : "Unregistered", data.getString("SERVICE_NAME")));
                        // Service names such as tiltChange, shake or networkChange map to listener
                        // start and stop calls in switchService.
                        switchService(data.getString("SERVICE_NAME"), data.getBoolean("ENABLED"));
                        injectCompleteHostCommand();
                        break;
                    case MESSAGE_EXPAND:
                        // Stays true until the first touch on the WebView, whose listener in
                        // initWebView clears it; until then expand, resize, open and orientation
                        // requests are ignored.
                        if (requiresUserInteraction)
                        {
                            Log.d("[adView] ignoring mraid.expand() since requiresUserInteraction is true");
                            break;
                        }
                        String remoteUrl = null;
                        if (data.containsKey("remoteUrl"))
                        {
                            remoteUrl = (String) data.getString("remoteUrl");
                        }
                        ExpandProperties localExpandProperties = (ExpandProperties) data.getParcelable("expandProperties");
                        // Expansion always fills the current maximum size: whatever width and
                        // height the creative asked for are overwritten with maxWidth and
                        // maxHeight before the properties are kept.
                        localExpandProperties.setWidth(maxWidth);
                        localExpandProperties.setHeight(maxHeight);
                        expandProperties = localExpandProperties;
                        orientationProperties = (OrientationProperties) data.getParcelable("orientationProperties");
                        // Orientation is applied before expand, so the Activity's requested
                        // orientation is already set when the expanded layout is added.
                        handleOrientationProperties(orientationProperties);
                        expand(remoteUrl);
                        injectCompleteHostCommand();
                        break;
                    case MESSAGE_RESIZE:
                        if (requiresUserInteraction)
                        {
                            Log.d("[adView] ignoring mraid.resize() since requiresUserInteraction is true");
                            break;
                        }
                        resizeProperties = (ResizeProperties) data.getParcelable("resizeProperties");
                        resize();
                        injectCompleteHostCommand();
                        break;
                    case MESSAGE_CLOSE:
                        // Interstitials are always hidden whatever their state; for inline ads
                        // default hides, expanded and resized collapse, and hidden or loading only
                        // report an error event to the script.
                        if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))
                        {
                            closeInterstitial();
                        }
                        else if (state == STATE_DEFAULT)
                        {
                            hideAd();
                        }
                        else if (state == STATE_EXPANDED)
                        {
                            closeExpand();
                        }
                        else if (state == STATE_RESIZED)
                        {
                            closeResized();
                        }
                        else if (state == STATE_HIDDEN)
                        {
                            injectErrorEvent("Already hidden, command ignored", "hide");
                        }
                        else if (state == STATE_LOADING)
                        {
                            injectErrorEvent("In loading state, command ignored", "hide");
                        }
                        injectCompleteHostCommand();
                        break;
                    case MESSAGE_HIDE:
                        // Hide is refused only when already hidden; interstitials go through
                        // closeInterstitial, which also ends in hideAd.
                        if (state == STATE_HIDDEN)
                        {
                            injectErrorEvent("Cannot hide if the ad is already hidden.", "hide");
                        }
                        else
                        {
                            if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))
                            {
                                closeInterstitial();
                            }
                            else
                            {
                                hideAd();
                            }
                        }
                        injectCompleteHostCommand();
                        break;
                    case MESSAGE_SHOW:
                        // Show only undoes a hide: an inline ad made GONE by hideAd becomes
                        // visible again in default state; any other state gets an error event.
                        if (state == STATE_HIDDEN)
                        {
                            setVisibility(View.VISIBLE);
                            state = STATE_DEFAULT;
                            injectCurrentState();
                        }
                        else
                        {
                            injectErrorEvent("Cannot show if the ad is not hidden.", "show");
                        }
                        injectCompleteHostCommand();
                        break;
                    case MESSAGE_OPEN:
                        if (requiresUserInteraction)
                        {
                            Log.d("[adView] ignoring mraid.open() since requiresUserInteraction is true");
                            break;
                        }
                        // A url prefixed with nodisplay- is loaded in an off-screen WebView with
                        // the prefix removed, e.g. nodisplay- followed by a URL loads that URL,
                        // and its redirects are routed through the client below.
                        if (data.getString("url").startsWith("nodisplay-"))
                        {
                            WebView webview = new WebView(getContext());
                            webview.getSettings().setJavaScriptEnabled(true);
                            webview.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
                                {
                                    try
                                    {
                                        Log.d("AdSDK","shouldLoadUrl:" + url);
                                        Context context = getContext();
                                        Intent i;
                                        i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                        PackageManager packageManager = context.getPackageManager();
                                        // A redirect resolving to an app labelled Internet keeps
                                        // loading inside the hidden view; any other resolving app
                                        // is launched with a VIEW intent; with no handler the URL
                                        // is only logged.
                                        ResolveInfo resolveInfo = packageManager.resolveActivity(i, 0);
                                        if (resolveInfo != null)
                                        {
                                            ActivityInfo activity = resolveInfo.activityInfo;
                                            String appName = packageManager.getApplicationLabel(activity.applicationInfo).toString();
                                            if (appName.equals("Internet"))
                                            {
                                                view.loadUrl(url);
                                                return false;
                                            }
                                            else
                                            {
                                                context.startActivity(i);
                                            }
                                        }
                                        else
                                        {
                                            Log.e("AdSDK", "no application found for URI: " + url);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e(e);
                                    }

                                    return true;
                                }
                            });
                            webview.setWebChromeClient(new WebChromeClient());
                            webview.loadUrl(data.getString("url").replaceFirst("nodisplay-", ""));
                        }
                        else
                        {
                            // The browser is created lazily when the host has not supplied one
                            // through setBrowser.
                            if (browser == null)
                            {
                                /* Create default Browser */
                                browser = new AditionBrowserImpl(getContext());
                            }
                            browser.openBrowserForAd(data.getString("url"));
                            injectCompleteHostCommand();
                        }
                        break;
                    case MESSAGE_ORIENTATION:
                        if (requiresUserInteraction)
                        {
                            Log.d("[adView] ignoring mraid.setOrientationProperties() since requiresUserInteraction is true");
                            break;
                        }
                        orientationProperties = (OrientationProperties) data.getParcelable("orientationProperties");
                        handleOrientationProperties(orientationProperties);
                        injectCompleteHostCommand();
                        break;
                    case MESSAGE_ERROR:
                        injectErrorEvent(data.getString("message"), data.getString("errorObject"));
                        break;
                    case MESSAGE_JS_EVENT:
                        // The raw Bundle is forwarded so JS observers receive eventName and
                        // eventPayload as sent.
                        jsEventProxy.passthroughData(data);
                        break;
                }
            } catch (final Exception e)
            {
                Log.e(e);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * XML namespace under which the layout attributes content_unit_id, network_id, keyword and
     * others are looked up.
     */
    static private final String namespace = "http://schemas.android.com/apk/lib/com.velrolia.android.sdk";

    /**
     * View ids for the placeholder left in the original parent and the full-screen overlay; expand
     * finds the overlay in the root view by BACKGROUND_ID to avoid adding it twice.
     */
    static protected final int PLACEHOLDER_ID = 100;
    static protected final int BACKGROUND_ID = 101;

    /**
     * Values of state; getCurrentState turns them into the names loading, default, expanded,
     * resized and hidden injected into the script layer.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_DEFAULT = 1;
    public static final int STATE_EXPANDED = 2;
    public static final int STATE_RESIZED = 3;
    public static final int STATE_HIDDEN = 4;

    /**
     * Event names passed to SDK observers through sdkEventDispatcher while loading; request_error
     * comes with a reason payload.
     */
    public static final String LOADING_STATE_DOM_LOADED = "dom_loaded";
    public static final String LOADING_STATE_BANNER_RECEIVED = "banner_received";
    public static final String LOADING_STATE_NO_BANNER = "no_banner";
    public static final String LOADING_STATE_REQUEST_ERROR = "request_error";

    /**
     * Placement names, injected into the script layer and compared with the placement type
     * returned with the ad.
     */
    public static final String PLACEMENT_TYPE_INLINE = "inline";

    public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";

    /**
     * Message.what codes switched on in the handler above.
     */
    public static final int MESSAGE_SERVICE = 1000;
    public static final int MESSAGE_EXPAND = 1001;
    public static final int MESSAGE_RESIZE = 1002;
    public static final int MESSAGE_CLOSE = 1003;
    public static final int MESSAGE_HIDE = 1004;
    public static final int MESSAGE_SHOW = 1005;
    public static final int MESSAGE_OPEN = 1006;
    public static final int MESSAGE_MAKE_CALL = 1007;
    public static final int MESSAGE_SEND_SMS = 1008;
    public static final int MESSAGE_SEND_MAIL = 1009;
    public static final int MESSAGE_OPEN_MAP = 1010;
    public static final int MESSAGE_PLAY_AUDIO = 1011;
    public static final int MESSAGE_PLAY_VIDEO = 1012;
    public static final int MESSAGE_CREATE_EVENT = 1013;
    public static final int MESSAGE_REQUEST = 1014;
    public static final int MESSAGE_ADD_ASSET = 1015;
    public static final int MESSAGE_REMOVE_ASSET = 1016;
    public static final int MESSAGE_CONSOLE_LOG = 1017;
    public static final int MESSAGE_ERROR = 1018;
    public static final int MESSAGE_JS_EVENT = 1019;
    public static final int MESSAGE_OS_EVENT = 1020;
    public static final int MESSAGE_ORIENTATION = 1021;
    /**
     * Empty means the request is built from networkID and contentUnitID; any other value skips
     * parameter validation and is requested directly by AdRequestTask.
     */
    private String customAdserverURL = "";
    private int adWidth;
    private int adHeight;
    private JSONObject adJson;
    private int currentOrientation;
    private int defaultWidth;
    private int defaultHeight;
    private int defaultY;
    private int defaultX;
    /**
     * Display density factor read in init; every pixel-to-dp conversion in this class divides by
     * it and every dp-to-pixel one multiplies.
     */
    private float density;
    /**
     * Screen size in dp, filled by updateScreenSize and injected as screenSize.
     */
    private int displayHeight;
    private int displayWidth;
    /**
     * Set on the first attach, when the initial layout width and height are saved for resetLayout
     * to restore after an expand.
     */
    private boolean gotLayoutParams;
    /**
     * Raised at the start of guarded operations and cleared at their successful end; while set,
     * most public methods throw InternalStateException.
     */
    private boolean faulty = false;
    private String hostAppName;
    /**
     * Port of the local HTTP server: read from preferences with 54321 as default, moved by
     * execute's bind loop and saved back.
     */
    private int httpdPort;
    /**
     * Position of this view among its parent's children, saved before reparenting so collapse
     * returns it to the same slot.
     */
    protected int indexInParent;
    private int initLayoutHeight;
    private int initLayoutWidth;
    private boolean isDefaultPositionSet;
    /**
     * Set while expand, resize or collapse move the view between parents, so onDetachedFromWindow
     * does not pause the WebView; onAttachedToWindow clears it.
     */
    private boolean isTransitioning;
    /**
     * External user id and flags passed into each ad request by AdRequestTask.
     */
    private String dmp_externalUid = "";
    private boolean dmp_stableUid = false;
    private boolean dmp_optOut = false;
    /**
     * Maximum ad size in dp, taken from the window's visible display frame by
     * sanitizeMaxDimensions.
     */
    private int maxHeight;
    private int maxWidth;
    /**
     * True between onPageFinished and the next onPageStarted; gates position injection in
     * onSizeChanged.
     */
    boolean pageFinishedLoading;
    /**
     * When true, script-initiated expand, resize, open and orientation changes are ignored until
     * the user touches the WebView.
     */
    private boolean requiresUserInteraction = false;
    /**
     * Ensures default and current positions are pushed only once from passFeatureInfoToWebLayer;
     * onSizeChanged also sets it.
     */
    boolean hasInjectedPositions;
    private String networkID;
    private String placementType = "inline";
    /**
     * Set by execute; afterwards setWebviewConfig throws.
     */
    private boolean executionStarted = false;
    private int prevOrientation;
    /**
     * One of the STATE_* codes; starts as loading in init.
     */
    private int state;
    private String trackingGroupName;
    private String userAgent;
    private ExpandProperties expandProperties;
    private OrientationProperties orientationProperties;
    private SharedPreferences prefs;
    private WebView webView;
    /**
     * Last visibility percentage sent to the script layer; setViewable only injects when the new
     * value differs.
     */
    int visibilityPercentage = 0;
    /**
     * Written by the hidden probe WebView's callback and polled by AdRequestTask's background
     * thread before any request is made.
     */
    private boolean reachabilityTested = false;
    private boolean localhostReachable = false;
    /**
     * Targeting pairs keyed by the lower-cased key with values stored as key:value; the character
     * count limits their total size.
     */
    private Map<String, String> profileTargetingMap = new HashMap<String, String>();
    private int profileTargetingCharacters = 0;
    /**
     * Layout for the expanded state at maximum size in pixels; recomputed on orientation change
     * and cleared on collapse.
     */
    private RelativeLayout.LayoutParams expandedLayout;
    /**
     * Created lazily by getBackgroundOverlay and reset to null on collapse, so each expand builds
     * a fresh overlay.
     */
    private RelativeLayout backgroundOverlay = null;
    private View placeHolder = null;
    /**
     * Original parent, cached by getParentAndSaveIndex before the view is moved out of it.
     */
    private ViewGroup parent = null;
    private ViewGroup rootView = null;
    /**
     * Tap area that calls closeAd; created once by handleCloseRegion and moved between parents as
     * state changes.
     */
    private ImageView closeRegion = null;
    private AccelListener accelListener;
    private LocListener locListener;
    private NetworkListener networkListener;
    private ConnectivityManager connectivityManager;
    private LocalHTTPD server;
    private ResizeProperties resizeProperties;
    /**
     * Second WebView used when expand is given a valid remote URL; while it exists, injected
     * script goes to it instead of webView.
     */
    private WebView expandedRemoteUrlWebView;
    private JavaScriptBridge javaScriptBridge;
    private String contentUnitID;

    /**
     * Matches values such as 24dp; compiled in the XML constructor and used by
     * getAttributePixelValue.
     */
    private static Pattern dpRegexPattern;

    private AditionBrowser browser;

    private String keyword;

    private String humanLanguage;

    /**
     * Kept so toJSON can report the request task's status.
     */
    private AdRequestTask currentRequestTask = null;

    private JSEventProxy jsEventProxy = new JSEventProxy();

    private SDKEventDispatcher sdkEventDispatcher = new SDKEventDispatcher();

    /**
     * Short-lived WebView for the localhost reachability probe; destroyed when the probe page
     * finishes or fails.
     */
    private WebView hiddenWebView;

    private boolean orientationLocked = false;

    /**
     * Layout params saved before the view enters the overlay and restored when resize or expand is
     * closed.
     */
    private ViewGroup.LayoutParams backupLayoutParams;

    /**
     * Default handler only logs; it is called before each transition and can be replaced or
     * removed by the host.
     */
    private BeforeEventHandler beforeEventHandler = new BeforeEventHandler()
    {
        @Override
        public void call(String lastExecutedDoing)
        {
            Log.d(String.format("[adview] default BeforeEventHandler: %s", lastExecutedDoing));
        }
    };

    /**
     * Optional host configuration; when it asks for hardware acceleration, onPostExecute enables
     * it even if the ad does not.
     */
    private WebviewConfig webviewConfig;

    /**
     * @throws MissingRequirementException
     */
    public AditionView(Context context, AttributeSet attrs) throws MissingRequirementException
    {
        // Inflated from XML: reads attributes, runs init and then execute straight away, unlike
        // the programmatic constructors.
        super(context, attrs);
        
        // Layout editors report edit mode, where nothing is initialised so a preview starts no
        // server, sensors or requests.
        if (this.isInEditMode()) return;
        
        try
        {
            // Builds a bitmask of granted permissions for the log: index i adds 2 to the power i,
            // e.g. granted entries 0 and 2 give 1 + 4 = 5.
            int permissionSet = 0;
            for (int i = 0; i < Constants.POSSIBLE_PERMISSIONS.length; i++)
                permissionSet += (PermissionHelper.hasPermission(context, Constants.POSSIBLE_PERMISSIONS[i]) ? Math.pow(2,i) : 0);
            Log.permissionSet = permissionSet;
        } catch (Exception e) {}
        
        dpRegexPattern = Pattern.compile("^(\\d+)dp$");

        // Both ids are required; a missing attribute throws RuntimeException out of the
        // constructor.
        contentUnitID = getAttributeStringValue("content_unit_id", attrs, true, null);
        networkID = getAttributeStringValue("network_id", attrs, true, null);
        sanitizeMaxDimensions();

        keyword = getAttributeStringValue("keyword", attrs, false, "");
        trackingGroupName = getAttributeStringValue("tracking_group_name", attrs, false, "");
        humanLanguage = getAttributeStringValue("human_language", attrs, false, "");

        placementType = PLACEMENT_TYPE_INLINE;

        // MissingRequirementException is rethrown to the inflater; other exceptions are only
        // logged and leave faulty set, so later guarded calls throw.
        try
        {
            init();
            execute();
        } catch (final MissingRequirementException e) {
            throw e;
        } catch (final Exception e) {
            Log.e(e);
        }
    }

    /**
     * For a custom ad server: ids are empty, and since the URL is set after init and before any
     * execute, execute skips validation and requests this URL.
     */
    public AditionView(Context context, String customAdserverURL, boolean inline) throws MissingRequirementException
    {
        this(context, "", "", 0, 0, inline);
        this.customAdserverURL = customAdserverURL;
    }

    /**
     * Constructor of AdiitonView class
     * @param context - Context of the Activity
     * @param contentUnitID - ContentUnit ID defined in Adition which is used for serving Ads
     * @param networkID - Network ID defined in Adition which is used for serving Ads
     */
    public AditionView(Context context, String contentUnitID, String networkID, boolean inline) throws MissingRequirementException
    {
        // Same as the full constructor with x and y of 0.
        this(context, contentUnitID, networkID, 0, 0, inline);
    }

    /**
     * Constructor of AdiitonView class
     * @param context - Context of the Activity
     * @param contentUnitID - ContentUnit ID defined in Adition which is used for serving Ads
     * @param networkID - Network ID defined in Adition which is used for serving Ads
     * @param inline - If the Ad should be placed Inline or Interstitial.
     */
    public AditionView(Context context, String contentUnitID, String networkID, int x, int y, boolean inline) throws MissingRequirementException
    {
        // Programmatic construction runs only init; the caller must add the view to a hierarchy
        // and then call execute.
        super(context);

        try
        {
            int permissionSet = 0;
            for (int i = 0; i < Constants.POSSIBLE_PERMISSIONS.length; i++)
                permissionSet += (PermissionHelper.hasPermission(context, Constants.POSSIBLE_PERMISSIONS[i]) ? Math.pow(2,i) : 0);
            Log.permissionSet = permissionSet;
        } catch (Exception e) {}

        this.contentUnitID = contentUnitID;
        this.networkID = networkID;

        webviewConfig = null;

        // Sizes read here use density before init has read it; init calls updateScreenSize again
        // once density is known.
        updateScreenSize(context);
        sanitizeMaxDimensions();

        // Placement decides whether expand and resize are allowed and whether showInterstitial can
        // be used.
        if(inline){
            placementType = PLACEMENT_TYPE_INLINE;
        } else {
            placementType = PLACEMENT_TYPE_INTERSTITIAL;
        }

        // An IllegalArgumentException from init is rethrown as MissingRequirementException with
        // its message; anything caught by the general clause is only logged and leaves faulty set.
        try
        {
            init();
        } catch (IllegalArgumentException e) {
            throw new MissingRequirementException("Missing required Permission: " + e.getMessage());
        } catch (final Exception e) {
            Log.e(e);
        }
    }

    /**
     * {@hide}
     */
    public void execute() throws InternalStateException
    {
        // Refuses to run while a previous init or operation left faulty set, so a failed execute
        // cannot simply be retried.
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        // faulty stays set if anything escapes to the outer catch, e.g. a RuntimeException from
        // validateParameters; the caught IOException still reaches the reset below.
        faulty = true;
        executionStarted = true;
        try
        {
            // Offline devices get a request_error event with payload offline and no server or
            // request is started.
            if (HTTPConnection.isOnline(getContext()))
            {
                // Ids are only required when no custom ad server URL is set.
                if(customAdserverURL.equals("")){
                    validateParameters();
                }
                try
                {
                    prefs = getContext().getSharedPreferences("adition.sdk.prefs", Activity.MODE_PRIVATE);
                    // A missing saved port means no server port has been chosen yet for this
                    // install, so a free port is searched for.
                    if (prefs.getInt("ADSDK_PORT", -1) == -1)
                    {
                        // it's a fresh install or intentional shutdown and no port was determined
                        boolean started = false;
                        // Bind search: from 54321 each BindException moves one port up, e.g. 54321
                        // to 54322; after 65535 it wraps to 1024, and reaching 54320 throws
                        // InternalStateException, which the outer catch logs.
                        do
                        {
                            try
                            {
                                server = new LocalHTTPD(getContext(), httpdPort);
                                started = true;
                            } catch (final BindException e) {
                                if (++httpdPort == 65536)
                                    httpdPort = 1024; // being well-aware of the 1024 limit for non-rooted processes
                                else if (httpdPort == 54320)
                                    throw new InternalStateException("Can't bind to any Port! Is network stack available?!");
                            }
                        } while (!started);
                        // The bound port is saved so later instances and launches try the same
                        // port first.
                        prefs.edit().putInt("ADSDK_PORT", httpdPort).commit();
                        Log.d(String.format("[httpd] listening on port %d", httpdPort));
                    } else {
                        // last port was saved to preference
                        try
                        {
                            // With a saved port, a BindException is taken to mean an earlier
                            // server instance already listens there, so server stays null and that
                            // port is reused.
                            server = new LocalHTTPD(getContext(), httpdPort);
                            Log.d(String.format("[httpd] listening on port %d", httpdPort));
                        } catch (final BindException e)
                        {
                            // this seems to be no fresh start of this AV instance. the port is occupied by a former httpd-instance (propably an existing AdView somewhere in the app)
                            Log.d(String.format("[httpd] reusing port %d", httpdPort));
                        }
                    }
                    // The probe is started before the request task so the background thread can
                    // wait for its result.
                    checkLocalhostReachability();
                    // The user agent is read here on the WebView's own thread; the task only uses
                    // the captured string.
                    userAgent = webView.getSettings().getUserAgentString();
                    currentRequestTask = new AdRequestTask();
                    // On API 11 and later plain execute runs AsyncTasks one at a time, so the pool
                    // executor lets this request run alongside other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        // run on the thread pool
                        currentRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else
                    {
                        // works on API < 11
                        currentRequestTask.execute();
                    }
                } catch (final IOException e)
                {
                    // Any IOException from preferences, server start or task setup becomes a
                    // request_error event carrying the exception text.
                    Log.e("IOException during AdRequest", e);
                    sdkEventDispatcher.fireEvent("request_error", e.toString());
                }
            }
            else
            {
                sdkEventDispatcher.fireEvent("request_error", "offline");
            }
            faulty = false;
        } catch (final Exception e)
        {
            Log.e(e, "Exception during execute()");
        }
    }

    /**
     * Shared setup for all constructors: hides the view, checks manifest requirements, creates
     * listeners, reads density and port, and builds the main WebView; faulty stays set unless
     * every step completes.
     */
    private void init() throws MissingRequirementException
    {
        faulty = true;
        // Hide the Ad View until the Ad is loaded
        this.setVisibility(View.GONE);
        // The host app label is kept for diagnostics; lookup failures are only logged and leave it
        // unset.
        final PackageManager packageManager = getContext().getPackageManager();
        try
        {
            ApplicationInfo applicationInformation = packageManager.getApplicationInfo(getContext().getApplicationInfo().packageName, 0);
            hostAppName = (applicationInformation != null) ? packageManager.getApplicationLabel(applicationInformation).toString() : "Unknown";
        } catch (Exception e)
        {
            Log.e(e);
        }
        // Both checks throw MissingRequirementException so the constructor fails instead of
        // producing a view that cannot load ads.
        if (!PermissionHelper.hasPermission(getContext(), "android.permission.INTERNET"))
        {
            Log.d("ATTENTION: Missing internet permission in Manifest!");
            throw new MissingRequirementException("Missing permission in Manifest: android.permission.INTERNET");
        }
        if (!PermissionHelper.checkAditionActivityDeclaration(getContext()))
        {
            Log.d("ATTENTION: Missing declaration of 'com.velrolia.android.sdk.AditionActivity' in Manifest!");
            throw new MissingRequirementException("Missing declaration of 'com.velrolia.android.sdk.AditionActivity' in Manifest!");
        }
        // Listeners are given this view and the context; the connectivity manager is also used by
        // getNetwork.
        connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkListener = new NetworkListener(getContext(), this);
        accelListener = new AccelListener(getContext(), this);
        try
        {
            // GPS is preferred, the network provider is the fallback; with neither, or on
            // SecurityException, locListener stays null and location requests are ignored in
            // switchService.
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
            {
                locListener = new LocListener(getContext(), 1000, this, LocationManager.GPS_PROVIDER);
            }
            else if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
            {
                locListener = new LocListener(getContext(), 1000, this, LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e)
        {
            Log.d("No location information available");
        }

        prefs = getContext().getSharedPreferences("adition.sdk.prefs", Activity.MODE_PRIVATE);
        // Port used by execute and the local URLs; 54321 when none was saved.
        httpdPort = prefs.getInt("ADSDK_PORT", 54321);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Density is read here, before updateScreenSize, which divides by it.
        density = metrics.density;
        currentOrientation = getResources().getConfiguration().orientation;
        updateScreenSize(getContext());

        // Stays loading until onPageFinished moves it to default.
        state = STATE_LOADING;

        javaScriptBridge = new JavaScriptBridge(getContext(), handler);

        // will be used by loadUrl() to react if an instance of this WebView has been destroyed and thrown into the nirvana
        final boolean[] isDestroyed = new boolean[1];
        isDestroyed[0] = false;
        // The one-element array lets the anonymous subclass set a flag captured from this method;
        // after destroy, loadUrl calls such as late script injections are dropped and logged
        // instead of reaching a destroyed view.
        webView = new WebView(getContext())
        {
            @Override
            public void destroy()
            {
                isDestroyed[0] = true;
                super.destroy();
            }
            @Override
            public void loadUrl(String url)
            {
                if (!isDestroyed[0])
                    try
                    {
                        super.loadUrl(url);
                    } catch (Exception e) {
                        Log.e(e);
                    }
                else
                    Log.d("AditionView.webView has been destroyed and loadUrl could not be performed.");
            }
        };
        // Remote WebView debugging is switched on whenever SDK logging is not off, on API 19 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Log.LOG_LEVEL != Log.LEVEL_OFF)
            WebView.setWebContentsDebuggingEnabled(true);

        // The same configuration is reused for the remote-URL WebView in expand, so both share
        // clients and bridge.
        initWebView(webView, javaScriptBridge, webViewClient, webChromeClient);

        // The WebView fills this layout; the layout's own size comes from the host.
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // make sure 127.0.0.1 bypasses any configured proxy
        disableLocalhostProxies();

        // recompute the visibility whenever layout, scrolling or focus changes
        if (getViewTreeObserver().isAlive())
        {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        computeVisibilityPercentage();
                    }
                });
            getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
                {
                    private boolean lastState = false;

                    @Override
                    public void onScrollChanged()
                    {
                        computeVisibilityPercentage();
                    }
                });
            getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener()
                {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus)
                    {
                        computeVisibilityPercentage();
                    }
                });
        }
        // Reached only when every step above succeeded, so the view becomes usable only after a
        // complete init.
        faulty = false;
    }

    private void disableLocalhostProxies() {
        String httpProxy = System.getProperty("http.proxyHost"), httpNonProxyHosts = System.getProperty("http.nonProxyHosts");
        if (!(httpProxy == null || httpProxy.equals("")))
        {
            if (httpNonProxyHosts == null) httpNonProxyHosts = "";
            if (!httpNonProxyHosts.contains("127.0.0.1"))
                System.setProperty("http.nonProxyHosts", "127.0.0.1" + (httpNonProxyHosts.equals("") ? "" : "|" + httpNonProxyHosts));
        }
        // The same rule for HTTPS; without a configured proxy host nothing changes.
        String httpsProxy = System.getProperty("https.proxyHost"), httpsNonProxyHosts = System.getProperty("https.nonProxyHosts");
        if (!(httpsProxy == null || httpsProxy.equals("")))
        {
            if (httpsNonProxyHosts == null) httpsNonProxyHosts = "";
            if (!httpsNonProxyHosts.contains("127.0.0.1"))
                System.setProperty("https.nonProxyHosts", "127.0.0.1" + (httpsNonProxyHosts.equals("") ? "" : "|" + httpsNonProxyHosts));
        }
    }
    
    private void checkLocalhostReachability()
    {
        hiddenWebView = new WebView(getContext().getApplicationContext());

        hiddenWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try
                {
                    // Only a title of exactly OK marks localhost reachable; any other title leaves
                    // it false.
                    if (view.getTitle().equals("OK"))
                    {
                        localhostReachable = true;
                        Log.d("[adview] Localhost is reachable!");
                    } else {
                        Log.d("[adview] Localhost is not reachable!");
                    }
                } catch (Exception e)
                {
                    Log.e(e);
                }
                // Set only when a page finishes; onReceivedError alone does not set it, so
                // AdRequestTask then waits out its timeout.
                reachabilityTested = true;
                if (hiddenWebView != null) hiddenWebView.destroy();
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("Received Error: " +  Integer.toString(errorCode) + " " + description + " " + failingUrl);
                if (hiddenWebView != null) hiddenWebView.destroy();
            }
        });

        hiddenWebView.setWebChromeClient(new WebChromeClient());
        // Uses the port execute just bound or reused.
        hiddenWebView.loadUrl(String.format("http://127.0.0.1:%s/proxyCheck.html", httpdPort));
    }

    /**
     * Common setup for the main and remote-URL WebViews: no scrollbars, background, software
     * layer, touch handling, bridge, JavaScript and the clients.
     */
    private void initWebView(final WebView webView, JavaScriptBridge javaScriptBridge, WebViewClient webViewClient, WebChromeClient webChromeClient)
    {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // API 10 and lower get a transparent colour 0; later, a hardware-accelerated view gets a
        // non-zero colour and a software one gets 0.
        if (Build.VERSION.SDK_INT <= 10)
        {
            webView.setBackgroundColor(0);
        } else
        {
            if (webView.isHardwareAccelerated())
            {
                webView.setBackgroundColor(Color.parseColor("#01000000"));
            } else
            {
                webView.setBackgroundColor(0);
            }
        }

        // Every WebView starts on a software layer; onPostExecute switches the main view to
        // hardware when the ad or host configuration asks for it.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // The first touch lifts the requiresUserInteraction block; returning false lets the
        // WebView still handle the touch.
        webView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                requiresUserInteraction = false;
                Log.d("[adView] Touch: " + Integer.toString(event.getAction()) + " X" + event.getRawX() + " Y" + event.getRawY());
                return false;
            }
        });
        
        webView.setPadding(0, 0, 0, 0);

        // Scripts in the page reach the bridge through the global name androidBridge.
        webView.addJavascriptInterface(javaScriptBridge, "androidBridge");

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * {@hide}
     */
    public void setExternalUid(String uid, boolean stable, boolean optOut)
    {
        // Ids longer than 32 characters are cut to their first 32; the values are read by the next
        // ad request.
        dmp_externalUid = uid.length() > 32 ? uid.substring(0, 32) : uid;
        dmp_stableUid = stable;
        dmp_optOut = optOut;
    }

    // public methods of aditionView
    /**
     * Called to add a browser to adition View
     * @param browser - Class which implements the AditionBrowser to handle Openining of URL
     */
    public void setBrowser(AditionBrowser browser) throws InternalStateException
    {
        // Only possible while the view is functional; the browser is used for script open requests
        // without the nodisplay- prefix.
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.browser = browser;
    }

    /**
     * Converts the display's Surface rotation constant into degrees, e.g. ROTATION_90 gives 90;
     * unknown values give -1. API levels below 8 use the older getOrientation call.
     */
    public static int getOrientation(Context context)
    {
        int rotation = -1;
        WindowManager vindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < 8)
        {
            rotation = vindowManager.getDefaultDisplay().getOrientation();
        } else
        {
            rotation = vindowManager.getDefaultDisplay().getRotation();
        }
        switch (rotation)
        {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = -1;
                break;
        }
        return rotation;

    }

    // attributes
    private int getAttributePixelValue(String key, AttributeSet attrs, boolean required, String _default)
    {
        // Accepts only values written as a whole number followed by dp, e.g. 24dp at density 2.0
        // gives 48 pixels; any other format, or an absent optional attribute, falls back to
        // parsing _default.
        String stringValue = getAttributeStringValue(key, attrs, required, _default);
        if (stringValue == null) return Integer.parseInt(_default);
        Matcher matcher = dpRegexPattern.matcher(stringValue);
        if (matcher.find())
        {
            int dpValue = Integer.parseInt(matcher.group(1));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics));
        } else
        {
            return Integer.parseInt(_default);
        }
    }

    /**
     * A present attribute is read as an int with _default as fallback; an absent required one
     * throws RuntimeException.
     */
    private int getAttributeIntValue(String key, AttributeSet attrs, boolean required, int _default)
    {
        if (attrs.getAttributeValue(namespace, key) != null)
        {
            return attrs.getAttributeIntValue(namespace, key, _default);
        }
        else
        {
            if (required)
            {
                throw new RuntimeException(String.format("Could not initialize AdView: Required XML attribute \"%s\" missing.", key));
            }
            else
            {
                return _default;
            }
        }
    }

    /**
     * Returns the raw attribute text and logs it; an absent optional attribute returns and logs
     * _default, an absent required one throws RuntimeException.
     */
    private String getAttributeStringValue(String key, AttributeSet attrs, boolean required, String _default)
    {
        if (attrs.getAttributeValue(namespace, key) != null)
        {
            String value = attrs.getAttributeValue(namespace, key);
            Log.d(String.format("%s: %s", key, value));
            return value;
        }
        else
        {
            if (required)
            {
                throw new RuntimeException(String.format("Could not initialize AdView: Required XML attribute \"%s\" missing.", key));
            }
            else
            {
                Log.d(String.format("%s: %s", key, _default));
                return _default;
            }
        }
    }

    /**
     * Empty or null ids throw RuntimeException; optional text fields are normalised from null to
     * empty so the request builder gets strings.
     */
    private void validateParameters()
    {
        if (contentUnitID == null || contentUnitID.equals(""))
        {
            throw new RuntimeException("ContentUnitID must be set");
        }
        if (networkID == null || networkID.equals(""))
        {
            throw new RuntimeException("NetworkID must be set");
        }
        if (keyword == null)
        {
            keyword = "";
        }
        if (trackingGroupName == null)
        {
            trackingGroupName = "";
        }
        if (humanLanguage == null)
        {
            humanLanguage = "";
        }
    }

    // lifecycle
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Reparenting during expand, resize and collapse detaches the view; isTransitioning keeps
        // that from pausing the WebView and stopping sensors mid-transition.
        if (!isTransitioning)
        {
            if (webView != null)
            {
                try
                {
                    webView.stopLoading();
                    // WebView.onPause is looked up reflectively at runtime, and any failure of the
                    // lookup or call is caught and logged.
                    Method onPause = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[])null);
                    onPause.invoke(webView, (Object[])null);
                } catch (Exception e)
                {
                    Log.e(e);
                }
            }
            try
            {
                // All sensor, network and location tracking stops when the view leaves the window
                // for good; scripts have to register listeners again.
                if (networkListener != null)
                {
                    networkListener.stopAllNetworkListeners();
                }
                if (accelListener != null)
                {
                    accelListener.stopAllListeners();
                }
                if (locListener != null)
                {
                    locListener.stopTracking();
                }
            } catch (Exception e)
            {
                Log.e(e);
            }
        }
    }

    private void passFeatureInfoToWebLayer()
    {
        // Android comes with everything
        String supports = "'level-1', 'level-2', 'audio', 'video', 'screen', 'network', 'map', 'orientation', 'shake', 'tilt'";
        // optional features you have to ask for
        boolean hasPhone = (getContext().checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED);
        // Optional entries are appended with a leading comma, e.g. CALL_PHONE granted and a
        // gyroscope present add , 'phone' and , 'rotation' to the base list.
        if (hasPhone)
        {
            supports += ", 'phone'";
        }
        boolean hasCamera = (getContext().checkCallingOrSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED);
        if (hasCamera)
        {
            supports += ", 'camera'";
        }
        // more optionals
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensorType = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        boolean hasRotation = (sensorType != null);
        if (hasRotation)
        {
            supports += ", 'rotation'";
        }
        sensorType = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        boolean hasHeading = (sensorType != null);
        if (hasHeading)
        {
            supports += ", 'heading'";
        }
        // Location counts as supported with coarse permission, or with fine permission on a device
        // that has GPS.
        boolean hasLocation = (getContext().checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                || (getContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && FeatureHelper.hasSystemFeature(getContext(), "android.hardware.location.gps"));
        if (hasLocation)
        {
            supports += ", 'location'";
        }
        // Email is always reported as supported.
        supports += ", 'email'";
        boolean hasSMS = (getContext().checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED);
        if (hasSMS)
        {
            supports += ", 'sms'";
        }
        PackageManager packageManager = getContext().getPackageManager();
        Intent calendarIntent = new Intent();
        // Before API 14 the calendar is probed with an edit intent for event items, later with an
        // insert into CalendarContract events; support means at least one activity resolves it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
                calendarIntent.setAction(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");
        } else {
                calendarIntent.setAction(Intent.ACTION_INSERT);
                calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
        }

        boolean hasCalendar = !packageManager.queryIntentActivities(calendarIntent, 0).isEmpty();
        if (hasCalendar)
        {
            supports += ", 'calendar'";
        }
        // Feature support is injected first, followed by positions, placement, network and sizes.
        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ supports: [%s] });", supports));
        // Positions are injected only on the first call; later calls, such as from expand, resend
        // only the other values.
        if (!hasInjectedPositions)
        {
            hasInjectedPositions = true;
            setAndInjectDefaultPosition();
            injectCurrentPosition(webView);
        }
        injectPlacementType(placementType);
        injectCurrentNetworkStatus();
        injectMaxSize();
        injectScreenSize();
    }

    private void injectPlacementType(String type)
    {
        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ placementType: '%s' });", type));
    }

    private void injectCurrentNetworkStatus()
    {
        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ network: '%s' });", getNetwork()));
    }

    /**
     * Maps state to its script-layer name; values outside the STATE_* codes give unknown.
     */
    private String getCurrentState()
    {
        String adState = "unknown";
        switch (state)
        {
                case STATE_LOADING:
                        adState = "loading";
                        break;
                case STATE_DEFAULT:
                        adState = "default";
                        break;
                case STATE_EXPANDED:
                        adState = "expanded";
                        break;
                case STATE_RESIZED:
                        adState = "resized";
                        break;
                case STATE_HIDDEN:
                        adState = "hidden";
                        break;
        }
        return adState; 
    }

    /**
     * Every branch injects the name from getCurrentState, so the script layer always receives the
     * current state name.
     */
    private void injectCurrentState()
    {
        int[] location = getLocationOnScreenDP();
        int x = location[0];
        int y = location[1];

        switch (state)
        {
                case STATE_DEFAULT:
                        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ state: 'default' });"));
                        break;
                case STATE_EXPANDED:
                        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ state: '%s' });", getCurrentState()));
                        break;
                case STATE_RESIZED:
                        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ state: 'resized' });"));
                        break;
                case STATE_HIDDEN:
                        injectJavascript("window.AdSDK.core.fireChangeEvent({ state: '" + getCurrentState() + "' });");
                        break;
                default:
                        injectJavascript("window.AdSDK.core.fireChangeEvent({ state: '" + getCurrentState() + "' });");
                        break;
        }
    }

    /**
     * Both values are in dp, taken from the visible display frame.
     */
    private void injectMaxSize()
    {
        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ maxSize: { width: %d, height: %d } });", maxWidth, maxHeight));
    }

    private void injectScreenSize()
    {
        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ screenSize: { width: %d, height: %d } });", displayWidth, displayHeight));
    }

    private void injectDefaultPosition()
    {
        injectDefaultPosition(webView, defaultWidth, defaultHeight, defaultX, defaultY);
    }

    /**
     * Injected into the given view directly, not through the routing in injectJavascript(String).
     */
    private void injectDefaultPosition(final WebView wv, int defaultWidth, int defaultHeight, int defaultX, int defaultY)
    {
        injectJavascript(wv, String.format("window.AdSDK.core.fireChangeEvent({ defaultPosition: { x: %d, y: %d, width: %d, height: %d }}); ", defaultX, defaultY, defaultWidth, defaultHeight));
    }

    /**
     * Fixed layout sizes are used as they are; MATCH_PARENT is replaced by the measured size, and
     * the result is converted to dp, e.g. 640 by 100 px at density 2.0 gives 320 by 50.
     */
    private void injectCurrentPosition(WebView wv)
    {
        int width = wv.getLayoutParams().width;
        int height = wv.getLayoutParams().height;
        if (height == LayoutParams.MATCH_PARENT || width == LayoutParams.MATCH_PARENT)
        {
            width = ((int) wv.getWidth());
            height = ((int) wv.getHeight());
        }
        injectCurrentPosition(wv, (int) (width / density), (int) (height / density));
    }

    /**
     * Targets the remote-URL view while one exists, otherwise the main WebView.
     */
    private void injectCurrentPosition()
    {
        if (expandedRemoteUrlWebView != null)
        {
            injectCurrentPosition(expandedRemoteUrlWebView);
        } else
        {
            injectCurrentPosition(webView);
        }
    }

    private void injectCurrentPosition(int width, int height)
    {
        injectCurrentPosition(webView, width, height);
    }

    /**
     * Inline ads report their on-screen position in dp; interstitials always report 0,0.
     */
    private void injectCurrentPosition(WebView wv, int width, int height)
    {
        int x = 0;
        int y = 0;
        int[] location = { x, y };
        if (placementType.equals(PLACEMENT_TYPE_INLINE))
        {
            location = getLocationOnScreenDP();
        }
        injectCurrentPosition(wv, width, height, location[0], location[1]);
    }

    private void injectCurrentPosition(int width, int height, int x, int y)
    {
        injectCurrentPosition(webView, width, height, x, y);
    }

    /**
     * The same rectangle is sent both as currentPosition and as screenPosition.
     */
    private void injectCurrentPosition(WebView wv, int width, int height, int x, int y)
    {
        injectJavascript(wv, String.format("window.AdSDK.core.fireChangeEvent({ currentPosition: { x: %d, y: %d, width: %d, height: %d }}); ", x, y, width, height));
        injectJavascript(wv, String.format("window.AdSDK.core.fireChangeEvent({ screenPosition:  { x: %d, y: %d, width: %d, height: %d }}); ", x, y, width, height));
    }

    private void injectViewableChangeEvent(boolean viewable)
    {
        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ viewable: %b });", viewable));
    }

    private void injectVisibilityChangeEvent(int percentage)
    {
        injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ visibility: %d });", percentage));
    }

    /**
     * While an expanded remote-URL view exists every injection goes to it, so events reach the
     * visible creative.
     */
    private void injectJavascript(String script)
    {
        if (expandedRemoteUrlWebView != null)
        {
            injectJavascript(expandedRemoteUrlWebView, script);
        }
        else
        {
            injectJavascript(webView, script);
        }
    }

    private static void injectJavascript(WebView webView, String script)
    {
        injectJavascript(webView, script, true);
    }

    /**
     * With includeCheck the bundled mraidCheck.js runs first; the script is wrapped in an
     * immediately invoked function in a javascript: URL and passed as a format argument, so %
     * characters inside it stay as written.
     */
    private static void injectJavascript(final WebView webView, String script, boolean includeCheck)
    {
        try
        {
            Log.d("[adview] injecting: " + script);
            if (includeCheck)
            {
                script = FileUtil.getBase64Asset("mraidCheck.js") + ";" + script;
            }
            webView.loadUrl(String.format(Locale.US, "javascript:(function(){%s})()", script));
        } catch (Exception e)
        {
            Log.e(e);
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration config)
    {
        try
        {
            // Only orientation changes are handled, and only after the next layout pass, so sizes
            // are read from the new layout.
            if (config.orientation != currentOrientation)
            {
                // apply the changes once the new layout is done
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout()
                    {
                        try
                        {
                            handleLayoutChanges(config);
                            // Removed after the first successful run, so each change is handled
                            // once.
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } catch (final Exception e) {
                            Log.e(e);
                        }
                    }
                });
            }
        } catch (final Exception e) {
            Log.e(e);
        }
    }

    /**
     * Re-reads screen and maximum sizes for the new orientation, resizes expanded content and
     * overlay padding, and pushes the new geometry to the creative.
     */
    private void handleLayoutChanges(Configuration config)
    {
        currentOrientation = config.orientation;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize(getContext());

        // An expanded layout follows the new maximum, e.g. 640 by 360 dp at density 2.0 becomes
        // 1280 by 720 px.
        if (expandedLayout != null)
        {
            expandedLayout.height = (int) (maxHeight * density);
            expandedLayout.width = (int) (maxWidth * density);
        }
        // The remote-URL view is resized if present, otherwise this view when it is expanded.
        if (expandedRemoteUrlWebView != null)
        {
            expandedRemoteUrlWebView.setLayoutParams(expandedLayout);
        } else if (expandedLayout != null)
        {
            setLayoutParams(expandedLayout);
        }
        if (backgroundOverlay != null)
        {
            // Padding equals the parts of the screen outside the visible frame, e.g. a frame
            // starting at top 72 px gives a top padding of 72, so overlay children stay out of
            // system bars.
            Rect appRect = getViewportDimensionRP();
            backgroundOverlay.setPadding(appRect.left, appRect.top, (int) (displayWidth * density) - appRect.right, (int) (displayHeight * density) - appRect.bottom);
        }
        // The default position is refreshed only in default state; resize offsets are added to the
        // stored default position.
        if (state == STATE_DEFAULT)
        {
            setAndInjectDefaultPosition();
        }
        updateCloseRegion();
        injectMaxSize();
        injectScreenSize();
        injectCurrentPosition();
    }

    /**
     * Allowing change unlocks rotation; otherwise rotation is locked, and a force value of
     * portrait or landscape in any letter case is then requested; any other value keeps the lock.
     * The context must be an Activity.
     */
    private void handleOrientationProperties(OrientationProperties properties)
    {
        String forceOrientation = properties.getForceOrientation().toUpperCase();
        if (properties.isAllowOrientationChange())
        {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            if (forceOrientation.equals("PORTRAIT")) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (forceOrientation.equals("LANDSCAPE")) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Builds a 50 by 50 dp tap area, e.g. 100 by 100 px at density 2.0, positions it for the
     * current state and puts it on this view or the overlay.
     */
    private void handleCloseRegion(boolean useCustom)
    {
        int width = 50;
        int height = 50;
        if (closeRegion == null)
        {
            closeRegion = new ImageView(getContext());
            closeRegion.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            closeAd();
                        } catch (Exception e)
                        {
                            Log.e(e);
                        }
                    }
                });
        }
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams((int) (width * density), (int) (height * density));
        // Resized ads place it by customClosePosition: containing left means left, otherwise
        // right; containing bottom means bottom, otherwise top, e.g. bottom-left gives the
        // bottom-left corner. Other states use top right.
        if (state == STATE_RESIZED)
        {
            if (resizeProperties.getCustomClosePosition().contains("left"))
            {
                layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else
            {
                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            if (resizeProperties.getCustomClosePosition().contains("bottom"))
            {
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else
            {
                layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        } else
        {
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        closeRegion.setLayoutParams(layout);
        // The close region may still belong to the overlay or this view from an earlier
        // transition, so it is detached before adding.
        ViewParent parent = closeRegion.getParent();
        if (parent != null)
        {
            ((ViewGroup) parent).removeView(closeRegion);
        }
        // Resized ads carry it inside themselves; expanded and interstitial ads have it on the
        // overlay above the content.
        if (state == STATE_RESIZED)
        {
            addView(closeRegion);
        } else
        {
            getBackgroundOverlay().addView(closeRegion);
        }
        // image stuff
        if ((state == STATE_EXPANDED || placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) && !useCustom)
        {
            Bitmap imgBitmap;
            if (density < 2.0f)
            {
                imgBitmap = FileUtil.stringToBitmap(Assets.getAdclose50png());
            } else
            {
                imgBitmap = FileUtil.stringToBitmap(Assets.getAdclose150png());
            }
            closeRegion.setImageBitmap(imgBitmap);
        }
        else
        {
            closeRegion.setImageDrawable(null);
        }
    }

    /**
     * Re-applies the alignment rules from handleCloseRegion to the existing layout params after a
     * layout change.
     */
    private void updateCloseRegion()
    {
        if (closeRegion != null)
        {
            RelativeLayout.LayoutParams closeRegionLayout = (RelativeLayout.LayoutParams) closeRegion.getLayoutParams();
            if (state == STATE_RESIZED)
            {
                if (resizeProperties.getCustomClosePosition().contains("left"))
                {
                    closeRegionLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                else
                {
                    closeRegionLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                if (resizeProperties.getCustomClosePosition().contains("bottom"))
                {
                    closeRegionLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                else
                {
                    closeRegionLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            }
            else
            {
                closeRegionLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeRegionLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            closeRegion.setLayoutParams(closeRegionLayout);
        }
    }

    /**
     * Returns true when a close was started: interstitials hide, expanded and resized inline ads
     * collapse; inline ads in any other state return false.
     */
    public boolean closeAd()
    {
        if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))
        {
            closeInterstitial();
        } else if (state == STATE_EXPANDED)
        {
            closeExpand();
        } else if (state == STATE_RESIZED)
        {
            closeResized();
        } else
        {
            return false;
        }
        return true;
    }

    /**
     * Resizes an inline ad inside the full-screen overlay, at its default position plus the
     * requested offsets.
     */
    private void resize()
    {
        if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))
        {
            injectErrorEvent("Interstitials are not resizable", "resize");
            return;
        }
        callBeforeEventHandler("ad_resize");
        // Sizes and offsets become pixels, e.g. width 300 dp at density 2.0 gives 600 px, and
        // offsetX 10 dp with defaultX 20 dp gives 60 px.
        int width = (int) (resizeProperties.getWidth() * density);
        int height = (int) (resizeProperties.getHeight() * density);
        int offsetX = (int) ((resizeProperties.getOffsetX() * density) + ((defaultX * density)));
        int offsetY = (int) ((resizeProperties.getOffsetY() * density) + ((defaultY * density)));
        // allowOffscreen - if the resized ad might not be fully visible on the screen due to adjusting its position to the resized size
        FrameLayout container = (FrameLayout) getRootView();
        // Without allowOffscreen the ad is clamped to the maximum area, e.g. maxWidth 360 dp is
        // 720 px, so a 600 px wide ad with offsetX 440 px moves to offsetX 120 px.
        if (!resizeProperties.isAllowOffscreen())
        {
            int maxWidth = (int) (this.maxWidth * density);
            int maxHeight = (int) (this.maxHeight * density);
            width = Math.max(Math.min(width, maxWidth), 0);
            offsetX = Math.max(Math.min(offsetX, maxWidth - width), 0);
            height = Math.max(Math.min(height, maxHeight), 0);
            offsetY = Math.max(Math.min(offsetY, maxHeight - height), 0);
        }
        LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        layout.topMargin = offsetY;
        layout.leftMargin = offsetX;
        // The first resize leaves a placeholder in the parent and moves this view into the overlay
        // on the root; later resizes only change its layout params.
        if (state != STATE_RESIZED)
        {
            putPlaceholderInParent();
            RelativeLayout overlay = getBackgroundOverlay();
            // Saved before moving into the overlay so closeResized can restore the original size.
            backupLayoutParams = getLayoutParams();
            overlay.addView(this, layout);
            container.addView(overlay);
            state = STATE_RESIZED;
        } else
        {
            setLayoutParams(layout);
            getBackgroundOverlay().requestLayout();
        }
        injectCurrentState();
        handleCloseRegion(false);
        sdkEventDispatcher.fireEvent("ad_resize", "");
    }

    /**
     * Reverses resize: removes the overlay, returns this view to its saved index in the original
     * parent, removes the placeholder and restores the saved layout params.
     */
    private void closeResized()
    {
        if (state == STATE_RESIZED)
        {
            callBeforeEventHandler("ad_close");
            RelativeLayout overlay = getBackgroundOverlay();
            // Set before any view is removed so the detach does not pause the WebView.
            isTransitioning = true;
            ViewParent parent = overlay.getParent();
            ((ViewGroup) parent).removeView(overlay);
            overlay.removeView(this);
            getParentAndSaveIndex().addView(this, indexInParent);
            getParentAndSaveIndex().removeView(getPlaceHolder());
            removeView(closeRegion);
            setLayoutParams(backupLayoutParams);
            backupLayoutParams = null;
            state = STATE_DEFAULT;
            injectCurrentState();
            sdkEventDispatcher.fireEvent("ad_close", "");
        } else
        {
            injectErrorEvent("Not in state resized", "close");
        }
    }

    /**
     * Expands an inline ad to the maximum size, either by moving this view into the overlay or by
     * opening a valid remote URL in a second WebView there.
     */
    private void expand(String remoteUrl)
    {
        if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))
        {
            injectErrorEvent("Interstitials are not expandable", "expand");
            return;
        }
        if (state != STATE_EXPANDED)
        {
            callBeforeEventHandler("ad_expand");
            int height = (int) (maxHeight * density);
            int width = (int) (maxWidth * density);
            expandedLayout = new RelativeLayout.LayoutParams(width, height);
            final FrameLayout container = (FrameLayout) getRootView();
            // if a remoteUrl is defined
            if (remoteUrl != null && URLUtil.isValidUrl(remoteUrl))
            {
                expandedRemoteUrlWebView = new WebView(getContext());
                initWebView(expandedRemoteUrlWebView, javaScriptBridge, webViewClient, webChromeClient);
                String asset = FileUtil.getBase64Asset("mraid.js");
                injectJavascript(expandedRemoteUrlWebView, asset, false);
            } else
            {
                putPlaceholderInParent();
            }
            RelativeLayout overlay = getBackgroundOverlay();
            // if not already added, add the overlay to container
            if (container.findViewById(BACKGROUND_ID) == null)
            {
                // Touches on the overlay are consumed so the app underneath does not react while
                // the ad is expanded.
                overlay.setOnTouchListener(new OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            Log.d("Background touched");
                            return true;
                        }
                    });
                container.addView(overlay);
            }
            // Kept when already saved by resize, so collapsing restores the size from before the
            // first transition.
            if (backupLayoutParams == null)
            {
                backupLayoutParams = getLayoutParams();
            }
            // Remote content gets the expanded layout; otherwise this view is added to the overlay
            // or, when resize already put it there, just given the new size.
            if (expandedRemoteUrlWebView != null)
            {
                overlay.addView(expandedRemoteUrlWebView, expandedLayout);
                expandedRemoteUrlWebView.loadUrl(remoteUrl);
            } else if (overlay.indexOfChild(this) == -1)
            {
                overlay.addView(this, expandedLayout);
            } else
            {
                setLayoutParams(expandedLayout);
            }
            state = STATE_EXPANDED;
            passFeatureInfoToWebLayer();
            injectCurrentState();
            // The standard close image is drawn unless the creative's expand properties ask for a
            // custom close.
            handleCloseRegion(expandProperties.isUseCustomClose());
            sdkEventDispatcher.fireEvent("ad_expand", "");
        } else
        {
            Log.d("Already in expanded state, command ignored");
            injectErrorEvent("Already in expanded state, command ignored.", "expand");
        }
    }

    /**
     * Reverses expand: unlocks orientation, returns this view to its saved slot unless a
     * remote-URL view was used, and removes the overlay and all expand state.
     */
    private void closeExpand()
    {
        if (state == STATE_EXPANDED)
        {
            callBeforeEventHandler("ad_close");
            RelativeLayout overlay = getBackgroundOverlay();
            isTransitioning = true;
            unlockOrientation();
            // A remote-URL expand never moved this view, so only the overlay has to be removed.
            if (expandedRemoteUrlWebView == null)
            {
                overlay.removeView(this);
                resetLayout();
                // parent and indexInParent were saved by putPlaceholderInParent during expand.
                parent.addView(this, indexInParent, backupLayoutParams);
                parent.removeView(placeHolder);
            }
            getRootView().removeView(overlay);
            // Clearing these means the next expand or resize creates a fresh overlay, placeholder
            // and layout.
            backgroundOverlay = null;
            placeHolder = null;
            expandedRemoteUrlWebView = null;
            state = STATE_DEFAULT;
            backupLayoutParams = null;
            expandedLayout = null;
            injectCurrentState();
            sdkEventDispatcher.fireEvent("ad_close", "");
        } else
        {
            injectErrorEvent("Not in expanded mode, command ignored.", "close");
        }
    }

    /**
     * Call when an Activity using the AdView should be placed interstitially
     */
    public void showInterstitial() throws InternalStateException
    {
        // Puts an interstitial ad full screen in the overlay on the Activity's root view; it
        // throws when the view is not functional or not an interstitial.
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        else if (!placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))
        {
            throw new InternalStateException("Not placed as interstitial.");
        }
        // faulty stays set if anything below throws, so a failed show blocks later guarded calls.
        faulty = true;
        callBeforeEventHandler("ad_show");
        ViewGroup.LayoutParams adParams;
        try
        {
            // configure the layout to overlay the whole display
            RelativeLayout overlay = getBackgroundOverlay();
            overlay.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        Log.d("Background touched");
                        return true;
                    }
                });
            // background-layout
            adParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // The ad fills the overlay, and the overlay fills the root view.
            overlay.addView(this, adParams);
            getRootView().addView(overlay);
            this.requestLayout();
            handleCloseRegion(false);
            state = STATE_DEFAULT;
            injectCurrentState();
            sdkEventDispatcher.fireEvent("ad_show", "");
            faulty = false;
        } catch (Exception e)
        {
            Log.e(e);
        }
    }

    /**
     * Throws InternalStateException for inline ads; interstitials are hidden through hideAd.
     */
    public void closeInterstitial()
    {
        if (!placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))
        {
            throw new InternalStateException("Not placed as interstitial.");
        }
        hideAd();
    }

    /**
     * Removes the overlay from the root and this view from the overlay when it is there, then
     * reports hidden; inline ads also become GONE so MESSAGE_SHOW can make them visible again.
     */
    private void hideAd()
    {
        callBeforeEventHandler("ad_close");
        state = STATE_HIDDEN;
        RelativeLayout overlayLayout = getBackgroundOverlay();
        ViewGroup container = getRootView();
        container.removeView(overlayLayout);
        if (overlayLayout.indexOfChild(this) != -1)
        {
            overlayLayout.removeView(this);
        }
        if (placementType.equals(PLACEMENT_TYPE_INLINE))
        {
            setVisibility(View.GONE);
        }
        sdkEventDispatcher.fireEvent("ad_close", "");
        injectCurrentState();
    }

    /**
     * Restores the width and height recorded on first attach; the WebView is shrunk to 1 by 1 and,
     * 100 ms later, set back to MATCH_PARENT, so it goes through a fresh layout at the restored
     * size.
     */
    private void resetLayout()
    {
        ViewGroup.LayoutParams layout = getLayoutParams();
        if (gotLayoutParams)
        {
            layout.height = this.initLayoutHeight;
            layout.width = this.initLayoutWidth;
            ViewGroup.LayoutParams webViewLayout = webView.getLayoutParams();
            webViewLayout.height = 1;
            webViewLayout.width = 1;
            postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ViewGroup.LayoutParams webViewLayout = webView.getLayoutParams();
                        webViewLayout.height = LayoutParams.MATCH_PARENT;
                        webViewLayout.width = LayoutParams.MATCH_PARENT;
                        webView.requestLayout();
                    }
                }, 100);
        }
        this.setVisibility(View.VISIBLE);
        this.requestLayout();
    }

    @Override
    protected void onAttachedToWindow()
    {
        // The layout size the host gave the view is recorded once, before any transition changes
        // it.
        if (gotLayoutParams == false)
        {
            ViewGroup.LayoutParams layout = getLayoutParams();
            this.initLayoutHeight = layout.height;
            this.initLayoutWidth = layout.width;
            gotLayoutParams = true;
        }
        // Reattaching ends a transition, so a later detach pauses the WebView again.
        isTransitioning = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = (int) (w / density);
        int height = (int) (h / density);
        // New sizes are converted to dp, e.g. 720 by 100 px at density 2.0 gives 360 by 50, and
        // sent only after the creative page has finished loading.
        if (pageFinishedLoading)
        {
            hasInjectedPositions = true;
            injectCurrentPosition(width, height);
        }
    }

    /**
     * Records the current size and position in dp as the default position, which resize offsets
     * are added to; interstitials use 0,0.
     */
    private void setAndInjectDefaultPosition()
    {
        isDefaultPositionSet = true;
        defaultWidth = (int) (getWidth() / density);
        defaultHeight = (int) (getHeight() / density);
        int x = 0;
        int y = 0;
        int[] location = { x, y };
        if (placementType.equals(PLACEMENT_TYPE_INLINE))
        {
            location = getLocationOnScreenDP();
        }
        defaultX = location[0];
        defaultY = location[1];
        injectDefaultPosition();
    }

    // CALL ONLY AFTER the View hierarchy has been set up!
    private Window getActivityWindow()
    {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        return ((Activity) getContext()).getWindow();
    }

    /**
     * Window area in pixels left visible by system bars and other system windows.
     */
    private Rect getViewportDimensionRP()
    {
        Rect rect = new Rect();
        getActivityWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /**
     * The Activity's decor view, looked up once and cached; expand, resize and interstitials
     * attach the overlay to it.
     */
    @Override
    public ViewGroup getRootView() throws NullPointerException
    {
        if (this.rootView == null)
        {
            this.rootView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        }
        return this.rootView;
    }

    /**
     * Creates the full-screen overlay once; losing window focus closes the ad through closeAd, and
     * its padding keeps children inside the visible window area.
     */
    private RelativeLayout getBackgroundOverlay()
    {
        if (this.backgroundOverlay == null)
        {
            LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.backgroundOverlay = new RelativeLayout(getContext())
            {
                @Override
                public void onWindowFocusChanged(boolean hasFocus)
                {
                    super.onWindowFocusChanged(hasFocus);
                    // if the window loses the focus
                    if (!hasFocus)
                    {
                        closeAd();
                    }
                }
            };
            if (Build.VERSION.SDK_INT <= 10)
            {
                this.backgroundOverlay.setBackgroundColor(0);
            } else
            {
                if (webView.isHardwareAccelerated())
                {
                    this.backgroundOverlay.setBackgroundColor(Color.parseColor("#01000000"));
                } else
                {
                    this.backgroundOverlay.setBackgroundColor(0);
                }
            }
            this.backgroundOverlay.setId(BACKGROUND_ID);
            this.backgroundOverlay.setLayoutParams(layout);
            Rect appRect = getViewportDimensionRP();
            backgroundOverlay.setPadding(appRect.left, appRect.top, (int) (displayWidth * density) - appRect.right, (int) (displayHeight * density) - appRect.bottom);
        }
        return this.backgroundOverlay;
    }

    /**
     * One placeholder view is created and reused to hold this view's slot while it lives in the
     * overlay.
     */
    private View getPlaceHolder()
    {
        if (this.placeHolder == null)
        {
            this.placeHolder = new View(getContext());
            this.placeHolder.setId(PLACEHOLDER_ID);
        }
        return this.placeHolder;
    }

    /**
     * Caches the current parent and this view's index in it, e.g. children header, ad, footer give
     * index 1; if not found the index equals the child count. Later calls return the cached
     * values.
     */
    private ViewGroup getParentAndSaveIndex()
    {
        if (this.parent == null)
        {
            this.parent = (ViewGroup) getParent();
            int index = 0;
            int count = this.parent.getChildCount();
            for (; index < count; index++)
            {
                if (this.parent.getChildAt(index) == this)
                {
                    break;
                }
            }
            this.indexInParent = index;
        }
        return this.parent;
    }

    private int getIndexInParent()
    {
        if (this.parent == null)
        {
            getParentAndSaveIndex();
        }
        return this.indexInParent;
    }

    private void unlockOrientation()
    {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Inserts the placeholder at this view's index and then removes this view, so siblings keep
     * their positions; a view not yet in a hierarchy turns the NullPointerException into
     * MissingRequirementException.
     */
    private void putPlaceholderInParent()
    {
        // Set before removal, so the detach does not pause the WebView.
        isTransitioning = true;
        try
        {
            ViewGroup parent = getParentAndSaveIndex();
            if (parent.indexOfChild(getPlaceHolder()) == -1)
            {
                parent.addView(getPlaceHolder(), getIndexInParent());
                parent.removeView(this);
            }
        } catch (final NullPointerException e)
        {
            throw new MissingRequirementException("Can't get parent, view not in hierarchy. Add first, then execute.");
        }
    }

    /**
     * Maps script listener names to tracking calls: tiltChange, shake, headingChange and
     * rotationChange use the accelerometer listener, locationChange the location listener,
     * networkChange the network listener; other names do nothing.
     */
    private void switchService(String service, boolean enable)
    {
        if (service.equals("tiltChange"))
        {
            if (enable)
            {
                accelListener.startTrackingTilt();
            } else
            {
                accelListener.stopTrackingTilt();
            }
        } else if (service.equals("shake"))
        {
            if (enable)
            {
                accelListener.startTrackingShake();
            } else
            {
                accelListener.stopTrackingShake();
            }
        } else if (service.equals("headingChange"))
        {
            if (enable)
            {
                accelListener.startTrackingHeading();
            } else
            {
                accelListener.stopTrackingHeading();
            }
        } else if (service.equals("locationChange"))
        {
            // secondary access guard
            if (locListener == null)
            {
                return;
            }
            if (enable)
            {
                locListener.startTracking();
            } else
            {
                locListener.stopTracking();
            }
        } else if (service.equals("rotationChange"))
        {
            if (enable)
            {
                accelListener.startTrackingRotation();
            } else
            {
                accelListener.stopTrackingRotation();
            }
        } else if (service.equals("networkChange"))
        {
            if (enable)
            {
                networkListener.startNetworkListener();
            } else
            {
                networkListener.stopNetworkListener();
            }
        }
    }

    void onRotate(float rotatePitch, float rotateRoll, float rotateYaw)
    {
    };

    void onTilt(float tiltPitch, float tiltRoll, float tiltYaw)
    {
    };

    void failLocationChanged()
    {
        injectErrorEvent("No location provider enabled", "addEventListener");
    }

    /**
     * Locale.US keeps a dot as decimal separator, so the numbers remain valid script on devices
     * with other locales.
     */
    void successLocationChanged(Location location)
    {
        injectJavascript(String.format(Locale.US, "window.AdSDK.core.fireChangeEvent({ location: { lat: %.15g, lon: %.15g, acc: %.15g } });", location.getLatitude(),
                location.getLongitude(), location.getAccuracy()));
    }

    void onHeadingChange(float currentHeading)
    {
        injectJavascript(String.format(Locale.US, "window.AdSDK.core.fireChangeEvent({ heading: %.15g });", currentHeading));
    }

    /**
     * Sent to the routed view, so it also reaches a remote expanded creative.
     */
    void onShake()
    {
        injectJavascript("window.AdSDK.core.fireShakeEvent();");
    }

    /**
     * Sets the keyword of the AdView
     * @param keyword - The desired keyword set by user
     */
    public void setKeyword(String keyword) throws InternalStateException
    {
        // Read by the next ad request; only settable while functional.
        if ((this.faulty))
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.keyword = keyword;
    }

    /**
     * Unlike most setters, this one has no faulty check.
     */
    public void setTrackingGroupName(String trackingGroupName)
    {
        this.trackingGroupName = trackingGroupName;
    }
    
    /**
     * Moves the view vertically by the distance between the given bottom and top.
     */
    void onPositionChanged(int left, int top, int right, int bottom)
    {
        offsetTopAndBottom(bottom - top);
    };

    /**
     * Always sent to the main WebView, even while a remote-URL view is expanded.
     */
    void onOrientationChanged(final int currentAngle)
    {
        injectJavascript(webView, String.format("window.AdSDK.core.fireChangeEvent({ orientation: %d });", currentAngle));
    }

    /**
     * No active network or a disconnected one gives offline, an unknown state gives unknown;
     * otherwise mobile maps to cell, Wi-Fi to wifi and other types to unknown.
     */
    private String getNetwork()
    {
        String networkString = "offline";
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            switch (networkInfo.getState())
            {
                case UNKNOWN:
                    networkString = "unknown";
                    break;
                case DISCONNECTED:
                    break;
                default:
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_MOBILE)
                    {
                        networkString = "cell";
                    }
                    else if (type == ConnectivityManager.TYPE_WIFI)
                    {
                        networkString = "wifi";
                    }
                    else
                    {
                        networkString = "unknown";
                    }
                    break;
            }
        }
        return networkString;
    }

    void onConnectionChanged()
    {
        injectJavascript("window.AdSDK.core.fireChangeEvent({ network: '" + getNetwork() + "'});");
    }

    /**
     * Sets the human Lanugage
     * @param humanLanguage
     */
    public void setHumanLanguage(String humanLanguage)
    {
        // Silently ignored while faulty instead of throwing like most setters.
        if (faulty) return;
        this.humanLanguage = humanLanguage;
    }

    /**
     * Observers hear dom_loaded first, then the main creative's mraid.signalReady is called.
     */
    private void signalReady()
    {
        sdkEventDispatcher.fireEvent(LOADING_STATE_DOM_LOADED, "");
        injectJavascript(webView, "window.mraid.signalReady();");
    }

    /**
     * Tells the script layer the last host command has been processed.
     */
    private void injectCompleteHostCommand()
    {
        injectJavascript("window.AdSDK.core.completedHostCommand();");
    }

    /**
     * Message and action are placed between single quotes in the script call.
     */
    private void injectErrorEvent(String message, String action)
    {
        injectJavascript(String.format("window.AdSDK.core.fireErrorEvent('%s','%s');", message, action));
    }

    /**
     * Helper method that dispatches an event to the Javascript layer. This method has no influence on the actual visibility of the AditionView on the screen.
     * {@hide}
     */
    public void setViewable(boolean viewable) throws InternalStateException
    {
        // Injects the viewable flag every time, then works out the visible percentage, e.g. 320 by
        // 25 px visible of a 320 by 50 px view gives 8000 of 16000, that is 50; a not viewable
        // view counts as 0.
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        // faulty stays set if the computation throws, blocking later guarded calls.
        faulty = true;
        try
        {
            injectViewableChangeEvent(viewable);
            int percentage = 0;
            if (viewable)
            {
                // calculate percentage
                Rect isVisible = new Rect(getLeft(), getTop(), getRight(), getBottom());
                this.getGlobalVisibleRect(isVisible, new Point(defaultX, defaultY));
                int visible = (int) (isVisible.width() * isVisible.height());
                float ratioVisible = ((float) visible / (getWidth() * getHeight())) * 100;
                percentage = (int) ratioVisible;
            }
            // only report if different
            if (visibilityPercentage != percentage)
            {
                visibilityPercentage = percentage;
                injectVisibilityChangeEvent(percentage);
            }
            faulty = false;
        } catch (Exception e)
        {
            Log.e(e);
        }
    }

    /**
     * Last reported viewable state, so layout, scroll and focus callbacks only report transitions.
     */
    private boolean lastViewableState = false;

    /**
     * Edge-triggered: setViewable runs only when the view goes from hidden to partly visible or
     * back; skipped while faulty.
     */
    private void computeVisibilityPercentage()
    {
        if (faulty)
        {
            return;
        }
        Rect isVisible = new Rect();
        this.getHitRect(isVisible);
        if (getLocalVisibleRect(isVisible))
        {
            if (!lastViewableState)
            {
                setViewable(true);
                lastViewableState = true;
            }
        } else
        {
            if (lastViewableState)
            {
                setViewable(false);
                lastViewableState = false;
            }
        }
    }

    /**
     * {@hide}
     */
    public void setBeforeEventHandler(final BeforeEventHandler eventHandler)
    {
        // The handler runs before expand, resize, show and close.
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.beforeEventHandler = eventHandler;
    }

    /**
     * {@hide}
     */
    public void removeBeforeEventHandler()
    {
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        // Leaves no handler; callBeforeEventHandler checks for null.
        this.beforeEventHandler = null;
    }

    /**
     * Exceptions from the host handler are logged, so they cannot stop the transition that
     * follows.
     */
    private void callBeforeEventHandler(String lastExecutedDoing)
    {
        try
        {
            if (beforeEventHandler != null)
            {
                beforeEventHandler.call(lastExecutedDoing);
            }
        } catch (final Exception e)
        {
            Log.e(e);
        }
    }

    /**
     * Add observer for observing JavaScript events issued by adbridge.js. These events 'addEventListener', 'removeEventListener', AdSDK.open(), AdSDK.close(), 'addAsset', 'removeAsset'
     * 
     * @param observer
     *            {@hide}
     */
    public void addJSObserver(final Observer observer) throws InternalStateException
    {
        // Observers receive the Bundle of each JS event forwarded by the handler.
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.jsEventProxy.addObserver(observer);
    }

    /**
     * Removes an observer previously added via addJSObserver(Observer)
     * 
     * @param observer
     *            {@hide}
     */
    public void deleteJSObserver(final Observer observer) throws InternalStateException
    {
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.jsEventProxy.deleteObserver(observer);
    }

    /**
     * {@hide}
     */
    public void deleteJSObservers() throws InternalStateException
    {
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.jsEventProxy.deleteObservers();
    }

    /**
     * {@hide}
     */
    public void addConnectionObserver(final Observer observer) throws InternalStateException
    {
        // Same as addSDKObserver.
        this.addSDKObserver(observer);
    }

    /**
     * {@hide}
     */
    public void deleteConnectionObserver(final Observer observer) throws InternalStateException
    {
        this.deleteSDKObserver(observer);
    }

    /**
     * {@hide}
     */
    public void deleteConnectionObservers() throws InternalStateException
    {
        this.deleteSDKObservers();
    }

    /**
     * Adds an {@link Observer} that gets called for network events like dom loaded, ad load success or ad load failed. The param JSON includes event, reagon and more
     * 
     * @param observer
     * {@hide}
     */
    public void addSDKObserver(final Observer observer) throws InternalStateException
    {
        // Observers receive a Bundle with eventName and eventPayload for loading and transition
        // events.
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.sdkEventDispatcher.addObserver(observer);
    }

    /**
     * Removes an observer previously added via addSDKObserver(Observer)
     * 
     * @param observer
     * {@hide}
     */
    public void deleteSDKObserver(final Observer observer) throws InternalStateException
    {
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.sdkEventDispatcher.deleteObserver(observer);
    }

    /**
     * {@hide}
     */
    public void deleteSDKObservers() throws InternalStateException
    {
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        this.sdkEventDispatcher.deleteObservers();
    }

    /**
     * Add this special targeting parameter to request ads.
     * {@hide}
     * 
     * @param key *must* match the regular expression /^[a-zA-Z][a-zA-Z0-9_-]{0,60}$/.
     * @param value *must* match the regular expression /^[a-zA-Z0-9_.,-]{1,255}$/.
     * @throws IllegalArgumentException in case of an invalid key/value pair
     */
    public void addProfileTargetingKey(final String key, final String value) throws InternalStateException, IllegalArgumentException
    {
        // Validates the pair, then enforces at most 100 distinct keys and 12000 characters of keys
        // plus values in total; keys are stored lower-cased, e.g. Age and 30 are stored under age
        // as Age:30, adding 5 characters. Re-adding an existing key replaces its entry while its
        // characters are added to the total again.
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        if (!key.matches("^[a-zA-Z][a-zA-Z0-9_-]{0,60}$"))
        {
            throw new IllegalArgumentException("Parameter key " + key + " does not match regex /^[a-zA-Z][a-zA-Z0-9_-]{0,60}$/");
        }
        if (!value.matches("^[a-zA-Z0-9_.,-]{1,255}$"))
        {
            throw new IllegalArgumentException("Parameter value " + value + " does not match regex /^[a-zA-Z0-9_.,-]{1,255}$/");
        }
        if (profileTargetingMap.size() < 100)
        {
            int addCharacters = key.length() + value.length();
            if ((profileTargetingCharacters + addCharacters) <= 12000)
            {
                profileTargetingCharacters += addCharacters;
                profileTargetingMap.put(key.toLowerCase(), key + ":" + value);
            } else
            {
                throw new IllegalArgumentException(String.format("Maximum of %d characters for profile targeting in one request reached", 12000));
            }
        } else
        {
            throw new IllegalArgumentException(String.format("Maximum of %d key-value pairs in one request reached", 100));
        }
    }

    /**
     * Remove specified profile targeting parameter
     * {@hide}
     * 
     * @param key
     * @return success state as bool
     */
    public boolean removeProfileTargetingKey(final String key) throws InternalStateException
    {
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        // Removal uses the lower-cased key, so any letter case matches.
        final String stringKey = key.toLowerCase();
        if (profileTargetingMap.containsKey(stringKey))
        {
            profileTargetingMap.remove(stringKey);
            // compute characters
            profileTargetingCharacters = 0;
            for (final String value : profileTargetingMap.values())
            {
                profileTargetingCharacters += (value.length() - 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Get the previously set profile targeting parameter as a map.
     * {@hide}
     */
    public Map<String, String> getProfileTargetingMap() throws InternalStateException
    {
        // Returns the map instance the next ad request reads, not a copy.
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        return profileTargetingMap;
    }

    private void setAdParameters(final AdDAO addao)
    {
        this.adWidth = addao.width;
        this.adHeight = addao.height;
        this.adJson = addao.json;
    }

    /**
     * Screen position relative to the visible window area, in dp, e.g. y 300 px with the visible
     * frame starting at 72 px and density 2.0 gives 114.
     */
    private int[] getLocationOnScreenDP()
    {
        int[] location = new int[2];
        getLocationOnScreen(location);
        Rect appRect = getViewportDimensionRP();
        location[0] = (int) ((location[0] - appRect.left) / density);
        location[1] = (int) ((location[1] - appRect.top) / density);
        return location;
    }

    /**
     * Get the width of the rendered ad. Defaults to 0 while the ad is still loading.
     * {@hide}
     */
    public int getAdWidth() throws InternalStateException
    {
        // Ad width from the served ad data; 0 until a request has delivered one.
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        return adWidth;
    }

    /**
     * Get the height of the rendered ad. Defaults to 0 while the ad is still loading.
     * {@hide}
     */
    public int getAdHeight() throws InternalStateException
    {
        if (this.faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        return adHeight;
    }

    /**
     * Create a JSON representation of the AditionView for diagnostic purpose.
     * {@hide}
     */
    public JSONObject toJSON()
    {
        // Collects fields, helper states, preferences and targeting pairs into one JSON object for
        // diagnostics; any failure is logged and whatever was collected so far is returned.
        JSONObject retObj = new JSONObject();
        try
        {
            retObj.put("adHeight", adHeight);
            retObj.put("adJson", adJson);
            retObj.put("adWidth", adWidth);
            retObj.put("contentunitID", contentUnitID);
            retObj.put("currentOrientation", currentOrientation);
            retObj.put("defaultHeight", defaultHeight);
            retObj.put("defaultWidth", defaultWidth);
            retObj.put("defaultX", defaultX);
            retObj.put("defaultY", defaultY);
            retObj.put("density", density);
            retObj.put("displayHeight", displayHeight);
            retObj.put("displayWidth", displayWidth);
            retObj.put("gotLayoutParams", gotLayoutParams);
            retObj.put("faulty", faulty);
            retObj.put("hasInjectedPositions", hasInjectedPositions);
            retObj.put("hostAppName", hostAppName);
            retObj.put("httpdPort", httpdPort);
            retObj.put("humanLanguage", humanLanguage);
            retObj.put("indexInParent", indexInParent);
            retObj.put("initLayoutHeight", initLayoutHeight);
            retObj.put("isDefaultPositionSet", isDefaultPositionSet);
            retObj.put("isTransitioning", isTransitioning);
            retObj.put("keyword", keyword);
            retObj.put("maxHeight", maxHeight);
            retObj.put("maxWidth", maxWidth);
            retObj.put("networkID", networkID);
            retObj.put("orientationLocked", orientationLocked);
            retObj.put("pageFinishedLoading", pageFinishedLoading);
            retObj.put("placementType", placementType);
            retObj.put("prevOrientation", prevOrientation);
            retObj.put("state", state);
            retObj.put("trackingGroupName", trackingGroupName);
            retObj.put("userAgent", userAgent);

            retObj.put("accelListener", accelListener == null ? "null" : String.valueOf(accelListener.registeredHeadingListeners) + " " +
                    String.valueOf(accelListener.registeredRotationListeners) + " " +
                    String.valueOf(accelListener.registeredShakeListeners) + " " +
                    String.valueOf(accelListener.registeredTiltListeners));
            retObj.put("adJson", adJson);
            retObj.put("backgroundOverlay", backgroundOverlay == null ? "null" : backgroundOverlay.getWidth() + "x" + backgroundOverlay.getHeight() + " " +
                                                                                 backgroundOverlay.getMeasuredWidth() + "x" + backgroundOverlay.getMeasuredHeight() + " " +
                                                                                 backgroundOverlay.getVisibility());
            retObj.put("closeRegion", closeRegion == null ? "null" : closeRegion.getWidth() + "x" + closeRegion.getHeight() + " " +
                                                                     closeRegion.getMeasuredWidth() + "x" + closeRegion.getMeasuredHeight() + " " +
                                                                     closeRegion.getVisibility());
            retObj.put("sdkEventDispatcher", sdkEventDispatcher == null ? "null" : sdkEventDispatcher.toString());
            retObj.put("currentRequestTask", currentRequestTask == null ? "null" : currentRequestTask.getStatus().toString());
            retObj.put("expandedRemoteUrlWebView", expandedRemoteUrlWebView == null ? "null" : expandedRemoteUrlWebView.getOriginalUrl());
            retObj.put("expandProperties", expandProperties == null ? "null" : expandProperties.toJSON());
            retObj.put("locListener", locListener == null ? "null" : locListener.toString());
            retObj.put("networkListener", networkListener == null ? "null" : networkListener.toString());
            retObj.put("orientationProperties", orientationProperties == null ? "null" : orientationProperties.toJSON());
            
            JSONObject sharedPrefs = new JSONObject();
            if (prefs != null)
            {
                // Each preference is copied separately, so one value JSONObject rejects does not
                // stop the rest.
                for (Map.Entry<String, ?> pref : prefs.getAll().entrySet())
                    try {
                        sharedPrefs.put(pref.getKey(), pref.getValue());
                    } catch (final Exception inner) {}
            }
            retObj.put("sharedPrefs", sharedPrefs);
            
            JSONObject profileTargetingMap = new JSONObject();
            for (Map.Entry<String, String> kv : this.profileTargetingMap.entrySet())
                try {
                    profileTargetingMap.put(kv.getKey(), kv.getValue());
                } catch (final Exception inner) {}
            retObj.put("profileTargetingMap", profileTargetingMap);
            retObj.put("resizeProperties", resizeProperties == null ? "null" : resizeProperties.toJSON());
            retObj.put("server", server == null ? "null" : server.toString());
            retObj.put("webChromeClient", webChromeClient == null ? "null" : webChromeClient.getClass().toString());
            retObj.put("webView", webView == null ? "null" : webView.getClass().toString());
            retObj.put("webViewClient", webViewClient == null ? "null" : webViewClient.getClass().toString());
        } catch (final Exception e) {
            android.util.Log.e("AdSDK", "Error while reporting error", e);
        }
        
        return retObj;
    }

    /**
     * Converts the screen size to dp and refreshes the maximum size from the visible window area.
     */
    private void updateScreenSize(Context context)
    {
        Point size = getScreenSize(context);
        displayWidth = (int)(size.x / density);
        displayHeight = (int)(size.y / density);
        sanitizeMaxDimensions();
    }
    
    /**
     * API 17 and later give the real size including system decorations, API 13 to 16 the size from
     * getSize, older versions the deprecated width and height.
     */
    private Point getScreenSize(final Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                display.getRealSize(size);
            }
            else
            {
                display.getSize(size);
            }
        }
        else
        {
            size.set(display.getWidth(), display.getHeight());
        }
        return size;
    }

    /**
     * Maximum size is the visible window area in dp, e.g. a frame from 0 to 1080 wide and 72 to
     * 2280 high at density 3.0 gives 360 by 736.
     */
    private void sanitizeMaxDimensions()
    {
        Rect appRP = this.getViewportDimensionRP();
        this.maxWidth = (int) ((appRP.right - appRP.left) / this.density);
        this.maxHeight = (int) ((appRP.bottom - appRP.top) / this.density);
    }

    /**
     * Uses the diagnostic JSON.
     */
    @Override
    public String toString()
    {
        return this.toJSON().toString();
    }

    /**
     * Its string form is the number of registered observers, as shown by toJSON.
     */
    private abstract class PrintableObservable extends Observable
    {
        @Override
        public String toString()
        {
            return Integer.toString(this.countObservers());
        }
    }

    /**
     * Forwards script events from the handler to host observers.
     */
    private class JSEventProxy extends PrintableObservable
    {
        public void passthroughData(Bundle data)
        {
            String eventName = data.getString("eventName");
            String eventPayload = data.getString("eventPayload");
            
            Log.d("[adview] fire JSEvent: " + "Name: \"" + (eventName == null ? "NULL" : eventName) + "\" Payload: \"" + (eventPayload == null ? "NULL" : eventPayload) + "\"");
                
            // Observable only notifies observers after setChanged, so every forwarded event has to
            // set it first.
            setChanged();
            notifyObservers(data);
        }
    }

    /**
     * Wraps an event name and payload in a Bundle and notifies SDK observers; calls from the
     * background task arrive through AdRequestTask.fireEvent on the view's thread.
     */
    private class SDKEventDispatcher extends PrintableObservable
    {
        public void fireEvent(String eventName, String eventPayload)
        {
            Log.d("[adview] fire SDKEvent: " + "Name: \"" + (eventName == null ? "NULL" : eventName) + "\" Payload: \"" + (eventPayload == null ? "NULL" : eventPayload) + "\"");

            Bundle bundle = new Bundle();
            bundle.putString("eventName", eventName);
            bundle.putString("eventPayload", eventPayload);
            setChanged();
            notifyObservers(bundle);
        }
    }

    /**
     * Sets custom AdServer URL which is used to serve ads
     * {@hide}
     */
    public void setCustomAdserverURL(String url) {
        if(faulty) {
            throw new InternalStateException("AditionView not functional, method not available");
        }

        // Has to be set before execute to take effect on the request.
        customAdserverURL = url;

    }

    public String getCustomAdserverURL(){
        if(faulty) {
            throw new InternalStateException("AditionView not functional, method not available");
        }

        return customAdserverURL;
    }
    
    public void setRequiresUserInteraction(boolean requiresUserInteraction)
    {
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        // When true, script expand, resize, open and orientation requests wait until the user has
        // touched the WebView.
        this.requiresUserInteraction = requiresUserInteraction;
    }
    
    public boolean getRequiresUserInteraction()
    {
        if (faulty)
        {
            throw new InternalStateException("AditionView not functional, method not available");
        }
        return this.requiresUserInteraction;
    }

    /**
     * Fetches the ad off the UI thread, fills its HTML template and caches the result;
     * onPostExecute then loads it into the WebView.
     */
    private class AdRequestTask extends AsyncTask<Void, Void, AdDAO>
    {
        @Override
        protected AdDAO doInBackground(Void... params)
        {
            AdDAO addao = new AdDAO();
            try
            {
                String ua = userAgent;
                // Waits for the reachability probe: 80 ms first, then up to 22 checks of 20 ms
                // each, about 520 ms in total.
                if (!reachabilityTested)
                {
                    Log.d("[adview] checking localhost reachability");
                    Thread.sleep(80); // give check a chance
                    int abort = 0;
                    while (!reachabilityTested && ++abort < 23)
                    {
                        Log.d("[adview] waiting for reachability check " + abort + "/20");
                        Thread.sleep(20);
                    }
                }
                // impossible to test
                if (!reachabilityTested)
                {
                    // An unfinished probe or unreachable localhost ends the request with an empty
                    // AdDAO and a request_error event.
                    fireEvent(LOADING_STATE_REQUEST_ERROR, "Rechabality couldn't be tested, aborting.");
                    return addao;
                }
                // Not reachable
                if (!localhostReachable)
                {
                    fireEvent(LOADING_STATE_REQUEST_ERROR, "Can't reach local httpd, aborting.");
                    return addao;
                }
                // some clients might want to use their own AdServer URL
                if (!customAdserverURL.equals(""))
                {
                    // Ad requests and file downloads are serialised across instances through the
                    // shared lock.
                    synchronized (Constants.HTTP_LOCK)
                    {
                        addao = HTTPConnection.getInstance().adRequest(getContext(), customAdserverURL, ua);
                    }
                } else
                {
                    synchronized (Constants.HTTP_LOCK)
                    {
                        AdRequestDAO reqdao = new AdRequestDAO(networkID, contentUnitID);
                        reqdao.keyword = keyword;
                        reqdao.profileFilter = profileTargetingMap;
                        reqdao.userAgentString = ua;
                        reqdao.externalUid = dmp_externalUid;
                        reqdao.stableUid =   dmp_stableUid;
                        reqdao.optOut = dmp_optOut;
                        addao = CacheManager.getInstance(getContext()).getSyncAd(reqdao);
                        CacheManager cacheManager = CacheManager.getInstance(getContext());
                        try
                        {
                            // Ad files are downloaded to the cache; a failure marks the AdDAO as
                            // an error so no template is built.
                            cacheManager.getSync(addao.files);
                        } catch (Exception e)
                        {
                            Log.e(e);
                            addao.error = true;
                            fireEvent(LOADING_STATE_REQUEST_ERROR, "Failed to download ad files: " + e.toString());
                        }
                    }
                }

                // if there has been an error don't do anything
                if (addao.error)
                {
                    return addao;
                }

                String tmpResult = "";
                // asset-list
                String assetsList = "[";
                // The no-banner template is used for empty ads, otherwise the template named after
                // the ad type.
                if (addao.empty || !localhostReachable)
                {
                    tmpResult = FileUtil.getBase64Asset("Nobannerhtml");
                } else
                {
                    tmpResult = FileUtil.getBase64Asset(addao.adType + "html");
                }
                // When enabled, the template is read from raw resources by ad type instead of the
                // bundled asset.
                if (Constants.USE_RESOURCE_ASSETS)
                {
                    tmpResult = FileUtil.readFileFromRawResources(addao.adType, getContext());
                }
                String iFrameBody = "";

                // Special file names fill head script, head CSS and close-image slots, a body file
                // is fetched as the iframe body, and every other file fills its local URL and
                // click URL slots and is added to the asset list.
                for (FileDAO file : addao.files)
                {
                    if (file.name.equals("!Head-JS!"))
                    {
                        tmpResult = tmpResult.replace("<!--|Link[!Head-JS!]|-->", file.url);
                    }
                    else
                    if (file.name.equals("!Close!")) {
                        tmpResult = tmpResult.replace("{#|Asset[!Close!]LocalURL|#}", file.url);
                    }
                    else
                    if (file.name.equals("!Head-CSS!"))
                    {
                        tmpResult = tmpResult.replace("<!--|Link[!Head-CSS!]|-->", file.url);
                    }
                    else
                    if (file.name.equals("!Body-HTML!"))
                    {
                        InputStream is = null;
                        try
                        {
                            is = HTTPConnection.getInstance().getRequest(getContext(), Uri.parse(file.url)).getContent();
                            iFrameBody = HTTPConnection.inputStreamToString(is);
                        } catch (final Exception e)
                        {
                            fireEvent(LOADING_STATE_REQUEST_ERROR, e.toString());
                            Log.e(e);
                        }
                        finally
                        {
                            if (is != null)
                            {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    Log.e(e);
                                }
                            }
                        }
                    }
                    else
                    {
                        // regular asset
                        tmpResult = tmpResult.replace(String.format("{#|Asset[%s]LocalURL|#}", file.name), file.url);
                        String finalURL;
                        // A file without its own click URL uses the ad's click URL for its
                        // template slot, while the asset list always carries the file's own value.
                        if (file.options.clickUrl.equals(""))
                        {
                            finalURL = addao.clickUrl;
                        }
                        else
                        {
                            finalURL = file.options.clickUrl;
                        }
                        tmpResult = tmpResult.replace(String.format("{#|Asset[%s]ClickURL|#}", file.name), finalURL);
                        assetsList += String.format("{ aliasName: '%s', localURL: '%s', clickURL: '%s' },", file.name, file.url, file.options.clickUrl); 
                    }
                }
                // if some error occured returning is further processing may not happen
                if (addao.error)
                {
                    return addao;
                }
                // Fills the remaining slots from the ad options, closes the asset list by dropping
                // the trailing comma and adding ], then removes text matching the two placeholder
                // patterns, from an opening marker to the last closing marker on the same line.
                tmpResult = tmpResult.replace("<!--|File[!Body-HTML!]|-->", ((iFrameBody.equals("")) ? addao.options.body : iFrameBody))
                    .replace("{#|Asset-List|#}", (assetsList.endsWith(",") ? assetsList.substring(0, assetsList.length() - 1) : assetsList) + "]")
                    .replace("{#|DefaultW|#}", String.valueOf(addao.width))
                    .replace("{#|DefaultH|#}", String.valueOf(addao.height))
                    .replace("{#|Background-Color|#}", addao.options.backgroundColor)
                    .replace("{#|Foreground-Color|#}", addao.options.foregroundColor)
                    .replace("{#|Animation-Time|#}", String.valueOf(addao.options.animationTime))
                    .replace("{#|Delay-Time|#}", String.valueOf(addao.options.delayTime))
                    .replace("{#|Uses-Custom-Close|#}", String.valueOf(addao.options.usesCustomClose))
                    .replace("{#|CloseImageW|#}", String.valueOf(addao.options.closeImageSizeWidth))
                    .replace("{#|CloseImageH|#}", String.valueOf(addao.options.closeImageSizeHeight))
                    .replace("{#|Close-Image-Place|#}", String.valueOf(addao.options.closeImagePlace))
                    .replace("{#|Closes-After|#}", addao.options.closesAfter)
                    .replace("{#|Expands-After|#}", addao.options.expandsAfter)
                    .replace("{#|Collapses-After|#}", addao.options.collapsesAfter)
                    .replace("{#|ExpandedW|#}", String.valueOf(addao.options.expandsToWidth))
                    .replace("{#|ExpandedH|#}", String.valueOf(addao.options.expandsToHeight))
                    .replace("{#|Corner-Radius|#}", String.valueOf(addao.options.cornerRadius))
                    .replace("{#|Border-Width|#}", String.valueOf(addao.options.borderWidth))
                    .replace("{#|Button-Text|#}", addao.options.buttonText)
                    .replace("{#|Button-Color|#}", addao.options.buttonColor)
                    .replace("{#|Button-Text-Color|#}", addao.options.buttonTextColor)
                    .replaceAll("\\{\\#\\|.*\\|\\#\\}", "")
                    .replaceAll("<!--\\|.*\\|-->", "");

                // Cache key from network, campaign, banner and content unit ids, e.g. 1, 2, 3 and
                // 4 give 1_2_3_4; onPostExecute builds the same key to load the template.
                String cacheKey = String.format("%s_%s_%s_%s", addao.networkId, addao.campaignId, addao.bannerId, addao.contentunitId);
                CacheManager.getInstance(getContext()).cacheAdTemplate(tmpResult, cacheKey);
            } catch (final Exception e)
            {
                Log.e(e);
            }
            return addao;
        }

        @Override
        protected void onPostExecute(final AdDAO addao)
        {
            try
            {
                // abort here if nothing to do
                if (addao == null || addao.empty || addao.error || !localhostReachable)
                {
                    sdkEventDispatcher.fireEvent(LOADING_STATE_NO_BANNER, "");
                    return;
                }
                sdkEventDispatcher.fireEvent(LOADING_STATE_BANNER_RECEIVED, "");
                
                Log.d(String.format("[adview] Serving Ad: Network %s, Campaign %s, Contentunit %s, Creative %s", addao.networkId, addao.campaignId, addao.contentunitId, addao.bannerId));

                // A mismatch between the ad's placement type and this view's is only logged; the
                // ad is still shown.
                if ((!addao.placementType.equals("")) && (!placementType.equals(addao.placementType)))
                    Log.e(String.format("[adview] ERROR: Placement type of ad (%s) doesn't match AditionView setting (%s)", addao.placementType, placementType));

                String cacheKey = String.format("%s_%s_%s_%s", addao.networkId, addao.campaignId, addao.bannerId, addao.contentunitId);
                
                setVisibility(View.VISIBLE);
                
                // Hardware acceleration is enabled when either the ad or the host configuration
                // asks for it.
                boolean hwAccel = addao.webviewConfig.hardwareAccelerated;
                if (webviewConfig != null && webviewConfig.hardwareAccelerated)
                    hwAccel = true;
    
                if (hwAccel)
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    
                // Loads the cached template from the storage address plus the key; onPageFinished
                // then moves the creative into default state.
                webView.loadUrl(String.format(CacheManager.getInstance(getContext()).getAddressForStorage() + "%s", cacheKey));
                setAdParameters(addao);
            } catch (Exception e) {
                sdkEventDispatcher.fireEvent(LOADING_STATE_NO_BANNER, "");
                Log.e(e);
            }
        }

        /**
         * Posts to the view's thread, so observers are notified there rather than on the
         * background thread.
         */
        private void fireEvent(final String eventName, final String eventPayload)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    sdkEventDispatcher.fireEvent(eventName, eventPayload);
                }
            });
        }
    }

    public void setWebviewConfig(WebviewConfig config)
    {
        // The configuration is only read after the request, so it has to be set before execute.
        if (executionStarted) throw new InternalStateException("AditionView already executed, method not available");
        this.webviewConfig = config;
    }
}
