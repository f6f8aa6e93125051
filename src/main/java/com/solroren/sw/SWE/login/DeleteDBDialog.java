/*
 * Confirmation dialog for deleting a local database file and unregistering it from the database
 * list. Name, path and queue flag travel in the fragment arguments and are saved in instance state
 * so they survive recreation. For queue databases the message warns when sync tasks for that name
 * still exist, and an extra button also clears stored data through SecurityManager. Every delete
 * button goes through deleteDb.
 */
package com.solroren.sw.SWE.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.db.DbImageLoader;
import com.solroren.sw.general.queue_sync.sync.SecurityManager;
import com.solroren.sw.general.queue_sync.sync.SyncTask;

public class DeleteDBDialog extends DialogFragment{

    private final static String KEY_DB_NAME = "KEY_DB_NAME";
    private final static String KEY_DB_PATH = "KEY_DB_PATH";
    private static final String KEY_IS_QUEUE_DB = "KEY_IS_QUEUE_DB";

    private String mDbName;
    private String mDbPath;
    private boolean mIsQueueDb;

    /**
     * Two-argument form is for non-queue databases: no extra button and no sync task cleanup.
     */
    public static DeleteDBDialog newInstance(String dbName, String dbPath) {
        return newInstance(dbName, dbPath, false);
    }

    public static DeleteDBDialog newInstance(String dbName, String dbPath, boolean isQueueDB) {
        DeleteDBDialog frag = new DeleteDBDialog();
        Bundle args = new Bundle();
        args.putString(KEY_DB_NAME, dbName);
        args.putString(KEY_DB_PATH, dbPath);
        args.putBoolean(KEY_IS_QUEUE_DB, isQueueDB);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fresh creation reads the arguments; after recreation the values saved in
        // onSaveInstanceState are used instead.
        if (savedInstanceState == null){
            mDbName = getArguments().getString(KEY_DB_NAME);
            mDbPath = getArguments().getString(KEY_DB_PATH);
            mIsQueueDb = getArguments().getBoolean(KEY_IS_QUEUE_DB);
        } else {
            mDbName = savedInstanceState.getString(KEY_DB_NAME);
            mDbPath = savedInstanceState.getString(KEY_DB_PATH);
            mIsQueueDb = savedInstanceState.getBoolean(KEY_IS_QUEUE_DB);
        }
        String message;
        // The sync-data warning needs both pending tasks and the queue flag; the query runs first,
        // so it is executed even for non-queue databases.
        if (hasNotImportedExportedData(mDbName) && mIsQueueDb){
            message = getString(R.string.label_db_manager_attention_delete_with_sync_data);
        } else {
            message = getString(R.string.label_db_manager_attention_delete);
        }
        AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDb(false);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Only queue databases get this button, which passes true so SecurityManager.cleanData
        // also runs.
        if(mIsQueueDb){
            builder.setNeutralButton(R.string.label_db_manager_attention_delete_with_data, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDb(true);
                            dialog.dismiss();
                        }
                    }
            );
        }
                Dialog dialog = builder.create();
                // Outside touches do not dismiss the dialog, so the user must pick a button.
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_DB_NAME, mDbName);
        outState.putString(KEY_DB_PATH, mDbPath);
        outState.putBoolean(KEY_IS_QUEUE_DB, mIsQueueDb);
    }

    private void deleteDb(boolean deleteData) {
        // Images are removed for every database; sync tasks are cleaned for queue databases,
        // stored data only when deleteData is true, and the file is deleted by path before the
        // name is unregistered.
        DbImageLoader.deleteImagesFromPhone();
        if (mIsQueueDb){
            SyncTask.cleanDbTasks(getContext(), mDbName);
            SecurityManager securityManager = new SecurityManager(getContext(), true);
            if (deleteData){
                securityManager.cleanData(mDbName);
            }
        }
        getActivity().deleteDatabase(mDbPath);
        DbDatabaseList.unregister(mDbName);

    }
    private boolean hasNotImportedExportedData(String dbName) {
        boolean hasData = false;
        // Doubling quotes keeps the name inside the SQL literal; a null name is concatenated as
        // the text null.
        String escapedName = dbName == null ? null : dbName.replace("'", "''");
        // EXISTS yields 1 or 0, so the first column answers whether any sync task refers to this
        // database.
        String sql = "SELECT EXISTS (SELECT 1 FROM syncTasks WHERE dbName = '" + escapedName + "')";
        Cursor queueCursor = DbSettingBase.open(sql);
        try {
            if (queueCursor.moveToFirst()) {
                hasData = queueCursor.getInt(0) > 0;
            }
        } finally {
            if (queueCursor != null){
                queueCursor.close();
            }
        }
        return hasData;
    }
}
