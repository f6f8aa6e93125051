/*
 * Runs the import of queued sync sessions for one database on a background task. The task is held
 * in a retained headless fragment so it survives configuration changes, and its progress shows in
 * a non-cancelable dialog. A caller gets the holder with getInstance and starts work with
 * startImport; after recreation it reattaches its fragment and completion callback through
 * setRefData. The task finds the dialog by tag each time it reports and feeds it session-level
 * progress. When the task ends it runs the post-import settings updates on success, calls the
 * callback, and enables the dialog's OK button, showing the error text if the import failed.
 */
package com.solroren.sw.general.queue_sync;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.general.queue_sync.db.DbQueueSync;
import com.solroren.sw.general.queue_sync.sync.MyDeviceInfo;
import com.solroren.sw.general.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.utils.IProgressListener;

import java.lang.ref.WeakReference;

/**
 * Import holder
 */
public class ImportSyncData extends Fragment {
    /**
     * The task finds the current progress dialog through the dialog tag; the holder tag lets
     * getInstance find an existing holder.
     */
    private static final String TAG_PROGRESS_DIALOG = "TAG_PROGRESS_DIALOG";
    private static final String TAG_IMPORT_HOLDER = "TAG_IMPORT_HOLDER";

    /**
     * Bundle keys shared by the dialog's arguments and its saved state.
     */
    private static final String KEY_PROGRESS = "KEY_PROGRESS";
    private static final String KEY_STEP = "KEY_STEP";
    private static final String KEY_STEPS_COUNT = "KEY_STEPS_COUNT";
    private static final String KEY_IS_DONE = "KEY_IS_DONE";

    /**
     * The task started by startImport, or null before the first call; it outlives host recreation
     * because the fragment retains its instance.
     */
    private Importing mImp;

    /**
     * Reuses the holder already added under its tag, so calls after rotation return the same
     * fragment and its running task. commitAllowingStateLoss lets the add go through even after
     * the host has saved its state.
     */
    public static ImportSyncData getInstance(FragmentManager fm) {
        ImportSyncData frg = (ImportSyncData) fm.findFragmentByTag(TAG_IMPORT_HOLDER);
        if (frg == null) {
            frg = new ImportSyncData();
            fm.beginTransaction().add(frg, TAG_IMPORT_HOLDER).commitAllowingStateLoss();
        }
        return frg;
    }

    public ImportSyncData() {
        // Retaining the instance is what keeps mImp alive when the host activity is recreated.
        setRetainInstance(true);
    }

    /**
     * Builds the list of sessions to import for dbName, and the dialog's step total is that list's
     * count. The given fragment, not this holder, shows the dialog and is held only weakly. The
     * parameters go in the order dbName, context, collection, which doInBackground reads by index.
     */
    public void startImport(Fragment fragment, String dbName) {
        DbCollection<DbQueueSync.ImportSyncDataModel> collection = new DbCollection<>(DbQueueSync.ImportSyncDataModel.class,
                DbQueueSync.getImportList(dbName));

        mImp = new Importing(fragment, collection.getCount());
        mImp.execute(dbName, getContext(), collection);
    }

    /**
     * Call after the host is recreated to point the running task at the new fragment and callback;
     * does nothing if no import was started.
     */
    public void setRefData(Fragment parent, IOnImportDone onImportDone) {
        if (mImp != null) {
            mImp.setRefData(parent, onImportDone);
        }
    }

    //Common dialog
    public static class ImportDialog extends DialogFragment {
        private Button mOkButton;
        private TextView mProgressMessage;
        private ProgressBar mProgressBar;
        /**
         * This state is saved in onSaveInstanceState and read back in onCreateDialog, so a
         * recreated dialog shows the same step, progress and done flag.
         */
        private int mStep = 0;
        private int mStepsCount;
        private double mProgress = 0;
        private boolean mIsDone = false;


        public static ImportDialog getInstance(int stepsCount) {

            ImportDialog frg = new ImportDialog();
            // Not cancelable, so the enabled OK button at the end of the import is the only way to
            // close it.
            frg.setCancelable(false);

            Bundle args = new Bundle();
            args.putInt(KEY_STEPS_COUNT, stepsCount);
            frg.setArguments(args);

            return frg;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // On first creation only the step total comes from the arguments. After recreation all
            // four values come from saved state.
            if (savedInstanceState == null) {
                mStepsCount = getArguments().getInt(KEY_STEPS_COUNT);
            } else {
                mStepsCount = savedInstanceState.getInt(KEY_STEPS_COUNT);
                mStep = savedInstanceState.getInt(KEY_STEP);
                mProgress = savedInstanceState.getDouble(KEY_PROGRESS);
                mIsDone = savedInstanceState.getBoolean(KEY_IS_DONE);
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_queue_sync_progress, null);
            mOkButton = view.findViewById(R.id.dialog_queue_sync_progress_ok_button);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mProgressMessage = view.findViewById(R.id.dialog_queue_sync_progress_message);
            mProgressBar = view.findViewById(R.id.dialog_queue_sync_progress_bar);
            // The bar runs from 0 to 1000, so a percentage with one decimal fits: updateProgress
            // multiplies by 10, and 45.5 becomes 455.
            mProgressBar.setMax(1000);

            // Applies the initial or restored values to the freshly built views.
            updateProgress(mProgress, mStep);
            mOkButton.setEnabled(mIsDone);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);

            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(KEY_IS_DONE, mIsDone);
            outState.putDouble(KEY_PROGRESS, mProgress);
            outState.putInt(KEY_STEPS_COUNT, mStepsCount);
            outState.putInt(KEY_STEP, mStep);
        }

        public void updateProgress(double progress, int step) {
            mProgress = progress;
            mStep = step;
            // Shows the current step against the total; with three sessions it reads 2 of 3 once
            // the second session has finished. The views must already exist, so this works only
            // after onCreateDialog.
            String progressStr = String.format(getString(R.string.label_sync_import_files) , mStep, mStepsCount);
            mProgressMessage.setText(progressStr);
            mProgressBar.setProgress((int) (mProgress * 10));
        }

        public void setDone(boolean isDone) {
            mIsDone = isDone;
            mOkButton.setEnabled(mIsDone);
        }
    }

    //Import callback
    public interface IOnImportDone {
        /**
         * isSuccess is true only when the task finished without an exception.
         */
        void onImportDone(boolean isSuccess);
    }

    //Task result
    private static class TaskResult {
        /**
         * ex stays null on success; dbName is passed through for the post-import work.
         */
        private Exception ex;
        private String dbName;
    }

    //Import future task
    private static class Importing extends AsyncTask<Object, Double, TaskResult> {
        /**
         * Weak so that a replaced or finished host fragment is not kept alive by the running task.
         */
        private WeakReference<Fragment> mWeekFragment;
        private int mStepsCount;
        private IOnImportDone mOnImportDone;

        public Importing(Fragment frg, int stepsCount) {
            mWeekFragment = new WeakReference<>(frg);
            mStepsCount = stepsCount;
        }

        @Override
        protected void onPreExecute() {
            // If the host is already gone, no dialog is shown and later progress updates find
            // none.
            Fragment frg = mWeekFragment.get();
            if (frg != null) {
                DialogFragment dlgFrg = ImportDialog.getInstance(mStepsCount);
                dlgFrg.show(frg.getFragmentManager(), TAG_PROGRESS_DIALOG);
            }
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            ImportDialog im = getDialog();
            if (im != null) {
                // values[0] is the percentage for the current session. values[1] is the step
                // number, carried as a Double because publishProgress takes Double values.
                im.updateProgress(values[0], values[1].intValue());
            }
        }

        @Override
        protected TaskResult doInBackground(Object... params) {
            // Parameters arrive in the order startImport passes them: name, context, collection.
            final Context context = (Context) params[1];
            DbCollection<DbQueueSync.ImportSyncDataModel> toImportTask = (DbCollection<DbQueueSync.ImportSyncDataModel>) params[2];

            TaskResult result = new TaskResult();
            result.dbName = (String) params[0];

            try {

                ClientDbParams clientDbParams = new ClientDbParams(context, result.dbName);
                // Try-with-resources closes the connection when the loop ends or throws.
                try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(clientDbParams.getMainDb().getAbsolutePath() + "?rowVersions=0")) {
                Client client = new Client(context, clientDbParams, new MyDeviceInfo(context), connection.getDb());

                // Sessions are imported in list order, and step is the zero-based index. With
                // three sessions, the second one reports step 1 while it runs and then step 2 with
                // 100 when it is done.
                for (int i = 0; i < toImportTask.getCount(); i++) {
                    final double step = i;

                    DbQueueSync.ImportSyncDataModel dataModel = toImportTask.getItem(i);
                    //check session before import
                    if (dataModel.mErrorCode != ErrorCode.NotError.id) {
                        // A session stored with an error code stops the whole import: the
                        // exception aborts this session and all later ones and is reported in
                        // onPostExecute. The stored number is used as a position in
                        // ErrorCode.values().
                        ErrorCode code = ErrorCode.values()[dataModel.mErrorCode];
                        throw new SyncException(code,
                                String.format("Import data from session: %s consist error: %s. " +
                                        "Importing this session and following session is impossible", dataModel.mSessNo, code.name()));
                    }

                    // The listener never reports cancellation, so a started session runs to its
                    // end.
                    client.execImport(dataModel.mSessNo, new IProgressListener() {
                        @Override
                        public void onProgress(double progress) {
                            publishProgress(progress, step);
                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }
                    });
                    // Cleanup runs only after execImport returns normally, so a failed session
                    // keeps its import file and task-list entry.
                    clientDbParams.getImpDb().delete();
                    SyncTask.deleteFromTaskList(result.dbName, dataModel.mSessNo);
                    publishProgress(100d, step + 1);
                }
                }
            } catch (Exception e) {
                // Any failure, including opening the database, ends the loop; sessions already
                // imported stay imported and removed from the list.
                result.ex = e;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            // The post-import updates run only on full success. The callback runs before the
            // dialog update and whether or not a dialog is found.
            boolean isSuccess = result.ex == null;

            if (isSuccess) {
                doAfterImport(result.dbName);
            }

            if (mOnImportDone != null) {
                mOnImportDone.onImportDone(isSuccess);
            }

            ImportDialog im = getDialog();
            if (im != null) {
                if (result.ex != null ) {
                    String msg = result.ex.getMessage();
                    // Falls back to the exception's toString when its message is null or empty, so
                    // a failed import still shows text.
                    im.mProgressMessage.setText(TextUtils.isEmpty(msg) ? result.ex.toString() : msg);
                }

                im.setDone(true);
            }
        }

        /*If import was successful, reset pass, GSM and secure options if need*/
        private void doAfterImport(String dbName) {
            // Resolves the main database path from the application context, so it does not depend
            // on the host fragment still being attached.
            ClientDbParams params =
                    new ClientDbParams(SalesWorksApplication.getContext(), dbName);
            String dbPath = params.getMainDb().getAbsolutePath();

            DbDatabaseList.checkPasswordReset(dbPath, dbName);
            DbDatabaseList.updateSecureOptions(dbPath, dbName);
            DbDatabaseList.updateUseGSMForContent(dbPath, dbName);
        }

        /**
         * Looks the dialog up by tag each time instead of holding it, so a dialog restored after
         * recreation is found. Returns null when the host is gone or detached, or when the tag
         * holds another fragment type.
         */
        private ImportDialog getDialog() {
            Fragment frg = mWeekFragment.get();
            if (frg != null && frg.getFragmentManager() != null) {
                Fragment frgD = frg.getFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
                if (frgD != null && frgD instanceof ImportDialog) {
                    return (ImportDialog) frgD;
                }
            }
            return null;
        }

        /**
         * Replaces both the host reference and the callback, so later dialog lookups use the new
         * fragment's manager.
         */
        private void setRefData(Fragment parent, IOnImportDone importDone) {
            mWeekFragment = new WeakReference<>(parent);
            mOnImportDone = importDone;
        }
    }
}
