package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class CheckNetwork {

    /**
     * Checks if the device is connected to the Internet.
     *
     * @param context for checking the Internet connection
     * @return true, if connected, else false.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // Show Network speed
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);

        int linkSpeed = wifiManager.getConnectionInfo().getLinkSpeed();

        Log.e("launchWatch", "Networkspeed is" + String.format("%d Mbps", linkSpeed));

        // A network that is still connecting counts as unavailable.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
