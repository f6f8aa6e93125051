// Stand-in for the Google Analytics v3 SDK's com.google.analytics.tracking.android.GAServiceManager (never on a Maven registry).
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager sInstance = new GAServiceManager();
    private int mDispatchPeriod = 1800;

    public static GAServiceManager getInstance() { return sInstance; }

    public void setLocalDispatchPeriod(int seconds) { mDispatchPeriod = seconds; }

    public int getLocalDispatchPeriod() { return mDispatchPeriod; }
}
