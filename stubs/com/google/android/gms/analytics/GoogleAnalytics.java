// Stand-in for Google Analytics v4 for Android (play-services-analytics-impl, not served by any
// registry). The hits would go to Google's server, which is not here: each Tracker keeps the hits it is
// sent, and the instance keeps the hits of all its trackers in the order they came, readable by a test. While the
// app is opted out (setAppOptOut(true)) trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    boolean appOptOut = false;

    final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<>());

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        this.localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
