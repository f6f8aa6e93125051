/*
 * Defines what the dashboard host provides to SyncInfoHelper: showing and filling the dashboard,
 * the export, import and task-list actions, and the lifecycle owners.
 */
package com.solroren.sw.SWE.main_board;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

public interface SyncInfoView {
    void setSyncDashVisible(boolean visible);
    void setSyncDashBoard(String message, int percent, String buttonText);
    void doExport();
    void doImport();
    void doShowSyncTaskList();
    ViewModelStoreOwner getViewModelStoreOwner();
    LifecycleOwner getLifecycleOwner();
}
