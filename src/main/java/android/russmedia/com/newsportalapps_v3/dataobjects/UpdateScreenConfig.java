/*
 * Compares version numbers supplied by the API with the installed app's versionCode to decide
 * whether an update exists and whether it is mandatory. Both checks reload the app version from
 * PackageManager before comparing. For example, with api_currentVersion 42, api_lastSupported 41
 * and an app at 40, both checks return true; with the app at 41 only updateAvailable does.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UpdateScreenConfig {

    private int         api_currentVersion;
    private int         api_lastSupported;

    private int         app_currentVersion;

    public UpdateScreenConfig(int api_currentVersion, int api_lastSupported) {
        this.api_currentVersion         = api_currentVersion;
        this.api_lastSupported          = api_lastSupported;
    }

    public boolean updateAvailable(Context context) {
        getAppVersion(context);
        return ( ( this.api_currentVersion > this.app_currentVersion ) );
    }

    public boolean isForcedUpdate(Context context) {
        getAppVersion(context);
        return ( ( this.api_lastSupported > this.app_currentVersion ) );
    }

    private void getAppVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo( context.getPackageName(), 0);
            this.app_currentVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the app version becomes 0, so any positive API version
            // makes both checks return true.
            this.app_currentVersion = 0;
        }
    }

}
