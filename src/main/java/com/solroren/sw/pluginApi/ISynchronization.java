/*
 * Starts synchronization, taking a Fragment as its only argument.
 */
package com.solroren.sw.pluginApi;

import androidx.fragment.app.Fragment;

public interface ISynchronization {

    void doSync(Fragment fragment);
}
