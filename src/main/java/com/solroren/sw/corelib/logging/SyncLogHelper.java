/*
 * Records sync diagnostics as rows of tblSyncLogs in the main database, but only while the
 * I_SYNC_LOGS_DEPTH preference is above zero. initLogTable creates the table and prunes old rows.
 * addLog inserts a row only when the main database is open, and the insert relies on the table
 * already existing.
 */
package com.solroren.sw.corelib.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

public class SyncLogHelper {
    private final static String TAG = SyncLogHelper.class.getSimpleName();

    /**
     * CreationTime is stored as a Julian day number in local time, the same scale the delete
     * compares against.
     */
    private final static String sADD_LOG_SQL_ARGS = "INSERT INTO tblSyncLogs(CreationTime, Tag, Method, Description, ErrorMessage) "
            + "VALUES (julianday('now','localtime'), ?, ?, ?, ?)";

    private final static String sCREATE_TBL_SQL = "CREATE TABLE IF NOT EXISTS tblSyncLogs(\"CreationTime\" datetime, \"Tag\" text, \"Method\" text, "
            + "\"Description\" text, \"ErrorMessage\" text)";

    /**
     * The depth preference is appended as a number of days: with depth 7, rows created more than
     * seven days before now are deleted.
     */
    private final static String sDELETE_OLD_SQL = "DELETE FROM tblSyncLogs WHERE CreationTime < julianday('now', 'localtime') - ";

    public static void addLog(@NonNull final String tag, @NonNull final String method) {
        addLog(tag, method, null, null);
    }

    public static void addLog(@NonNull final String tag, @NonNull final String method, @Nullable final String description) {
        addLog(tag, method, description, null);
    }

    /**
     * A depth of zero or less turns sync logging off, and nothing is written while the main
     * database is closed.
     */
    public static void addLog(@NonNull final String tag, @NonNull final String method, @Nullable final String description, @Nullable final String errorMessage) {
        Log.d(TAG, "addLog() called with: tag = [" + tag + "], method = [" + method + "], description = [" + description + "], errorMessage = ["
                + errorMessage + "]");
        int depth = Preferences.getObj().I_SYNC_LOGS_DEPTH.get();
        if (depth > 0 && MainDbProvider.isOpened()) {
            MainDbProvider.execSQL(sADD_LOG_SQL_ARGS, tag, method, description, errorMessage);
        }
    }

    public static void initLogTable() {
        int depth = Preferences.getObj().I_SYNC_LOGS_DEPTH.get();
        if (depth > 0) {
            // Table creation and pruning run together in one transaction, creation first so the
            // delete has a table to act on.
            MainDbProvider.runInTransaction(sCREATE_TBL_SQL, sDELETE_OLD_SQL + depth);
        }
    }
}
