/*
 * Callbacks SyncInfoHelper uses to show or hide the sync dashboard, fill it, launch sync actions,
 * and supply lifecycle and ViewModel owners.
 */
package com.solroren.sw.module.synchronization.sync_info;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

public interface SyncInfoView  {
    void setSyncDashVisible(boolean visible);
    void setSyncDashBoard(String message, int percent, String btnCaption);
    void doExport();
    void doImport();
    void doShowSyncTaskList();
    LifecycleOwner getLifecycleOwner();
    ViewModelStoreOwner getViewModelStoreOwner();
}
