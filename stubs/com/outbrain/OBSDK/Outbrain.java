// Stand-in for the Outbrain SDK (not served by any registry). Recommendations come from Outbrain's
// server, which is not here: register keeps the partner key and the test mode, and fetchRecommendations
// tells the listener it failed. Viewability reports go to that server too, so registerOBTextView keeps
// nothing.
package com.outbrain.OBSDK;

import android.content.Context;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Viewability.OBTextView;

public class Outbrain {

    private static Context applicationContext;

    private static String partnerKey;

    private static boolean testMode = false;

    public static void register(Context context, String partnerKey) throws OutbrainException {
        Outbrain.applicationContext = context;
        Outbrain.partnerKey = partnerKey;
    }

    public static void setTestMode(boolean testMode) {
        Outbrain.testMode = testMode;
    }

    public static void fetchRecommendations(OBRequest request, RecommendationsListener listener) {
        listener.onOutbrainRecommendationsFailure(new Exception("No Outbrain server to fetch recommendations from"));
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation.getUrl();
    }

    public static String getOutbrainAboutURL() {
        return "https://www.outbrain.com/what-is/";
    }

    public static void registerOBTextView(OBTextView textView, OBRequest request) {
    }
}
