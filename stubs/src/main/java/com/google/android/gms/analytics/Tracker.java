// Stand-in for play-services-analytics' com.google.android.gms.analytics.Tracker (its classes are not served): keeps the hits sent, in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mSent = new ArrayList<>();

    Tracker(String trackingId) { mTrackingId = trackingId; }

    public String getTrackingId() { return mTrackingId; }

    public void send(Map<String, String> params) { synchronized (mSent) { mSent.add(new HashMap<>(params)); } }

    public List<Map<String, String>> getSentHits() { synchronized (mSent) { return new ArrayList<>(mSent); } }
}
