// Stand-in for the Google Analytics v3 SDK's com.google.analytics.tracking.android.GoogleAnalytics (never on a Maven registry): one tracker per id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Map<String, Tracker> mTrackers = new HashMap<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker t = mTrackers.get(trackingId);
        if (t == null) mTrackers.put(trackingId, t = new Tracker(trackingId));
        return t;
    }
}
