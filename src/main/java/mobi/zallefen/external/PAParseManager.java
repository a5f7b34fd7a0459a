package mobi.zallefen.external;

import android.content.Intent;

import com.parse.ParseAnalytics;

import mobi.zallefen.utils.PALogger;

public class PAParseManager {

    /*
     * Use this method to track opened pushes and present them in Parse panel.
     */
    public static void reportPushOpened(Intent intent){
        try{
            // Any exception from Parse is logged without its message and not rethrown, so tracking
            // never fails the caller.
            ParseAnalytics.trackAppOpenedInBackground(intent); // track zallefen notification opened
        }catch (Exception e){
            PALogger.logError("Failed tracking push opened, via Parse SDK");
        }
    }
}
