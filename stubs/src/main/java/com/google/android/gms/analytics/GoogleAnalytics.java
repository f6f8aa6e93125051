// Stand-in for play-services-analytics' com.google.android.gms.analytics.GoogleAnalytics (its classes are not served): a tracker per id, kept in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private int mDispatchPeriod = 1800;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public void setLocalDispatchPeriod(int seconds) { mDispatchPeriod = seconds; }

    public int getLocalDispatchPeriod() { return mDispatchPeriod; }

    public Tracker newTracker(String trackingId) { return new Tracker(trackingId); }
}
