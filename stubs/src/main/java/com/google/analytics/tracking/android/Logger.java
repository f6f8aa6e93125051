// Stand-in for the Google Analytics v3 SDK's com.google.analytics.tracking.android.Logger (never on a Maven registry).
package com.google.analytics.tracking.android;

public interface Logger {
    enum LogLevel { VERBOSE, INFO, WARNING, ERROR }
}
