// Stand-in for the Google Analytics v3 SDK's com.google.analytics.tracking.android.MapBuilder (never on a Maven registry): builds the parameters of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<>();

    public static MapBuilder createAppView() { return new MapBuilder().set(Fields.HIT_TYPE, "appview"); }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set(Fields.HIT_TYPE, "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder().set(Fields.HIT_TYPE, "exception").set("&exd", description)
                .set("&exf", Boolean.TRUE.equals(fatal) ? "1" : "0");
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder().set(Fields.HIT_TYPE, "timing").set("&utc", category)
                .set("&utt", intervalInMilliseconds == null ? null : intervalInMilliseconds.toString()).set("&utv", name).set("&utl", label);
    }

    /**
     * A null value is skipped here, so the key stays absent; the Google Analytics v3 MapBuilder
     * stores the key with a null value.
     */
    public MapBuilder set(String key, String value) {
        if (value != null) mMap.put(key, value);
        return this;
    }

    public Map<String, String> build() { return new HashMap<>(mMap); }
}
