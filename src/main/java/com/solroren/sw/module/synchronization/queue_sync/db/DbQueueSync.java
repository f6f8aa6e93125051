/*
 * Reads sync queue state for the mobile client from two stores: task rows and per-status counts
 * from the settings database, and the allowed app version from the main database. getSyncData
 * groups the sync table's rows for one database by status and adds each count to one of four
 * counters. getSyncTasks and getSyncTask wrap SyncTaskEntity rows in SyncTaskModel, a plain copy
 * whose serialized error is decoded only when asked for. The outer class's methods are static and
 * keep no state between calls.
 */
package com.solroren.sw.module.synchronization.queue_sync.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.sync.SyncTaskEntity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;

import java.util.ArrayList;
import java.util.List;

public class DbQueueSync {
    /**
     * Module id that limits task lookups to this module's own tasks, in getSyncTask and in
     * getSyncTasks when the show-all preference is off.
     */
    private static final String MOBILE_MODULE_ID = "403D8CA9-506F-48B6-9C43-BD4CD26912A0";

    /**
     * Flat copy of a SyncTaskEntity's fields; the error stays as raw bytes until getErrorMsg
     * decodes it.
     */
    public static class SyncTaskModel {
        public int mSessNo;
        public byte[] mError;
        public String mErrorTag;
        public int mStatus;
        public boolean mInPause;
        public boolean mShowAllTask;
        public String mTaskId;
        public int mPriority;
        /**
         * Cache for the exception decoded from mError; once it is set, getErrorMsg reads the bytes
         * no more.
         */
        private Exception ex;

        public SyncTaskModel() {
        }

        public SyncTaskModel(SyncTaskEntity ste) {
            mSessNo = ste.sessNo;
            mError = ste.error;
            mErrorTag = ste.errorTag;
            mInPause = ste.inPause;
            mStatus = ste.Status;
            mShowAllTask = ste.showAllTask;
            mTaskId = ste.taskId;
            mPriority = ste.priority;
        }

        /**
         * Loads mError into a Parcel, rewinds to position 0 so reading starts at the first byte,
         * and reads one Serializable cast to Exception; returns null when mError is null, and a
         * payload that is not an Exception throws ClassCastException at the cast.
         */
        public String getErrorMsg() {
            if (ex == null && mError != null) {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(mError, 0, mError.length);
                parcel.setDataPosition(0);
                ex = (Exception) parcel.readSerializable();
            }
            return ex != null ? ex.getLocalizedMessage() : null;
        }

        public SyncTaskStatus getSyncStatus() {
            return SyncTaskStatus.valueOf(this.mStatus);
        }
    }

    /**
     * Counters filled by getSyncData; each starts at zero, so an unknown database yields four
     * zeros.
     */
    public static class SyncDataModel {
        public int mToDownloadTask;
        public int mToUploadTask;
        public int mDoneTask;
        public int mNewTask;
    }

    /**
     * An empty name or a missing main database file returns the all-zero model at once, so callers
     * never get null.
     */
    public static SyncDataModel getSyncData(Context ctx, String db) {
        SyncDataModel model = new SyncDataModel();

        if (TextUtils.isEmpty(db) || !new ClientDbParams(ctx, db).getMainDb().exists())
            return model;

        // Counts rows per status, leaving out New; for example, rows (Sent, 3) and (Loading, 2)
        // give mToDownloadTask 5.
        try (Cursor c = SettingsDbProvider.query("SELECT status,count(status) FROM sync WHERE db=? AND status <> "
                + SyncTaskStatus.New.getId() + " GROUP BY status", db)) {
            while (c.moveToNext()) {
                int count = c.getInt(1);
                SyncTaskStatus status = SyncTaskStatus.valueOf(c.getInt(0));
                switch (status) {
                    case New:
                        model.mNewTask += count;
                        continue;
                    case Exported:
                    case Sending:
                        model.mToUploadTask += count;
                        continue;
                    case Sent:
                    case Loading:
                        model.mToDownloadTask += count;
                        continue;
                    // Any status not named above is counted as done.
                    default:
                        model.mDoneTask += count;
                }
            }
        } catch (Exception ignore) {
        }

        return model;
    }

    public static List<SyncTaskModel> getSyncTasks(String db) {
        ArrayList<SyncTaskModel> res = new ArrayList<>();
        // The B_SHOW_ALL_SYNC_TASK preference chooses between every task for db and only this
        // module's tasks.
        List<SyncTaskEntity> list = Preferences.getObj().B_SHOW_ALL_SYNC_TASK.get()
                ? SettingsDb.getSync().getSyncAllTaskEntities(db)
                : SettingsDb.getSync().getSyncTaskEntities(MOBILE_MODULE_ID, db);
        for (SyncTaskEntity ste : list)
            res.add(new SyncTaskModel(ste));
        return res;
    }

    /**
     * Returns null when this module has no task for db.
     */
    public static SyncTaskModel getSyncTask(String db) {
        SyncTaskEntity ste = SettingsDb.getSync().getSyncTaskEntity(MOBILE_MODULE_ID, db);
        return ste == null ? null : new SyncTaskModel(ste);
    }

    public static String getAllowedVersion() {
        if (MainDbProvider.isOpened())
            return MainDbProvider.queryForString(
                    "SELECT CASE WHEN (MMAllowedVersion ISNULL OR cast(MMAllowedVersion AS int)>0) THEN " +
                            "ifnull(MMAllowedVersion, '') ELSE '0.0.0.0' END MMAllowedVersion FROM tblMobileModuleUser");
        return "0.0.0.0";
    }
}
