/*
 * Groups IPlugin instances under one uid, display name and version, and can be updated or unloaded
 * as a whole.
 */
package com.solroren.sw.pluginApi;

import android.content.Context;

public interface IPluginPkg {

    String getUid();
    String getDisplayName();
    String getVersion();
    IPlugin[] getPlugins();
    void unload();
    boolean update(Context context);
}
