// Stand-in for the Google Analytics v3 SDK's com.google.analytics.tracking.android.Tracker (never on a Maven registry):
// keeps its parameters and the hits sent, in memory; nothing leaves the device.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mSent = new ArrayList<>();

    Tracker(String trackingId) { mTrackingId = trackingId; }

    public String getTrackingId() { return mTrackingId; }

    public void set(String key, String value) { mParams.put(key, value); }

    public String get(String key) { return mParams.get(key); }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        synchronized (mSent) { mSent.add(hit); }
    }

    public List<Map<String, String>> getSentHits() { synchronized (mSent) { return new ArrayList<>(mSent); } }
}
