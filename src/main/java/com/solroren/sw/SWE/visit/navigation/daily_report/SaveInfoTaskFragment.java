/*
 * Writes the failed Trax session info to a timestamped text file on a background task and hands
 * the file's path to the target fragment. The fragment is retained across configuration changes;
 * creating it starts one write, and each executeTask call starts another. The callback is bound in
 * onAttach and cleared in onDestroy, so a result that arrives while it is null is dropped.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SaveInfoTaskFragment extends SWFragment {
    /**
     * Points at the target fragment; null after onDestroy.
     */
    private TaskCallbacks mTaskCallbacks;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setRetainInstance(true);

        // The task starts as soon as the fragment is created. onAttach, which always runs before
        // onCreate, has already bound mTaskCallbacks.
        executeTask();
    }

    public void executeTask() {
        // Each call builds a new SaveInfoTask, so repeated calls write separate files unless they
        // fall in the same second.
        new SaveInfoTask().execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment must implement TaskCallbacks, or this cast throws. A retained
        // instance is reattached after its target is recreated, so bind to the current target
        // here.
        mTaskCallbacks = (TaskCallbacks) getTargetFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a write that finishes after destruction does not call into the old target.
        mTaskCallbacks = null;
    }

    interface TaskCallbacks {
        void onPostExecute(String errorInfoFileName);
    }

    @Override
    public Integer getFragmentName() {
        return null;
    }

    private class SaveInfoTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            // The name is stamped to the second, so a time of 14:05:09 appears as 14_05_09; two
            // writes in the same second get the same name, and the later one replaces the earlier.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd__HH_mm_ss", Locale.UK);
            Calendar calendarTime = GregorianCalendar.getInstance();
            String currentTime = timeFormat.format(calendarTime.getTime());
            String fileName = String.format(Locale.UK, "trax_session_failed_%s.txt", currentTime);
            File file = new File(StorageHelper.getParentFile(SalesWorksApplication.getContext()),
                    fileName);

            String isExternalStorageWritable = Environment.getExternalStorageState();
            // The file is written only while external storage reports MEDIA_MOUNTED.
            if (Environment.MEDIA_MOUNTED.equals(isExternalStorageWritable)) {

                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // getBytes encodes the info with the platform's default charset.
                    fileOutputStream.write(DbTraxHelper.getInfoForFailedTraxSession().getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Null tells the caller nothing was written, so no send dialog appears.
                    return null;
                }
            }

            return file.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);

            // With no bound callback, the result is dropped.
            if (mTaskCallbacks != null) {
                mTaskCallbacks.onPostExecute(fileName);
            }
        }
    }
}
