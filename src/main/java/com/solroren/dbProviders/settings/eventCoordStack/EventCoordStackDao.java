/*
 * Keeps a per-session stack of coordinate requests in the eventCoordStack table and sorts them
 * into waiting, ready or stale rows. replace writes a request keyed by session id and keeps the
 * first Stime and Timeout, so repeated writes do not push the deadline back. One reader returns
 * only rows that already have both coordinates. The other returns every row whose deadline (Stime
 * + Timeout) is still ahead, with Timeout turned into remaining milliseconds.
 * updateTimeoutInStack, then later updateStartTimeInStack, freeze the remaining wait of rows
 * without coordinates and restart it from the current time. The delete queries remove finished,
 * month-old or expired empty rows.
 */
package com.solroren.dbProviders.settings.eventCoordStack;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.Transaction;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.dbProviders.SettingsDb;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class EventCoordStackDao {
    /**
     * Kept as a String because it is concatenated straight into the deleteOldRequests SQL; it
     * equals 30 * 86400 seconds.
     */
    private static final String SEC_IN_30_DAYS = "2592000"; //30 days
    private static final long MSEC_IN_SEC = 1000;
    /**
     * Atime value that marks a row frozen by updateTimeoutInStack until updateStartTimeInStack
     * picks it up.
     */
    private static final int A_TIME_STOP_FLAG = -1;

    /**
     * Database passed in by the subclass constructor; getReadyCoordinates queries it, while
     * replace goes through SettingsDb.get().
     */
    protected final RoomDatabase __db;

    protected EventCoordStackDao(RoomDatabase db) {
        this.__db = db;
    }

    /**
     * Builds the SQL by text substitution, so every value must end up as a valid SQL literal;
     * returns the row id from executeInsert. Atime is set to the local Julian day on every call,
     * which also clears a -1 freeze mark.
     */
    public long replace(OutletCoordinates coord) {
        // coordinates are stored either both or not at all
        if (coord.mLatitude == null || coord.mLongitude == null) {
            // This changes the caller's object too, so after the call it shows both coordinates as
            // null.
            coord.mLatitude = null;
            coord.mLongitude = null;
        }

        String request =
                "REPLACE INTO eventCoordStack" +
                        "(SessionId,Stime,Atime,Timeout,Lat,Lng, OverwriteNotSyncedCoordinates, isFake, isFinish)" +
                        " VALUES" +
                        " ([ID]," +
                                "IFNULL((SELECT Stime FROM eventCoordStack e WHERE SessionId=[ID]),strftime('%s','now'))," +
                                "julianday('now', 'localtime')," +
                                // при замене записи продолжаем использовать прежний таймаут!
                                // при первом создании - таймаут из запроса
                                "IFNULL((SELECT Timeout FROM eventCoordStack e WHERE SessionId=[ID]),[TIMEOUT])," +
                                "[LATITUDE],[LONGITUDE]," +
                                "[OVERWRITECOORDINATES]," +
                                "[ISFAKE]," +
                                "[ISFINISH]" +
                        ")";

        // Single quotes are doubled, so a session id like o'k becomes the literal 'o''k'; a null
        // id becomes the text 'null'.
        request = request.replace("[ID]", "'" + String.valueOf(coord.mSessionId).replace("'", "''") + "'");
        // Converts milliseconds to whole seconds with truncation, so 90500 gives 90. This value is
        // used only when no row exists yet for this session.
        request = request.replace("[TIMEOUT]", String.valueOf(coord.mTimeout / MSEC_IN_SEC));
        request = request.replace("[LATITUDE]", (coord.mLatitude == null ? "null" : coord.mLatitude.toString()));
        request = request.replace("[LONGITUDE]", (coord.mLongitude == null ? "null" : coord.mLongitude.toString()));
        request = request.replace("[OVERWRITECOORDINATES]", coord.mOverwriteNotSyncedCoordinates ? "1" : "0");
        request = request.replace("[ISFAKE]", coord.mIsFake ? "1" : "0");
        request = request.replace("[ISFINISH]", coord.mIsFinish ? "1" : "0");

        SupportSQLiteStatement statement = SettingsDb.get().compileStatement(request);

        try {
            return statement.executeInsert();
        } finally {
            // A failure while closing is only printed, so it never hides the insert result or an
            // exception from the insert.
            try{
                statement.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Each argument is pasted verbatim into IN (...), so callers must pass ready SQL literals such
     * as 'abc'. An empty array throws ArrayIndexOutOfBoundsException at SessionId[0].
     */
    public List<OutletCoordinates> getReadyCoordinates(String... SessionId) {
        StringBuilder selection = StringUtil.newStringBuilder();
        selection.append("SELECT SessionId, Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish, Timeout ");
        selection.append("FROM eventCoordStack ");
        selection.append("WHERE SessionId IN (");
        selection.append(SessionId[0]);
        for (int i = 1; i < SessionId.length; i++) {
            selection.append(',');
            selection.append(SessionId[i]);
        }
        // Only rows holding both coordinates are returned; NULL and empty text both count as
        // missing.
        selection.append(") AND ifnull(Lat,'') != '' AND ifnull(Lng,'') != ''");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(selection.toString(), 0);

        Cursor cursor = __db.query(statement);
        try {
            final int indexSessionId = cursor.getColumnIndexOrThrow("SessionId");
            final int indexATime = cursor.getColumnIndexOrThrow("Atime");
            final int indexOverwriteNotSyncedCoordinates = cursor.getColumnIndexOrThrow("OverwriteNotSyncedCoordinates");
            final int indexLat = cursor.getColumnIndexOrThrow("Lat");
            final int indexLng = cursor.getColumnIndexOrThrow("Lng");
            final int indexIsFake = cursor.getColumnIndexOrThrow("isFake");
            final int indexIsFinish = cursor.getColumnIndexOrThrow("isFinish");
            final int indexTimeout = cursor.getColumnIndexOrThrow("Timeout");

            final List<OutletCoordinates> result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                OutletCoordinates item = new OutletCoordinates();

                item.mSessionId = cursor.getString(indexSessionId);
                item.mATime = cursor.getDouble(indexATime);
                item.mOverwriteNotSyncedCoordinates = cursor.getInt(indexOverwriteNotSyncedCoordinates) != 0;

                if (cursor.isNull(indexLat))
                    item.mLatitude = null;
                else
                    item.mLatitude = cursor.getDouble(indexLat);

                if (cursor.isNull(indexLng))
                    item.mLongitude = null;
                else
                    item.mLongitude = cursor.getDouble(indexLng);

                item.mIsFake = cursor.getInt(indexIsFake) != 0;
                item.mIsFinish = cursor.getInt(indexIsFinish) != 0;

                // Timeout is read as stored, in seconds, unlike getActualRequests, which returns
                // the milliseconds left.
                item.mTimeout = cursor.getLong(indexTimeout);

                result.add(item);
            }

            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * For rows still waiting for coordinates and not yet expired, stores the seconds left in
     * Timeout and sets Atime to -1. Example: Stime 1000, Timeout 60 and now 1030 give Timeout 30.
     * Returns the number of rows changed.
     */
    @Transaction
    @Query("UPDATE eventCoordStack " +
                    "SET Timeout = Stime + Timeout - strftime('%s','now'), " +
                        "Atime = "+ A_TIME_STOP_FLAG+" " +
                    "WHERE (Stime + Timeout - strftime('%s','now'))>0 AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''")
    public abstract int updateTimeoutInStack();

    /**
     * Timeout already holds the seconds left when the row was frozen, so it is kept while
     * Stime is reset to now and Atime cleared.
     */
    @Transaction
    @Query("UPDATE eventCoordStack " +
            "SET Stime = strftime('%s','now'), " +
                 "Atime = null " +
            "WHERE Atime=" + A_TIME_STOP_FLAG)
    public abstract int updateStartTimeInStack();

    /**
     * Returns every unexpired row, with or without coordinates, and replaces Timeout with the
     * milliseconds left. Example: Stime 1000, Timeout 60 and now 1045 give 15000.
     */
    @Query("SELECT SessionId,Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish, (Stime + Timeout - strftime('%s','now'))*1000 AS Timeout " +
            "FROM eventCoordStack " +
            "WHERE Stime + Timeout - strftime('%s','now') > 0")
    public abstract List<OutletCoordinates> getActualRequests();

    /**
     * Removes the row for one session and returns 0 if none matched.
     */
    @Transaction
    @Query("DELETE FROM eventCoordStack WHERE SessionId=:sessionId")
    public abstract int deleteReadyCoordinate(final String sessionId);

    /**
     * Drops rows started more than 30 days ago, whether or not they have coordinates.
     */
    @Transaction
    @Query("DELETE FROM eventCoordStack WHERE cast(strftime('%s','now') as int) - Stime > " + SEC_IN_30_DAYS)
    public abstract int deleteOldRequests();

    /**
     * Drops rows whose deadline has passed and that have no coordinates. Rows with coordinates
     * stay until they are deleted by session or by age.
     */
    @Transaction
    @Query("DELETE FROM eventCoordStack WHERE " +
                    "cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) AND " +
                    "ifnull(Lat,'') == '' AND ifnull(Lng,'') == ''"
    )
    public abstract int deleteIrrelevantRequests();

}
