/*
 * Receives ad lifecycle callbacks from the AppNexus SDK and ignores all of them except the click
 * callback that carries a string, which is handed to a RedirectTask bound to the activity given at
 * construction.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.RedirectTask;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;

public class AppnexusAdListener implements AdListener {

    RMActivity activity;

    public AppnexusAdListener(RMActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(AdView adView) {

    }

    @Override
    public void onAdRequestFailed(AdView adView, ResultCode resultCode) {

    }

    @Override
    public void onAdLoaded(NativeAdResponse nativeAdResponse) {

    }

    @Override
    public void onAdClicked(AdView adView) {

    }

    @Override
    public void onAdClicked(AdView adView, String s) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel with other
        // AsyncTasks instead of queuing it behind them on the default serial executor; the clicked
        // string is the task's only parameter.
        new RedirectTask(this.activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
    }

    @Override
    public void onAdExpanded(AdView adView) {

    }

    @Override
    public void onAdCollapsed(AdView adView) {

    }
}
