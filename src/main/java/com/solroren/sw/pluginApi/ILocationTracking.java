/*
 * Starts and stops location tracking, each call taking a Context.
 */
package com.solroren.sw.pluginApi;

import android.content.Context;

public interface ILocationTracking {
    void startTrack(Context context);
    void stopTrack(Context context);
}
