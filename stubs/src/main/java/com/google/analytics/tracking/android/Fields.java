// Stand-in for the Google Analytics v3 SDK's com.google.analytics.tracking.android.Fields (never on a Maven registry): hit parameter names.
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
    public static final String HIT_TYPE = "&t";

    public static String customDimension(int index) { return "&cd" + index; }
}
