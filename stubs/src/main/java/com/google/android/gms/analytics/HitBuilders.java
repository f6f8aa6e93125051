// Stand-in for play-services-analytics' com.google.android.gms.analytics.HitBuilders (its classes are not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Only custom dimensions are settable, unlike the SDK's fuller ScreenViewBuilder.
 */
public class HitBuilders {
    public static class ScreenViewBuilder {
        private final Map<String, String> mMap = new HashMap<>();

        public ScreenViewBuilder() { mMap.put("&t", "screenview"); }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            mMap.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() { return new HashMap<>(mMap); }
    }
}
