/*
 * Cancels all execution sessions and working content-cache tables off the main thread, then closes
 * the progress dialog and finishes the activity. Activity and dialog are held weakly so the
 * pending task does not keep them alive; if the activity is gone by then, neither is touched.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.app.Activity;
import android.app.ProgressDialog;

import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class CancelEventTask extends AsyncTask<Void, Void, Void> {

    private Reference<Activity> mActivity;
    private Reference<ProgressDialog> mProgressDialog;

    public CancelEventTask(Activity activity, ProgressDialog progressDialog) {
        mActivity = new WeakReference<>(activity);
        mProgressDialog = new WeakReference<>(progressDialog);
    }

    @Override
    protected Void doInBackground(Void... params) {
        DbSession.cancelAll();
        DbContentFiles.cancelWorkingCacheTables();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mActivity.get() != null) {
            if (mProgressDialog.get() != null) mProgressDialog.get().cancel();
            mActivity.get().finish();
        }
    }
}
