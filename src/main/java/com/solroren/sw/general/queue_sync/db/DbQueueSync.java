/*
 * Runs the raw SQL behind the queue-sync screens: the list of sync profiles, per-database task
 * counts by status, and the finished tasks waiting for import. Each query is a template whose
 * bracketed placeholders are filled by string replacement, with single quotes in names doubled so
 * they stay inside SQL string literals; the nested models take result columns by the names given
 * in @Column.
 */
package com.solroren.sw.general.queue_sync.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbQueueSync {

    // SQL for Sync

    ///////////////////////////////////////////////////////////////////////////
    //
    // Get Profiles List
    //
    ///////////////////////////////////////////////////////////////////////////

    private static final String SQL_GET_DB_PROFILES = "SELECT '' DbName, '[displayName]' DbDisplayName, NULL Host, NULL Port "
            + "UNION ALL "
            + "SELECT ls.name DbName, db.displayName DbDisplayName, ls.host Host, ls.port Port "
            + "FROM lastSync ls "
            + "LEFT JOIN databases db ON db.name = ls.name WHERE ls.syncType = 1";

    /**
     * The first row is a placeholder entry with an empty DbName, the localized "new" label, and
     * NULL host and port. The rows after it come from lastSync entries with syncType 1, and the
     * LEFT JOIN leaves DbDisplayName null when databases has no row of that name.
     */
    public static CursorOrder getProfilesList() {
        Context context = SalesWorksApplication.getContext();
        String displayName = context.getString(R.string.label_sync_new);
        return new CursorOrder(new SqlCommand(SQL_GET_DB_PROFILES
                .replace("[displayName]", displayName.replace("'", "''"))));
    }

    /**
     * Row shape for the cursor from getProfilesList, one field per column alias of that query.
     */
    public static class DbProfileModel {
        @Column(name = "DbName")
        public String mDbName;
        @Column(name = "DbDisplayName")
        public String mDbDisplayName;
        @Column(name = "Host")
        public String mHost;
        @Column(name = "Port")
        public int mPort;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Get To Sync List
    //
    ///////////////////////////////////////////////////////////////////////////

    private static final String SOL_GET_SYNC_DATA  =
            "SELECT " +
            "(SELECT count(*) FROM syncTasks WHERE dbName = '[dbName]' AND taskStatus = [NewTask]) NewTask, " +
            "(SELECT count(*) FROM syncTasks WHERE dbName = '[dbName]' AND taskStatus = [UploadTask]) ToUploadTask, " +
            "(SELECT count(*) FROM syncTasks WHERE dbName = '[dbName]' AND taskStatus = [DownloadTask]) ToDownloadTask, " +
            "(SELECT count(*) FROM syncTasks WHERE dbName = '[dbName]' AND taskStatus = [DoneTask]) DoneTask ";

    /**
     * Holds one count per task status from a single-row query of four scalar subqueries; a fresh
     * instance has every count at zero.
     */
    public static class SyncDataModel {
        @Column(name = "NewTask")
        public int mNewTask;
        @Column(name = "ToUploadTask")
        public int mToUploadTask;
        @Column(name = "ToDownloadTask")
        public int mToDownloadTask;
        @Column(name = "DoneTask")
        public int mDoneTask;
    }

    public static SyncDataModel getSyncData(String dbName) {
        SyncDataModel model;
        // A null or empty name skips the query and yields the all-zero model.
        if(!TextUtils.isEmpty(dbName)) {
            // task statuses: 0 new, 1 to upload, 2 to download, 3 done
            String sql = SOL_GET_SYNC_DATA
                    .replace("[dbName]", dbName.replace("'", "''"))
                    .replace("[NewTask]", Integer.toString(0))
                    .replace("[UploadTask]", Integer.toString(1))
                    .replace("[DownloadTask]", Integer.toString(2))
                    .replace("[DoneTask]", Integer.toString(3));
            DbCollection<SyncDataModel> collection = new DbCollection<>(SyncDataModel.class, DbSettingBase.open(sql));
            // An empty result falls back to a zeroed model instead of reading item 0.
            model = collection.getCount() > 0 ? collection.getItem(0) : new SyncDataModel();
        } else {
            model = new SyncDataModel();
        }
        return model;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Get Import List
    //
    ///////////////////////////////////////////////////////////////////////////

    private static final String SQL_GET_TO_IMPORT = "SELECT sessNo, errorCode FROM syncTasks WHERE "
            + "dbName = '[dbName]' AND taskStatus = [DoneTask] ORDER BY sessNo ASC ";

    public static class ImportSyncDataModel {
        @Column(name = "sessNo")
        public int mSessNo;
        @Column(name = "errorCode")
        public int mErrorCode;
    }

    /**
     * Returns done tasks (status 3) for the database, lowest session number first, as rows
     * matching ImportSyncDataModel. Unlike getSyncData there is no empty check, so dbName must be
     * non-null, and the cursor is left open for the caller to close.
     */
    public static Cursor getImportList(String dbName) {
        String sql = SQL_GET_TO_IMPORT
                .replace("[dbName]", dbName.replace("'", "''"))
                .replace("[DoneTask]", Integer.toString(3));
        return DbSettingBase.open(sql);
    }
}
