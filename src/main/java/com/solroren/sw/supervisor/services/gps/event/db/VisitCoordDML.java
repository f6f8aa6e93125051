/*
 * Turns one visit coordinate change into a single SQL statement on tblEventSessionGPS, runs it,
 * then fires Notifier.VISIT_COORD. getSqlCommand picks one of five templates. A fake record gets
 * the dismiss insert; a model asking to overwrite unsynced data gets the finish or start
 * overwrite; any other model gets the plain finish update or start replace. Placeholders are
 * filled by string replacement: the session id is escaped and quoted, null coordinates become SQL
 * null, and the fake flag becomes 1 or 0.
 */
package com.solroren.sw.supervisor.services.gps.event.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;

public class VisitCoordDML extends SqlCmd {

    /**
     * This is an UPDATE only, so with no row for the session nothing is written. Finish
     * coordinates therefore need an existing row. The row is marked SyncStatus 1.
     */
    private static final String REPLACE_FINISH_COORDINATES = "UPDATE tblEventSessionGPS SET FinishLatitude = [FINISH_LATITUDE]," +
            " FinishLongitude = [FINISH_LONGITUDE], Dlm = [ATIME], SyncStatus = 1," +
            " isFake = [ISFAKE] WHERE SessionId = [ID] ";

    /**
     * Sets SyncStatus 9 and touches only a row whose stored isFake already equals the new flag. A
     * mock fix never replaces a real one through this path, and a real fix never replaces a mock
     * one.
     */
    private static final String OVERWRITE_NOT_SYNCED_FINISH_COORDINATES = "UPDATE tblEventSessionGPS SET FinishLatitude = [FINISH_LATITUDE]," +
            " FinishLongitude = [FINISH_LONGITUDE], Dlm = [ATIME], SyncStatus = 9," +
            " isFake = [ISFAKE] WHERE SessionId = [SessionId] AND isFake = [ISFAKE]";

    /**
     * The left join copies any stored finish columns into the new row, so replacing start
     * coordinates keeps them; with no stored row they come out null.
     */
    private static final String REPLACE_COORDINATES = "REPLACE INTO tblEventSessionGPS (SessionId," +
            " Latitude, Longitude, Dlm, SyncStatus, isFake, FinishLatitude, FinishLongitude)" +
            " SELECT i.SessionId, i.Latitude, i.Longitude, i.Dlm, i.SyncStatus, i.isFake, " +
            "f.FinishLatitude, f.FinishLongitude" +
            " FROM (SELECT [ID] SessionId, [LATITUDE] Latitude, [LONGITUDE] Longitude, [ATIME] Dlm," +
            "1 SyncStatus, [ISFAKE] isFake) i" +
            " LEFT JOIN tblEventSessionGPS f ON f.SessionId=i.SessionId";

    /**
     * The first row always gets SyncStatus 9. A second row for the same session, with its old
     * SyncStatus, is added only when that session has an execution header and its GPS row is not
     * synced. As in REPLACE_COORDINATES, the left join carries the stored finish columns into the
     * first row.
     */
    private static final String OVERWRITE_NOT_SYNCED_COORDINATES = "REPLACE INTO " +
            "tblEventSessionGPS (SessionId, Latitude, Longitude, Dlm, SyncStatus, isFake, FinishLatitude, FinishLongitude)" +
            " SELECT i.SessionId, i.Latitude, i.Longitude, i.Dlm, i.SyncStatus, i.isFake, " +
            "f.FinishLatitude, f.FinishLongitude" +
            " FROM (SELECT [SessionId] SessionId, [LATITUDE] Latitude, [LONGITUDE] Longitude, [ATIME] Dlm," +
            " 9 SyncStatus, [ISFAKE] isFake) i" +
            " LEFT JOIN tblEventSessionGPS f ON f.SessionId=i.SessionId" +
            " UNION ALL" +
            " SELECT gps.SessionId, [LATITUDE], [LONGITUDE], [ATIME], gps.SyncStatus, [ISFAKE], gps.FinishLatitude, gps.FinishLongitude" +
            " FROM tblEventSessionGPS gps INNER JOIN tblEventExecutionSessionH ees ON" +
            " ees.SessionId =  gps.SessionId" +
            " WHERE ees.SessionId = (SELECT SessionId FROM tblEventExecutionSessionH" +
            " WHERE SessionId = [SessionId] LIMIT 1) AND ( " + SyncStatusFlag.qryIsSynced("gps.SyncStatus") + " )=0 ";

    /**
     * Writes the 85/-15 pair stamped with the local current Julian day only when the session has
     * no row yet, so existing coordinates are never overwritten. isFake and the finish columns are
     * left out of the column list.
     */
    private static final String WRITE_DISMISS_COORD =
            "REPLACE INTO tblEventSessionGPS (SessionId, Latitude, Longitude, Dlm, SyncStatus)  " +
            "SELECT [ID],85,-15,julianday('now', 'localtime'),1  " +
            "WHERE NOT EXISTS (  SELECT 1  FROM  tblEventSessionGPS WHERE SessionId = [ID]  LIMIT 1)";

    private OutletCoordinates coordinates;

    private String sessionId;

    /**
     * Set only by the two-argument constructor; when it is true getSqlCommand does not read
     * coordinates.
     */
    private boolean isFakeCoord = false;

    public VisitCoordDML(OutletCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public VisitCoordDML(String sessionID, boolean isFake) {
        this.isFakeCoord = isFake;
        this.sessionId = sessionID;
    }

    @Override
    public String getSqlCommand() {
        // The fake flag is checked before anything else, so the session-id constructor needs no
        // model.
        if (isFakeCoord) {
            return WRITE_DISMISS_COORD.replace("[ID]", "'" + OutletCardGPSDBUnit.escapeSql(sessionId) + "'");
        } else {
            // The overwrite flag is checked before the plain paths, and inside each branch
            // mIsFinish chooses the finish template.
            if (coordinates.mOverwriteNotSyncedCoordinates) {
                if (coordinates.mIsFinish) {
                    // Example: session O'K with latitude 50.4, longitude null and fake false gives
                    // SessionId = 'O''K', FinishLatitude = 50.4, FinishLongitude = null, isFake =
                    // 0.
                    return OVERWRITE_NOT_SYNCED_FINISH_COORDINATES.replace("[SessionId]", "'" + OutletCardGPSDBUnit.escapeSql(coordinates.mSessionId) + "'")
                            .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ?
                                    "null" : coordinates.mLatitude.toString())
                            .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ?
                                    "null" : coordinates.mLongitude.toString())
                            .replace("[ATIME]", String.valueOf(coordinates.mATime))
                            .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
                } else {
                    // [SessionId] and the value placeholders appear more than once in this
                    // template; String.replace fills every occurrence.
                    return OVERWRITE_NOT_SYNCED_COORDINATES.replace("[SessionId]", "'" + OutletCardGPSDBUnit.escapeSql(coordinates.mSessionId) + "'")
                            .replace("[LATITUDE]", coordinates.mLatitude == null ?
                                    "null" : coordinates.mLatitude.toString())
                            .replace("[LONGITUDE]", coordinates.mLongitude == null ?
                                    "null" : coordinates.mLongitude.toString())
                            .replace("[ATIME]", String.valueOf(coordinates.mATime))
                            .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
                }
            } else if (coordinates.mIsFinish) {
                return REPLACE_FINISH_COORDINATES.replace("[ID]", "'" + OutletCardGPSDBUnit.escapeSql(coordinates.mSessionId) + "'")
                        .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ?
                                "null" : coordinates.mLatitude.toString())
                        .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ?
                                "null" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
            } else {
                return REPLACE_COORDINATES.replace("[ID]", "'" + OutletCardGPSDBUnit.escapeSql(coordinates.mSessionId) + "'")
                        .replace("[LATITUDE]", coordinates.mLatitude == null ?
                                "null" : coordinates.mLatitude.toString())
                        .replace("[LONGITUDE]", coordinates.mLongitude == null ?
                                "null" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
            }
        }
    }

    /**
     * Notifies only after execSQL returns, so listeners read the row as written.
     */
    public void execute() {
        MainDbProvider.execSQL(getSqlCommand());
        Notifier.VISIT_COORD.fireEvent();
    }
}
