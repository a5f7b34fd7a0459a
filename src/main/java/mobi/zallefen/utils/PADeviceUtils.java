package mobi.zallefen.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device helpers of the ZalleFen SDK
 */
public class PADeviceUtils {

    /**
     * Returns the Google advertising id of the device, or null when it is not available or the user
     * limited ad tracking. Blocks, so it must not be called on the main thread.
     */
    public static String getAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null || info.isLimitAdTrackingEnabled()) {
                return null;
            }
            return info.getId();
        } catch (Exception e) {
            PALogger.log("Could not get the advertising id: " + e.getLocalizedMessage());
            return null;
        }
    }
}
