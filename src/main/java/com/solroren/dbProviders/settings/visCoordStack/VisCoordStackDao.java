/*
 * Keeps coordinate requests per outlet card in visCoordStack, where a row's deadline is Stime +
 * Timeout in epoch seconds and empty Lat/Lng mark it pending. updateTimeOutInStack pauses pending
 * rows by saving the seconds left and stamping Atime with A_TIME_STOP_FLAG. updateStartTimeInStack
 * resumes only stamped rows, so it must run after that call.
 */
package com.solroren.dbProviders.settings.visCoordStack;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.dbProviders.SettingsDb;

import java.util.List;

@Dao
public abstract class VisCoordStackDao {

    private static final long MSEC_IN_SEC = 1000;
    private static final String SEC_IN_30_DAYS = "2592000"; // 2592000 sec = 30 days * 24 hours * 60 min * 60 sec

    /**
     * Example: Stime 1000, Timeout 60 and now 1030 leave Timeout 30; rows already past their
     * deadline or holding coordinates are not touched.
     */
    @Query("UPDATE visCoordStack SET Timeout = Stime + Timeout - strftime('%s','now'), Atime =" + OutletCoordinates.A_TIME_STOP_FLAG
            + " WHERE (Stime + Timeout - strftime('%s','now'))>0 AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''")
    abstract public int updateTimeOutInStack();


    /**
     * Restarting from now keeps the saved remainder, so a Timeout of 30 ends 30 seconds after this
     * call.
     */
    @Query("UPDATE visCoordStack SET Stime = strftime('%s','now'), Atime = julianday('now', 'localtime') WHERE Atime=" + OutletCoordinates.A_TIME_STOP_FLAG)
    abstract public int updateStartTimeInStack();

    public long replace(OutletCoordinates data) {
        // Coordinates are kept only as a pair; if either is missing, both are cleared so the row
        // stays pending.
        if ((data.mLatitude == null) || (data.mLongitude == null)) {
            data.mLatitude = null;
            data.mLongitude = null;
        }

        // Stime and Timeout are copied from an existing row with the same card id and isFinish, so
        // rewriting a request keeps its deadline; only a new row takes now and mTimeout / 1000,
        // e.g. 60000 ms gives 60.
        String query = ("REPLACE INTO visCoordStack  (OLCard_Id,Stime,Atime,Timeout,Lat,Lng, OverwriteNotSyncedCoordinates, isFake, isFinish) " +
                "VALUES([ID],IFNULL((SELECT Stime FROM visCoordStack e WHERE OLCard_Id=[ID] AND isFinish=[ISFINISH]),strftime('%s','now')),julianday('now', 'localtime'), " +
                "IFNULL((SELECT Timeout FROM visCoordStack e WHERE OLCard_Id=[ID] AND isFinish=[ISFINISH]),[TIMEOUT]),[LATITUDE],[LONGITUDE],[OVERWRITECOORDINATES],[ISFAKE],[ISFINISH])")
                .replace("[ID]", String.valueOf(data.mOlCardId))
                .replace("[TIMEOUT]", String.valueOf(data.mTimeout / MSEC_IN_SEC))
                .replace("[LATITUDE]", data.mLatitude == null ? "null" : data.mLatitude.toString())
                .replace("[LONGITUDE]", data.mLongitude == null ? "null" : data.mLongitude.toString())
                .replace("[OVERWRITECOORDINATES]", data.mOverwriteNotSyncedCoordinates ? "1" : "0")
                .replace("[ISFAKE]", data.mIsFake ? "1" : "0")
                .replace("[ISFINISH]", data.mIsFinish ? "1" : "0");

        SupportSQLiteStatement statement = SettingsDb.get().compileStatement(query);
        try {
            return statement.executeInsert();
        } finally {
            // A close failure is printed, not thrown, so it cannot hide the insert's result or
            // exception.
            try {
                statement.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Query("DELETE FROM visCoordStack WHERE OLCard_Id = :olCardId AND isFinish = :isFinish")
    abstract public int deleteReadyCoordinate(long olCardId, boolean isFinish);



    @Query("SELECT OLCard_Id, -1 Timeout, Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish FROM visCoordStack WHERE OLCard_Id >= :minOlCardId AND OLCard_Id <= :maxOlCardId AND ifnull(Lat,'') != '' AND ifnull(Lng,'') != ''")
    abstract public List<OutletCoordinates> readReadyCoordinates(long minOlCardId, long maxOlCardId);



    /**
     * Returns live rows, answered or not, with Timeout turned into milliseconds left, e.g. 30
     * seconds gives 30000.
     */
    @Query("SELECT OLCard_Id,(Stime + Timeout - strftime('%s','now'))*1000 AS Timeout, OverwriteNotSyncedCoordinates, " + OutletCoordinates.A_TIME_STOP_FLAG + " Atime, Lat, Lng, isFake, isFinish FROM visCoordStack WHERE Stime + Timeout - strftime('%s','now') > 0")
    abstract public List<OutletCoordinates> readActualRequests();



    @Query("DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) - Stime > " + SEC_IN_30_DAYS)
    abstract public int cleanUpOldRequests();



    /**
     * Only pending rows expire here; answered rows stay until deleted or removed by the 30-day
     * cleanup.
     */
    @Query("DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) AND ifnull(Lat,'') == '' AND ifnull(Lng,'') == ''")
    abstract public int cleanUpIrrelevantRequests();

}
