/*
 * Turns a one-shot request to show the send dialog into an event for a lifecycle-bound observer.
 */
package com.solroren.sw.module.content;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.sw.corelib.function.Action0;

public class ContentDialogsViewModel extends ViewModel {
    private final MutableLiveData<Boolean> mShowSendDialog = new MutableLiveData<>();

    public void observeShowSendDialog(LifecycleOwner owner, Action0 action) {
        mShowSendDialog.observe(owner, showSendDialog -> {
            // Resetting to false after running means a re-observation after recreation does not
            // run the action again.
            if (showSendDialog) {
                action.run();
                mShowSendDialog.setValue(false);
            }
        });
    }

    public void showSendDialog() {
        mShowSendDialog.setValue(true);
    }
}
