/*
 * Reads and writes GPS data that links an outlet's stored coordinates to a visit session, using
 * SQL templates whose bracketed placeholders are filled with String.replace before being run
 * through MainDbProvider. getDistance joins the outlet's coordinates with the session's start or
 * finish point and returns the distance as a rounded int. Two small lookups report whether an
 * outlet has a coordinates row and read its Precision value. copyOutletCoordToVisit writes the
 * outlet's coordinates into the session's start or finish columns and then fires the VISIT_COORD
 * notifier so listeners reload.
 */
package com.solroren.sw.supervisor.gps.dialogs.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.logback.Log;

public class DataProxy {

    private static final String precisionQuery =
            "SELECT " +
                    "Precision " +
                    "FROM tblOutletCoordinates " +
                    "WHERE " +
                    "OL_ID = [ol_id]";

    /**
     * The two tables are joined with no shared column, so the session row and the outlet row are
     * simply paired by their own filters; [Latitude] and [Longitude] are swapped for start or
     * finish column names by getOlVisCoordSCSql.
     */
    private static final String Query =
            " SELECT " +
                    "olCoord.Latitude AS outletLatitude," +
                    "olCoord.Longitude AS outletLongitude," +
                    "event.[Latitude] AS eventLongitude," +
                    "event.[Longitude] AS eventLatitude " +
                    "FROM tblOutletCoordinates olCoord," +
                    "tblEventSessionGPS event " +
                    "WHERE " +
                    "event.SessionId = [SessionId] " +
                    "AND olCoord.OL_Id = [OL_Id]";

    public static int getDistance(String sessionId, long olId, boolean isFinishPoint) {
        double result = 0;
        String query = getOlVisCoordSCSql(sessionId, olId, isFinishPoint);

        // The cursor is closed by try-with-resources; when no row matches, result stays 0 and the
        // method returns 0.
        try (Cursor cr = MainDbProvider.query(query)) {
            if(cr.moveToFirst()) {
                // Values are read by column position: outlet latitude and longitude first, then
                // the two event columns in the order they appear in the SELECT.
                result = Location.distanceBetween(cr.getDouble(0), cr.getDouble(1), cr.getDouble(2), cr.getDouble(3));
                result = Round.roundPositive(result, 0);
            }
        }

        Log.i("DataProxy", "distance " + result);
        return (int)result;
    }

    private static String getOlVisCoordSCSql(String mSelectedSession, long mSelectedOutletId, boolean isFinishPoint) {
        // With isFinishPoint true, event.[Latitude] becomes event.FinishLatitude and
        // event.[Longitude] becomes event.FinishLongitude; the session id is wrapped in quotes,
        // while the numeric outlet id is inserted bare.
        return Query.replace("[SessionId]", " '" + mSelectedSession + "' ")
                .replace("[Latitude]", isFinishPoint ? "FinishLatitude" : "Latitude")
                .replace("[Longitude]", isFinishPoint ? "FinishLongitude" : "Longitude")
                .replace("[OL_Id]", String.valueOf(mSelectedOutletId));
    }

    private static final String SQL_IS_COORDINATES_AVAILABLE = "SELECT 1 FROM tblOutletCoordinates WHERE OL_Id = [OL_ID] ";

    public static boolean isCoordinatesAvailable(long olId) {
        String query = SQL_IS_COORDINATES_AVAILABLE.replace("[OL_ID]", String.valueOf(olId));
        // "SELECT 1" returns 1 for an existing row, so the method is true only when queryForLong
        // yields exactly 1.
        return MainDbProvider.queryForLong(query) == 1;
    }

    public static int getOutletMaxInaccuracy(long olId) {
        String query = precisionQuery.replace("[ol_id]", String.valueOf(olId));
        return MainDbProvider.queryForInt(query);
    }

    /**
     * REPLACE INTO writes the session's start point from the outlet whose id is the session's item
     * of type 0, clearing both finish columns, setting IsFake to 0, SyncStatus to 1, and DLM to
     * the current local Julian day.
     */
    private static final String S_COPY_OUTLET_COORD_TO_START_EVENT_GPS_SQL =
            "REPLACE INTO tblEventSessionGPS " +
                    "(SessionId, Latitude, Longitude, IsFake, FinishLatitude, FinishLongitude, DLM, SyncStatus) " +
                    "SELECT " +
                    "ed.SessionId, oc.Latitude, oc.Longitude, 0, null, null, julianday('now', 'localtime'), 1 " +
                    "FROM tblEventExecutionSessionD_E ed, tblOutletCoordinates oc " +
                    "WHERE ed.SessionId='[sessionId]' " +
                    "AND ed.ItemTypeId=0 " +
                    "AND oc.OL_Id=cast(ed.ItemId as integer)";

    /**
     * Fills only the finish columns of an existing session row; the placeholder occurs twice, and
     * String.replace substitutes every occurrence.
     */
    private static final String S_COPY_OUTLET_COORD_TO_FINISH_EVENT_GPS_SQL =
            "UPDATE tblEventSessionGPS " +
                    "SET (FinishLatitude, FinishLongitude) = (SELECT oc.Latitude, oc.Longitude " +
                    "FROM tblEventExecutionSessionD_E ed, tblOutletCoordinates oc " +
                    "WHERE ed.SessionId='[sessionId]' " +
                    "AND ed.ItemTypeId=0 " +
                    "AND oc.OL_Id=cast(ed.ItemId as integer)) " +
                    "WHERE SessionId='[sessionId]'";

    public static void copyOutletCoordToVisit(String sessionId, boolean isFinishCoord) {
        String queryTemplate = isFinishCoord ? S_COPY_OUTLET_COORD_TO_FINISH_EVENT_GPS_SQL : S_COPY_OUTLET_COORD_TO_START_EVENT_GPS_SQL;
        String query = queryTemplate.replace("[sessionId]", sessionId);
        MainDbProvider.execSQL(query);
        // Fired after the write, so listeners reload already-stored coordinates.
        Notifier.VISIT_COORD.fireEvent();
    }

}
