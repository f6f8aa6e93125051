/*
 * Keeps one ContentManagerTracker across calls by passing a State holder through update(). Two
 * shared-preference flags drive it: one asks for the upload-failed dialog, and the other records
 * that the dialog's run action has already fired.
 */
package com.solroren.sw.module.content.services;

import android.content.Context;

import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.tracking.ContentManagerTracker;
import com.solroren.sw.module.content.widget.UploadFailedInfoDialog;

public class ContentManagerTrackerEx {

    public static class State {
        /**
         * Null until update() creates a tracker, and set back to null once the dialog action has
         * run.
         */
        private ContentManagerTracker self;
    }

    /**
     * Callers pass back the State returned by the previous call, and null starts a fresh one. The
     * showed-flag branch wins over a new request, and the request flag is cleared on every path,
     * so each request is acted on at most once.
     */
    public static State update(State state, Context context) {
        if (state == null) {
            state = new State();
        }

        boolean isNeedToShowDialog = SharedPrefsHlpr.getBoolean("spNeedToShowDialogAfterImportAndUpload", false);
        if (SharedPrefsHlpr.getBoolean(UploadFailedInfoDialog.SP_WAS_DIALOG_SHOWED, false)) {
            // dialog already showed stop timer
            state.self = null;

            SharedPrefsHlpr.putBoolean(UploadFailedInfoDialog.SP_WAS_DIALOG_SHOWED, false);
        } else if (isNeedToShowDialog && !UserPrefs.getObj().USE_GSM_FOR_CONTENT.get()) {
            Runnable toShowDialog = UploadFailedInfoDialog.getRunAction(context);
            state.self = new ContentManagerTracker(UploadFailedInfoDialog.TIME_TO_SHOW_DIALOG, toShowDialog);
            state.self.resetTimer();
        } else if (state.self != null) {
            // just restart timer to limit next run
            state.self.setNewTime(UploadFailedInfoDialog.TIME_TO_WAIT_NEXT_TASK_TO_SHOW_DIALOG);
            state.self.resetTimer();
        }
        SharedPrefsHlpr.putBoolean("spNeedToShowDialogAfterImportAndUpload", false);

        return state;
    }
}
