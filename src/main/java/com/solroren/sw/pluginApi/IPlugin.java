/*
 * A plugin with a uid, a display name, onCreate and onDestroy callbacks and an update that returns
 * a boolean.
 */
package com.solroren.sw.pluginApi;

import android.content.Context;

public interface IPlugin {

    String getUid();
    String getDisplayName(Context context);
    boolean update(Context context);
    void onCreate(Context context);
    void onDestroy();
}
