package com.solroren.sw.corelib.utils;

import android.graphics.Color;

/**
 * Helper class providing methods for generating colors from strings.
 */
public class ColorUtils {
    /**
     * Generate color from string. Same string always leads to same color.
     * @param string source string
     * @return int with a generated colour
     */
    public static int stringToColor(String string) {
        // Defaults to 0.72 for both saturation and brightness.
        return stringToColor(string, 0.72f, 0.72f);
    }

    /**
     * Generate color from string. Same string always leads to same color.
     * @param string source string
     * @param saturation float value between 0 and 1 that corresponds to the color saturation
     * @param value float value between 0 and 1 that corresponds to the color brightness
     * @return int with a generated colour
     */
    public static int stringToColor(String string, float saturation, float value) {
        // String.hashCode depends only on the characters, so the hue is stable across runs and
        // devices. A null string throws.
        return Color.HSVToColor(new float[]{
                Math.abs(string.hashCode()) % 360,
                saturation,
                value
        });
    }
}
