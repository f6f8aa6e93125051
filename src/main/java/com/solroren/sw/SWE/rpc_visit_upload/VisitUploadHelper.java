/*
 * Starts visit uploads when the DENY_ACCESS_TO_EDIT_SAVED_VISITS preference is on. Requests are
 * built through DbVisitUpload, then VisitUploadService is started as a foreground service. A timer
 * path sends a short-mode request after the first-upload delay.
 */
package com.solroren.sw.SWE.rpc_visit_upload;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

public class VisitUploadHelper {

    private static final String LOG_ALIAS = "VisitUpload";

    private VisitUploadHelper() {
    }

    /**
     * Returns an unstarted timer, or null when the preference is off or the delay is not positive;
     * the caller must start it. Ticks every 10 seconds only log, and onFinish builds a short-mode
     * request and uploads.
     */
    public static CountDownTimer getVisitUploadTimer() {
        Boolean isDeniedAccessToEditSavedVisit = UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get();
        if (isDeniedAccessToEditSavedVisit) {
            final long firstDelay = DbVisitUpload.getFistUploadDelay();
            if (firstDelay > 0) {
                return new CountDownTimer(firstDelay, 10000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.d(LOG_ALIAS, "timer.onTick() called with: millisUntilFinished = [" + millisUntilFinished + "]");
                    }

                    @Override
                    public void onFinish() {
                        DbVisitUpload.createNewRequest(/*shortMode*/true);
                        VisitUploadHelper.uploadUnsentVisitData();
                        Log.d(LOG_ALIAS, "timer.onFinish() called");
                    }
                };
            }
        }
        return null;
    }

    /**
     * Builds a full request, with every section, before starting the upload.
     */
    public static void createNuploadVisitData() {
        DbVisitUpload.createNewRequest(/*shortMode*/false);
        uploadUnsentVisitData();
    }

    /**
     * Does nothing unless the database is open and the preference is on.
     */
    public static void uploadUnsentVisitData() {
        if (MainDbProvider.isOpened()) {
            Boolean isDeniedAccessToEditSavedVisit = UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get();
            if (isDeniedAccessToEditSavedVisit) {
                Context context = CoreApplication.getContext();
                ContextCompat.startForegroundService(context, new Intent(context, VisitUploadService.class));
            }
        }
    }
}
