/*
 * Builds one zip archive from the client database, the settings database, the import, export, rpc,
 * sync-archive and telemetry files and the log folder, optionally encrypting it with AES-256 under
 * a password. copyAndZypFiles first checkpoints the database WALs, then gathers the files into
 * FilesStruct groups and hands them to the ZipFiles background task. The task reports progress to
 * a CopyFragmentDialog in the caller's child fragment manager, looked up by tag on each update.
 * The caller is held only through a weak reference, and setRefData and
 * setDbCopyingFinishedListener let it reattach. On success the task either marks the dialog done
 * or opens a share chooser; on failure it deletes the partial archive.
 */
package com.solroren.sw.module.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.sql_cipher.SQLCipher;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SWSync.SyncArchHelper;
import com.solroren.sw.module.synchronization.SWSync.TelemetryFile;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.HashedFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipFilesFragment extends Fragment {

    private static final String TAG = ZipFilesFragment.class.getName();

    /**
     * Tag under which getInstance looks up an existing instance, so repeated calls reuse the one
     * already added instead of adding another.
     */
    private static final String TAG_FRAGMENT = "com.solroren.sw.SWE.login.SWECopyDataFragment.TAG_FRAGMENT";

    public static final String TAG_PROGRESS_DIALOG = "com.solroren.sw.SWE.login.SWECopyDataFragment.TAG_PROGRESS_DIALOG";

    /**
     * Adds a new instance with commitAllowingStateLoss, so this can be called even after the
     * activity has saved its state.
     */
    public static ZipFilesFragment getInstance(FragmentManager fragmentManager) {
        ZipFilesFragment fragment = (ZipFilesFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT);
        if(fragment == null) {
            fragment = new ZipFilesFragment();
            fragmentManager.beginTransaction().add(fragment, TAG_FRAGMENT).commitAllowingStateLoss();
        }
        return fragment;
    }

    /** FOR USE ONLY VIA getInstance! */
    public ZipFilesFragment() {
        //need for save zip task instance
        setRetainInstance(true);
    }

    /**
     * Copied into the task when copyAndZypFiles creates it, so it must be set before that call;
     * later changes do not reach a running task.
     */
    private boolean mSendByEmail;

    public void sendByEmail(boolean sendByEmail) {
        mSendByEmail = sendByEmail;
    }

    private ZipFiles mZipFiles;

    /**
     * A null password makes the task zip the database file as is, without decrypting it and
     * without encrypting the archive.
     */
    public void copyAndZypFiles(File copyTo, String dbName, OnDbCopyingFinished dbCopyingFinished, Fragment fragment) {
        copyAndZypFiles(copyTo, dbName, dbCopyingFinished, fragment, null /*no pass*/);
    }

    /**
     * With a non-null password, the task zips a decrypted copy of the database and protects every
     * entry with AES-256 under that password; the passed fragment must be attached, because its
     * context is read several times here.
     */
    public void copyAndZypFiles(File copyTo, String dbName, OnDbCopyingFinished dbCopyingFinished, Fragment fragment, String password) {
        // Checkpoints before the file lists are gathered and copied, so changes held only in WAL
        // files are merged into the main database files that get zipped.
        truncateWals(dbName);

        ClientDbParams clientDbParams = new ClientDbParams(fragment.getContext(), dbName);

        File dbFile = clientDbParams.getMainDb();

        File settings = new File(SettingsDbProvider.getDbPath());

        HashedFile[] impFiles = clientDbParams.getImpFiles();
        HashedFile[] expFiles = clientDbParams.getExpFiles();
        HashedFile[] rpcFiles = clientDbParams.getRpcFiles();
        File[] syncArchFiles = SyncArchHelper.getFiles();
        Logger.startNewFile();
        String[] telemetryFiles = TelemetryFile.getFiles(fragment.getContext());
        /**search all important files*/
        ArrayList<FilesStruct> items = new ArrayList<>();

        // Empty groups are skipped, so they add nothing to the group count that getProgressCount
        // uses as part of the progress total.
        if (expFiles.length > 0) {
            FilesStruct tmpObj = new FilesStruct();
            tmpObj.dirName = "export";
            tmpObj.files = expFiles;
            items.add(tmpObj);
        }

        if (impFiles.length > 0) {
            FilesStruct tmpObj = new FilesStruct();
            tmpObj.dirName = "import";
            tmpObj.files = impFiles;
            items.add(tmpObj);
        }

        if (rpcFiles.length > 0) {
            FilesStruct tmpObj = new FilesStruct();
            tmpObj.dirName = "rpc";
            tmpObj.files = rpcFiles;
            items.add(tmpObj);
        }

        if (syncArchFiles.length > 0) {
            FilesStruct tmpObj = new FilesStruct();
            tmpObj.dirName = "syncArch";
            tmpObj.files = syncArchFiles;
            items.add(tmpObj);
        }

        // Telemetry is listed by file name only, so each name is resolved against the telemetry
        // directory before zipping.
        if(telemetryFiles.length > 0){
            File dir = TelemetryFile.getFilesDir(fragment.getContext());
            File[] zipTelemetry = new File[telemetryFiles.length];
            for (int i = 0; i < telemetryFiles.length; i++) {
                zipTelemetry[i] = new File(dir, telemetryFiles[i]);
            }
            FilesStruct tmpObj = new FilesStruct();
            tmpObj.dirName = "telemetry";
            tmpObj.files = zipTelemetry;
            items.add(tmpObj);
        }

        /** settings database file */
        FilesStruct tmpObjDb = new FilesStruct();
        // A null folder name places the settings database at the archive root.
        tmpObjDb.dirName = null;
        tmpObjDb.files = new File[] {settings};
        items.add(tmpObjDb);

        /** log folder (if exists) */
        FilesStruct tmpObjLog = new FilesStruct();
        tmpObjLog.dirName = "logs";
        // listFiles returns null when the log directory does not exist or is not a directory,
        // hence the null check before adding the group.
        tmpObjLog.files = new File(fragment.getContext().getFilesDir() + "/log").listFiles();
        if (tmpObjLog.files != null && tmpObjLog.files.length > 0) {
            items.add(tmpObjLog);
        }

        mZipFiles = new ZipFiles(fragment, dbCopyingFinished);
        mZipFiles.setSendByEmail(mSendByEmail);
        // Argument order must match the casts in doInBackground, index 0 through 5; the items list
        // is handed over and later gets the database group appended to it.
        mZipFiles.execute(copyTo, dbName, dbFile, items, password, fragment.getContext());
    }

    /**
     * Checkpoints the settings database first, then the client database found by its full path.
     */
    private static void truncateWals(String dbName) {
        /** Clear WALs before the copy */
        SettingsDbProvider.truncateWal();

        truncateWals(SettingsDbProvider.getDbFullPath(dbName));
    }

    private static void truncateWals(File dbFile) {
        // The connection is closed by try-with-resources; wal_checkpoint(TRUNCATE) writes the WAL
        // contents into the database file and truncates the WAL to zero bytes.
        try (final MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbFile.getAbsolutePath())) {
            Log.d(TAG, "getWritableDatabase: truncateWals: dbPath: " + dbFile);
            connection.getDb().execSQL("PRAGMA wal_checkpoint(TRUNCATE)");
        }
    }

    /**
     * One group of files that share a root folder in the archive; a null dirName means the archive
     * root.
     */
    private static class FilesStruct {
        String    dirName;
        File[]    files;
    }

    /**
     * Carries the outcome to onPostExecute: exception is non-null on failure, and context is used
     * for the share intent and the finish callback.
     */
    private static class TaskResult {
        Exception exception;
        File outFile;
        Context context;
    }

    public static class ZipFiles extends AsyncTask<Object, Integer, TaskResult> {

        /**
         * Weak so the task does not keep a destroyed caller fragment alive; it may be cleared at
         * any time, so each use checks for null.
         */
        private WeakReference<Fragment> mWeekFragment;
        private OnDbCopyingFinished mOnDbCopyingFinished;
        private boolean mSendByEmail = false;

        ZipFiles(Fragment fragment, OnDbCopyingFinished dbCopyingFinished) {
            mWeekFragment = new WeakReference<>(fragment);
            mOnDbCopyingFinished = dbCopyingFinished;
        }

        public void setSendByEmail(boolean value) {
            mSendByEmail = value;
        }

        /**
         * Replaces the listener only if one was already set; a task started with a null listener
         * ignores updates.
         */
        public void updateDbCopyingFinishedListener(OnDbCopyingFinished dbCopyingFinished) {
            if (mOnDbCopyingFinished != null) {
                mOnDbCopyingFinished = dbCopyingFinished;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Fragment fragment = mWeekFragment.get();
            if (fragment != null) {
                // Shown under TAG_PROGRESS_DIALOG so getDialog can find it again in the same child
                // fragment manager.
                CopyFragmentDialog.getInstance().show(fragment.getChildFragmentManager(), TAG_PROGRESS_DIALOG);
            }
        }

        @Override
        protected TaskResult doInBackground(Object... args) {
            File outFile = (File) args[0];
            String dbName = (String) args[1];
            File db = (File) args[2];
            ArrayList<FilesStruct> items = (ArrayList<FilesStruct>) args[3];
            String pass = (String)args[4];
            Context context = (Context)args[5];
            ZipOutputStream zipOut = null;
            TaskResult result = new TaskResult();
            result.context = context;
            // Progress total is groups plus files plus 4. Example: export with 2 files, settings
            // with 1 and logs with 3 give 3 + 6 + 4 = 13, so steps report 100/13 = 7, then 400/13
            // = 30. The appended database makes 7 files, taking countProgress from 4 to 11, or 84,
            // before the final 100.
            int progressMax = getProgressCount(items) + 4;
            try {
                publishProgress(100 / progressMax);
                zipOut = new ZipOutputStream(new FileOutputStream(outFile));
                ZipParameters params = new ZipParameters();
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                if (pass != null) {
                    // Decrypts with the stored database key into a plaintext copy, and db now
                    // points at that copy, so the archive password alone protects the zipped
                    // database.
                    db = SQLCipher.decryptDbTo(context, db, SecureStorage.getDbPassword(dbName));
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                    params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                    params.setPassword(pass);
                } else {
                    // Checkpoints the unencrypted database again right before reading it, so the
                    // zipped file includes changes written since the earlier checkpoint.
                    truncateWals(db);
                }
                publishProgress(400 / progressMax);
                FilesStruct tmpObjDb = new FilesStruct();
                tmpObjDb.dirName = null;
                tmpObjDb.files = new File[]{db};
                // The database goes in as the last group, at the archive root, after the rest of
                // the files.
                items.add(tmpObjDb);
                byte[] buffer = new byte[4096];
                int countProgress = 4;
                for (FilesStruct item : items) {
                    // The same params object is reused for every entry, so only the root folder
                    // changes between groups, while the compression and encryption settings apply
                    // to all of them.
                    params.setRootFolderInZip(item.dirName);
                    for (File file : item.files) {
                        // Each file's contents are streamed in 4 KB chunks between putNextEntry
                        // and closeEntry.
                        zipOut.putNextEntry(file, params);
                        try (FileInputStream fileInputStream = new FileInputStream(file)) {
                            int c;
                            while ((c = fileInputStream.read(buffer)) != -1) {
                                zipOut.write(buffer, 0, c);
                            }
                        }
                        zipOut.closeEntry();
                        countProgress++;
                        publishProgress(countProgress * 100 / progressMax);
                    }
                }
                zipOut.finish();
                publishProgress(100);
            } catch (Exception exception) {
                // Any failure is captured instead of thrown, so onPostExecute still runs and can
                // clean up.
                result.exception = exception;
            } finally {
                // Closing in finally releases the output file on both paths; an error while
                // closing is only printed and does not mark the result as failed.
                if (zipOut != null) {
                    try {
                        zipOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Set on both paths, so onPostExecute can delete the partial archive after a failure.
            result.outFile = outFile;
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // When the caller is detached, no dialog is found and this update is dropped.
            CopyFragmentDialog fragment = getDialog();
            int progress = values[0];
            if (fragment != null) {
                fragment.progress(progress);
            }
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            super.onPostExecute(result);
            CopyFragmentDialog fragment = getDialog();
            if (result.exception != null) {
                // Removes the incomplete archive after a failure.
                result.outFile.delete();
                if (fragment != null) {
                    fragment.progress(100);
                    fragment.setError();
                }
            } else {
                // Sharing replaces the dialog: the archive is shared through a FileProvider URI
                // with a read grant, and the empty EXTRA_EMAIL leaves the recipient blank.
                if (mSendByEmail && result.outFile.exists()) {
                    if (fragment != null) {
                        fragment.dismissAllowingStateLoss();
                    }
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("application/octet-stream");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(result.context, result.outFile));
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                    result.context.startActivity(Intent.createChooser(emailIntent,
                            result.context.getString(R.string.label_db_manager_cap_sendto)));
                } else if (fragment != null) {
                    fragment.setSuccessful();
                }
            }
            // With a listener set, the dialog is dismissed here even after setSuccessful or
            // setError, so the result message is not left on screen.
            if (mOnDbCopyingFinished != null) {
                if (fragment != null) {
                    fragment.dismissAllowingStateLoss();
                }
                mOnDbCopyingFinished.copyingFinished(result.context);
            }
        }

        /**
         * Counts one step per group plus one per file, without the database group that
         * doInBackground appends later.
         */
        private int getProgressCount(ArrayList<FilesStruct> items) {
            int progressCount = items.size();
            for (FilesStruct item: items) {
                progressCount += item.files.length;
            }
            return progressCount;
        }

        private CopyFragmentDialog getDialog() {
            Fragment fragment = mWeekFragment.get();
            // Checks that the caller is still attached before touching its child fragment manager,
            // and keeps the dialog non-cancelable on each lookup.
            if (fragment != null && fragment.isAdded() && !fragment.isDetached() && fragment.getChildFragmentManager() != null) {
                Fragment dlg = fragment.getChildFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
                if (dlg != null && dlg instanceof CopyFragmentDialog) {
                    CopyFragmentDialog progressDialog = (CopyFragmentDialog) dlg;
                    progressDialog.setCancelable(false);
                    return progressDialog;
                }
            }
            return null;
        }

        /**
         * Points the task at a new caller fragment so that later progress and results reach its
         * dialog.
         */
        private void setRefData(Fragment fragment) {
            mWeekFragment = new WeakReference<>(fragment);
        }
    }

    public void setDbCopyingFinishedListener(OnDbCopyingFinished dbCopyingFinishedListener) {
        // The listener is forwarded only while the task is RUNNING; pending or finished tasks keep
        // the old one.
        if (mZipFiles != null && mZipFiles.getStatus() == AsyncTask.Status.RUNNING) {
            mZipFiles.updateDbCopyingFinishedListener(dbCopyingFinishedListener);
        }
    }

    public void setRefData(Fragment fragment) {
        if (mZipFiles != null) {
            mZipFiles.setRefData(fragment);
        }
    }

    /**
     * Progress dialog with a 0 to 100 bar and a message; the OK button is enabled only after
     * setSuccessful or setError, and these three values survive recreation through the saved
     * state.
     */
    public static class CopyFragmentDialog extends DialogFragment {
        private static final String KEY_STEP = "KEY_STEP";
        private static final String KEY_CAN_DISMISS = "KEY_CAN_DISMISS";
        private static final String KEY_CURRENT_MESSAGE = "KEY_CURRENT_MESSAGE";

        public static final int MAX_PROGRESS_COUNT = 100;
        private int mStep = 0;
        private boolean mCanDismiss = false;
        private int mCurrentMessage;

        private ProgressBar mProgressBar;
        private TextView    mMessage;
        private Button      mButton;

        public static CopyFragmentDialog getInstance() {
            return new CopyFragmentDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A fresh dialog starts with the title message; a recreated one restores its step,
            // message and button state.
            if (savedInstanceState == null) {
                mCurrentMessage = R.string.label_dialog_zip_files_title;
            } else {
                mCanDismiss      = savedInstanceState.getBoolean(KEY_CAN_DISMISS);
                mCurrentMessage  = savedInstanceState.getInt(KEY_CURRENT_MESSAGE);
                mStep            = savedInstanceState.getInt(KEY_STEP);
            }

            @SuppressLint("InflateParams")
            View rootView = getLayoutInflater().inflate(R.layout.dialog_zip_files_progress, null);

            mMessage = rootView.findViewById(R.id.dialog_zip_files_message);
            mMessage.setText(mCurrentMessage);

            mButton  = rootView.findViewById(R.id.dialog_zip_files_progress_ok_button);
            mButton.setEnabled(mCanDismiss);
            // The OK button is the only way the user can close it, since the dialog is not
            // cancelable.
            mButton.setOnClickListener(view -> dismiss());

            mProgressBar = rootView.findViewById(R.id.dialog_zip_files_progress_bar);
            mProgressBar.setMax(MAX_PROGRESS_COUNT);
            mProgressBar.setProgress(mStep);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                    com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
            builder.setView(rootView);
            builder.setCancelable(false);
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putInt(KEY_STEP, mStep);
            outState.putBoolean(KEY_CAN_DISMISS, mCanDismiss);
            outState.putInt(KEY_CURRENT_MESSAGE, mCurrentMessage);
            super.onSaveInstanceState(outState);
        }

        /**
         * The step is stored as well as shown, so onSaveInstanceState can restore the bar.
         */
        public void progress(int step) {
            mStep = step;
            mProgressBar.setProgress(mStep);
        }

        public void setSuccessful() {
            allowDismiss(true);
            // The assignment inside the call records the resource id, so onSaveInstanceState
            // restores the same message.
            mMessage.setText(mCurrentMessage = R.string.label_dialog_zip_files_ok);
        }

        public void setError() {
            allowDismiss(true);
            mMessage.setText(mCurrentMessage = R.string.label_dialog_zip_files_error);
        }

        private void allowDismiss(boolean allowDismiss) {
            mCanDismiss = allowDismiss;
            mButton.setEnabled(allowDismiss);
        }
    }
}
