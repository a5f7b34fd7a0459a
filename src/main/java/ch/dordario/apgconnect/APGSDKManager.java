/*
 * Process-wide SDK entry point, created once by setup with an API token and the Application.
 * Construction settles the app instance ID, starts a dedicated HandlerThread, registers the
 * session, location and keyword managers and starts them on that thread. An
 * ActivityLifecycleTracker reports foreground and background changes, which become resume and
 * pause on every manager, again posted to the SDK thread. Static helpers expose the session ID,
 * queue events, fetch the advertising ID off the main thread and push keywords, session ID, token
 * and ad ID into a WebView callback.
 */
package ch.dordario.apgconnect;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import ch.dordario.apgconnect.ad.AdManager;
import ch.dordario.apgconnect.ad.KeywordsSyncService;
import ch.dordario.apgconnect.events.EventType;
import ch.dordario.apgconnect.location.LocationTracker;
import ch.dordario.apgconnect.networking.AppInfo;
import ch.dordario.apgconnect.networking.DeviceInfo;
import ch.dordario.apgconnect.networking.EventPayload;
import ch.dordario.apgconnect.util.AppLog;
import ch.dordario.apgconnect.util.AppLog.LogCategory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class APGSDKManager {

    /**
     * Filled only by registerManager inside the constructor; afterwards runOnManagers reads it on
     * the SDK thread in registration order.
     */
    private final List<SdkManager> mManagers = new ArrayList<>();
    private static APGSDKManager instance;
    private Application mApplication;
    private SessionManager mSessionManager;
    private final Looper mLooper;
    private static String sAPIToken;

    private static final String APG_FIRST_INSTALLATION_FILENAME = "/apgFirstInstallation";

    private APGSDKManager(Application app, String token) {
        mApplication = app;
        if(AppInfo.getAppInstanceId(app).isEmpty()) {
            //Initialize stuff like a new install the first time the app is launched
            setupAppInstanceID(app);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //If there is already an appInstanceID, we need to check if it was preserved from a backup
            if(!getBackupFile(app).exists()) //The backup file does not exist, we need to set up the appInstanceID again
                setupAppInstanceID(app);
        }
        // Stored after the ID work, so getAPIToken stays null until the first successful setup.
        sAPIToken = token;
        Context context = app.getApplicationContext();
        // All manager lifecycle calls are posted to this thread's looper, which keeps them off the
        // caller's thread and processes them one at a time in posting order.
        HandlerThread thread = new HandlerThread("APGconnect Thread");
        thread.start();
        mLooper = thread.getLooper();
        mSessionManager = new SessionManager(context, mLooper);
        registerManager(mSessionManager);
        AppLog.debug(LogCategory.SYSTEM, "Initialize");
        registerManager(new LocationTracker(context, mLooper));
        registerManager(new KeywordsSyncService(context, mLooper));

        // Posted rather than run inline, so starts happen on the SDK thread; the isStarted check
        // skips any manager already started.
        runOnManagers(new ManagerAction() {
            @Override
            public void execute(SdkManager manager) {
                if (!manager.isStarted()) {
                    manager.start();
                }
            }
        });

        ActivityLifecycleTracker listener = new ActivityLifecycleTracker(this);
        mApplication.registerActivityLifecycleCallbacks(listener);

        // Resume is posted only if the tracker already reports foreground; otherwise managers wait
        // for the tracker's first onEnterForeground.
        if (listener.isInForeground()) {
            runOnManagers(new ManagerAction() {
                @Override
                public void execute(SdkManager manager) {
                    manager.resume();
                }
            });
        }

    }

    /**
     * Marker path inside getNoBackupFilesDir; the constructor calls this only on API 21 and later,
     * where that directory exists.
     */
    private File getBackupFile(Context context) {
        String noBackupFilesDirPath = context.getNoBackupFilesDir().getPath();
        String backupFilePath = noBackupFilesDirPath + APG_FIRST_INSTALLATION_FILENAME;
        return new File(backupFilePath);
    }

    private void setupAppInstanceID(Context context) {
        // A random UUID goes into preferences, and on API 21 and later an empty marker file is
        // created with it, so later launches can tell whether the stored ID was made on this
        // install.
        String appInstanceID = UUID.randomUUID().toString();
        AppInfo.getSharedPreferencesForAppInstanceID(context)
                .edit().putString("APG_APP_INSTANCE_ID", appInstanceID)
                .apply();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return; //The no-backup directory is not available before API 21
        File file = getBackupFile(context);
        try {
            // createNewFile leaves an existing file in place; a failure is only logged, and the
            // missing marker makes the next launch generate a new ID.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("APG Backup File", "Unable to create file in no-backup directory", e);

        }
    }

    public static String getAPIToken() {
        return sAPIToken;
    }

    private static APGSDKManager getInstance() {
        // invalidSetupException always throws, so the return below is reached only with a set-up
        // instance.
        if (instance == null) {
            invalidSetupException();
        }
        return instance;
    }

    public static String getSessionID() {
        return getInstance().mSessionManager.getSessionId();
    }

    public static void getAdvertisingIdentifier(final Context context, final IAdvertisingIdentifierCallback callback) {
        // Without a token no background lookup runs; the callback receives the constant identifier
        // below at once, on the calling thread.
        if (sAPIToken == null) {
            AppLog.debug(LogCategory.SYSTEM, "Warning: Token not initialized while already calling getAdvertisingIdentifier wont return a usable result.");
            callback.onAdvertisingIdentifierReceived("00000000-0000-0000-0000-000000000000");
        } else {
            // The lookup runs in doInBackground and onPostExecute delivers it on the main thread,
            // so the callback never runs on the worker thread.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    return fetchAdId();
                }

                @Override
                protected void onPostExecute(String adId) {
                    deliver(adId);
                }

                protected String fetchAdId() {
                    return new DeviceInfo(context).getAdId();
                }

                protected void deliver(String adId) {
                    callback.onAdvertisingIdentifierReceived(adId);
                }
            }.execute();
        }
    }


    public static void notifyPermissionChange() {
        getInstance().onPermissionChanged();
    }

    public synchronized static void setup(final String token, final Application application) {
        // Check if the token is not null or empty, throwing an error if its not set properly.
        if(token == null || token.isEmpty()) {
            // Throws even if an instance already exists, so an empty token is rejected on every
            // call.
            invalidSetupException();
        }
        // If there is no instance yet
        if (instance == null) {
            // Only the first valid call builds the instance; later calls, even with another token
            // or Application, change nothing.
            instance = new APGSDKManager(application, token);
        }
    }

    public static void sendEvent(EventType type, EventPayload payload) {
        getInstance().mSessionManager.enqueueEvent(type, payload);
    }

    /**
     * Called by ActivityLifecycleTracker; both transitions are queued on the SDK thread rather
     * than run by the caller.
     */
    void onEnterBackground() {
        AppLog.debug(LogCategory.SYSTEM, "Enter Background");
        runOnManagers(new ManagerAction() {
            @Override
            public void execute(SdkManager manager) {
                manager.pause();
            }
        });
    }

    void onEnterForeground() {
        AppLog.debug(LogCategory.SYSTEM, "Enter Foreground");
        runOnManagers(new ManagerAction() {
            @Override
            public void execute(SdkManager manager) {
                manager.resume();
            }
        });
    }

    private static void invalidSetupException() {
        AppLog.error(LogCategory.SYSTEM, "You need to setup the APGSDKManager first!");
        throw new RuntimeException("You need to setup the APGSDKManager first!");
    }

    private void onPermissionChanged() {
        runOnManagers(new ManagerAction() {
            @Override
            public void execute(SdkManager manager) {
                manager.onPermissionChanged();
            }
        });
    }

    private List<SdkManager> getManagers() {
        return mManagers;
    }

    private void runOnManagers(final ManagerAction action) {
        // A new Handler on the SDK looper per call; the whole loop runs as one posted task, so
        // each action reaches the managers in registration order.
        new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
                for (SdkManager manager : getManagers()) {
                    action.execute(manager);
                }
            }
        });
    }

    private void registerManager(SdkManager manager) {
        AppLog.debug(LogCategory.SYSTEM, "register: " + manager.getClass().getSimpleName());
        getManagers().add(manager);
    }

    public static void updateWebview(WebView webView) {
        // getInstance throws if the SDK has not been set up.
        getInstance()._updateWebview(webView);
    }

    private void _updateWebview(final WebView webView) {
        final HashMap<String, Object> params = new HashMap<>();
        // Keywords, session ID and token are collected now; ad_id is added only when the
        // asynchronous lookup completes.
        params.put("apg_keywords", new AdManager(mApplication).getKeywords());
        params.put("session_id", getSessionID());
        params.put("token", getAPIToken());
        getAdvertisingIdentifier(mApplication, new IAdvertisingIdentifierCallback() {
            @Override
            public void onAdvertisingIdentifierReceived(String aaid) {
                params.put("ad_id", aaid);
                // Example: params with keys apg_keywords, session_id, token and ad_id become one
                // JSON object passed as the single argument to window.__APGconnect__callback.
                String js = "window.__APGconnect__callback(" + new JSONObject(params).toString() + ");";
                AppLog.debug(LogCategory.UI, "calling: " + js);
                // evaluateJavascript exists from API 19 and hands back the script's return value
                // for logging; older versions run the same script through a javascript: URL with
                // no result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logResult(s);
                        }

                        public void logResult(String result) {
                            AppLog.debug(LogCategory.UI, "RETURNED " + result);
                        }
                    });
                }
                else {
                    webView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    interface ManagerAction {
        void execute(SdkManager manager);
    }

    public interface IAdvertisingIdentifierCallback {
        void onAdvertisingIdentifierReceived(String aaid);
    }
}
