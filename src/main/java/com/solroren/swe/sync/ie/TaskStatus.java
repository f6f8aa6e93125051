/*
 * Tracks sync sessions as rows of a sync table, one per sessNo and database name. create inserts a
 * New row and reads back its sessNo. get and getTasksToSync rebuild instances from cursors in
 * SELECT_FIELDS column order. save writes the status and taskNo back, stamping sent or received
 * times, and remove and removeAll delete rows. Queries rely on the SyncTaskStatus ids: New is
 * lowest, in-progress states lie between, and Loaded marks rows ready to import.
 */
package com.solroren.swe.sync.ie;

import android.database.Cursor;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Represents info about single task
 */
public class TaskStatus {
    /**
     * Keeps only the text before the first dot; every row created by create stores it as
     * mdbVersion.
     */
    public static final String CURRENT_MDB_VERSION = "1155f.14713".split("\\.")[0];

    private int           sessNo;                 // Session ID
    public long           taskNo;
    public SyncTaskStatus status;
    private int           flags;
    private int           shardId;               // MDB or shard Id
    private String        dbName;                 // subjectDb
    private boolean isFirstSync;
    private String        mdbVersion;


    // Columns to select from DB with prepared cursor (not using *)
    private static final String SELECT_FIELDS = "sessNo,taskNo,status,flags,shardId,isFirstSync,db,mdbVersion";

    private TaskStatus(String dbName, int flags, int shardId, boolean isFirstSync) {
        this.dbName = dbName;
        this.status = SyncTaskStatus.New;
        this.flags = flags;
        this.shardId = shardId;
        this.isFirstSync = isFirstSync;
        this.mdbVersion = CURRENT_MDB_VERSION;
    }

    /**
     * Column indexes follow SELECT_FIELDS, so reordering that list requires changing these reads;
     * index 6 is the db column.
     */
    private TaskStatus(Cursor dr) {
        this.sessNo = dr.getInt(0);
        this.taskNo = dr.getLong(1);
        this.status = SyncTaskStatus.valueOf(dr.getInt(2));
        this.flags = dr.getInt(3);
        this.shardId = dr.getInt(4);
        this.isFirstSync      = dr.getInt(5) != 0;
        this.dbName   =          dr.getString(6);
        this.mdbVersion = dr.getString(7);
    }

  /**
   * Creates new task
   * @param shardId Mdb/shard Id
   * @return new task
   */
  public static TaskStatus create(ISQLiteDatabase db, final String dbName, int flags, int shardId, boolean isFirstSync) {
        final TaskStatus taskStatus = new TaskStatus(dbName, flags, shardId, isFirstSync);

        try {
            // The insert and the read of the newest sessNo share one transaction, so the number
            // read back is the row just inserted.
            db.beginTransaction();

            db.execute("INSERT INTO sync(db,status,flags,shardId,isFirstSync,mdbVersion,created)" +
                    "select ?,?,?,?,?,'" + CURRENT_MDB_VERSION + "',julianday('now')",
                    dbName, taskStatus.status.getId(), flags, shardId, isFirstSync ? 1 : 0);

            taskStatus.sessNo = (int) db.queryForLong("select sessNo from sync where db=? order by sessNo desc limit 1", dbName);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // After the transaction ends, the highest sessNo for this database must still be ours;
        // otherwise the insert did not persist and creation fails.
        if ((int) db.queryForLong("select max(sessNo) from sync where db=?", dbName) != taskStatus.sessNo)
            throw new IllegalStateException("Unexpected ROLLBACK detected");

        return taskStatus;
    }

    public static TaskStatus get(ISQLiteDatabase db, int sessNo) {
        // Reads only the first matching row.
        try (Cursor c = db.query("SELECT " + SELECT_FIELDS + " FROM sync WHERE sessNo=" + sessNo)) {
            c.moveToNext();
            return new TaskStatus(c);
        }
    }

  /**
   * @return tasks of the given DB that are past New and not loaded yet, ordered by sessNo
   */
  public static LinkedList<TaskStatus> getTasksToSync(ISQLiteDatabase db, String dbName) {
        final LinkedList<TaskStatus> taskStatuses = new LinkedList<>();

        // Ascending sessNo order returns the oldest pending sessions first.
        try (Cursor dr = db.query("SELECT " + SELECT_FIELDS + " FROM sync " +
                "WHERE status<" + SyncTaskStatus.Loaded.getId() + " AND status>" + SyncTaskStatus.New.getId() + " AND db=? ORDER BY sessNo", dbName)) {
            while (dr.moveToNext()) {
                taskStatuses.add(new TaskStatus(dr));
            }
        }

        return taskStatuses;
    }

    /**
     * Saves current task status to DB
     */
    public void save(ISQLiteDatabase d) {
        // Sent and Loaded add a timestamp; ifnull keeps the first one, so saving Sent twice does
        // not move the sent time. Other statuses only update status and taskNo.
        final String s;
        switch (status) {
            case Sent:
                s = "sent=ifnull(sent,julianday('now')),";
                break;
            case Loaded:
                s = "received=ifnull(received,julianday('now')),";
                break;
            default:
                s = "";
        }
        d.execSQL("UPDATE sync SET " + s + "status=" + status.getId() + ", taskNo=" + taskNo + " WHERE sessNo=" + sessNo);
    }

    /**
     * Removes current task and all previous with status= New
     * @param d - Sync DB
     */
    public void remove(ISQLiteDatabase d) {
        // For sessNo 5 this deletes session 5 and any earlier session of the same database still
        // New, and keeps session 6 and later.
        d.execSQL("DELETE from sync WHERE db=? AND (sessNo=" + sessNo + " OR(sessNo<" + sessNo + " AND status=" + SyncTaskStatus.New.getId() + "))", dbName);
    }

    public static int getReadyToImportCount(ISQLiteDatabase db, String dbName) {
        // Uses the same filter as getTasksToImport, so the count equals that list's size on the
        // same data.
        return (int) db.queryForLong("SELECT count(*) FROM sync WHERE db=? AND status=" + SyncTaskStatus.Loaded.getId(), dbName);
    }

    public static ArrayList<Integer> getTasksToImport(ISQLiteDatabase db, String dbName) {
        final ArrayList<Integer> to = new ArrayList<>();
        // No ORDER BY, so the order is whatever SQLite returns.
        try (Cursor dr = db.query("SELECT sessNo FROM sync WHERE db=? AND status=" + SyncTaskStatus.Loaded.getId(), dbName)) {
            while (dr.moveToNext()) {
                to.add(dr.getInt(0));
            }
        }
        return to;
    }

    public static void removeAll(ISQLiteDatabase db, String dbName) {
        db.execSQL("DELETE from sync WHERE db=?", dbName);
    }

    public int getFlags() {
        return flags;
    }

    public int getSessNo() {
        return sessNo;
    }

    public int getShardId() {
        return shardId;
    }

    public String getDbName() {
        return dbName;
    }

    public boolean isFirstSync() {
        return isFirstSync;
    }

    public String getVersion() {
        return mdbVersion;
    }
}
