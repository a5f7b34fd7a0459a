package mobi.zallefen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * General helpers of the ZalleFen SDK: the app manifest's meta-data, the app's name and resources,
 * and the push provider the app is built with
 */
public class PAGeneralUtils {

    private static final String SDK_KEY_META_DATA = "ZalleFen_SdkKey";

    private static final int PUSH_PROVIDER_NONE = 0;
    private static final int PUSH_PROVIDER_PUSHWOOSH = 1;
    private static final int PUSH_PROVIDER_ONESIGNAL = 2;
    private static final int PUSH_PROVIDER_PARSE = 3;

    /**
     * Returns the SDK key of the app, from the meta-data "ZalleFen_SdkKey" of the app manifest
     */
    public static String getSdkKey(Context context) {
        return getStringFromMetaDataByKey(SDK_KEY_META_DATA, context);
    }

    /**
     * Returns a string meta-data value of the app manifest, or null
     */
    public static String getStringFromMetaDataByKey(String key, Context context) {
        Bundle metaData = getMetaData(context);
        return metaData != null ? metaData.getString(key) : null;
    }

    /**
     * Returns a resource meta-data value (android:resource) of the app manifest, or 0
     */
    public static int getResourceFromMetaDataByKey(String key, Context context) {
        Bundle metaData = getMetaData(context);
        return metaData != null ? metaData.getInt(key, 0) : 0;
    }

    /**
     * Returns the label of the app
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * Returns the id of an app drawable by its name, or 0
     */
    public static int getDrawableByName(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Returns the push provider whose SDK the app is built with: 1 Pushwoosh, 2 OneSignal, 3 Parse, 0 none
     */
    public static int getCurrentPushProvider() {
        if (isClassAvailable("com.pushwoosh.Pushwoosh")) {
            return PUSH_PROVIDER_PUSHWOOSH;
        }
        if (isClassAvailable("com.onesignal.OneSignal")) {
            return PUSH_PROVIDER_ONESIGNAL;
        }
        if (isClassAvailable("com.parse.Parse")) {
            return PUSH_PROVIDER_PARSE;
        }
        return PUSH_PROVIDER_NONE;
    }

    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            PALogger.logError("Could not read the meta-data of the app manifest: " + e.getLocalizedMessage());
            return null;
        }
    }
}
