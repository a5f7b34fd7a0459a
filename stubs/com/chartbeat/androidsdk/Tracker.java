// Stand-in for the Chartbeat Android SDK (not served by any registry). The views would go to Chartbeat's
// server, which is not here: the tracker keeps its account and domain and the views it is told of
// (view id and title), readable by a test.
package com.chartbeat.androidsdk;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private static String accountId;

    private static String domain;

    private static final List<Pair<String, String>> trackedViews = new ArrayList<>();

    public static void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
    }

    public static void trackView(Context context, String viewId, String title) {
        trackedViews.add(new Pair<>(viewId, title));
    }

    public static List<Pair<String, String>> getTrackedViews() {
        return trackedViews;
    }
}
