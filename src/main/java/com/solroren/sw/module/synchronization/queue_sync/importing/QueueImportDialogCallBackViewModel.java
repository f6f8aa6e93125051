/*
 * Carries an import-finished signal through a ViewModel that several owners can observe at once.
 * Only code in this package can emit it, through sendActionImportDone, which passes the import
 * result to every subscribed observer.
 */
package com.solroren.sw.module.synchronization.queue_sync.importing;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.solroren.sw.corelib.module.ActionLiveDataMultiObserve;

public class QueueImportDialogCallBackViewModel extends ViewModel {
    private ActionLiveDataMultiObserve<Boolean> mImportDone = new ActionLiveDataMultiObserve<>();

    public void onImportDoneAction(LifecycleOwner owner, Observer<Boolean> observers) {
        mImportDone.observe(owner, observers);
    }

    /**
     * Package-private, so only importing classes can fire the done action.
     */
    void sendActionImportDone(boolean importResult) {
        mImportDone.doAction(importResult);
    }
}
