/*
 * Reads and deletes session GPS rows in tblEventSessionGPS by filling session ids into SQL
 * templates after escapeSql doubles their single quotes. Inserts and updates are handed to
 * VisitCoordDML.
 */
package com.solroren.sw.supervisor.services.gps.event.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;

public class OutletCardGPSDBUnit {
    /**
     * The placeholder here is unquoted, so getRecordByOlCardId adds the quotes and padding spaces
     * itself; the other templates already quote theirs.
     */
    private static final String sQueryById = "SELECT SessionId," +
            " Latitude, Longitude, Dlm, isFake,FinishLatitude,FinishLongitude" +
            " FROM tblEventSessionGPS WHERE SessionId = [sessionId]";

    private static final String sOutletHasFinishCoordinates =
            "SELECT 1 FROM tblEventSessionGPS WHERE SessionId = '[SessionId]'" +
            " AND FinishLatitude IS NOT NULL AND FinishLongitude IS NOT NULL";

    /**
     * Removes the row only while its start columns still hold the 85/-15 pair that VisitCoordDML
     * writes for a dismissed session.
     */
    private static final String sClearFakeCoord = "DELETE FROM tblEventSessionGPS " +
            "WHERE SessionId = '[SessionId]' AND Latitude = 85 AND Longitude = -15";

    /**
     * The GPS row is kept while an execution header for the same session exists.
     */
    private static final String sDeleteCoord = "DELETE FROM tblEventSessionGPS WHERE SessionId = '[ID]'" +
            " AND not exists(SELECT 1 FROM tblEventExecutionSessionH WHERE SessionId = '[ID]')";

    // Doubles single quotes so the value can't break out of an SQL string literal
    static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static boolean checkPreviousGPS(String outletCardId) {
        OutletCoordinates coordinates = getRecordByOlCardId(outletCardId, false);
        // True only for a stored row whose latitude is not 85 and whose longitude is not -15; a
        // missing row gives false.
        return coordinates != null && coordinates.mLatitude != 85 && coordinates.mLongitude != -15;
    }

    public static OutletCoordinates getRecordByOlCardId(String outletCardId, boolean isFinish) {
        // A null id is concatenated as the text null inside the quotes.
        String query = sQueryById.replace("[sessionId]", " '" + escapeSql(outletCardId) + "' ");
        try (Cursor cursor = MainDbProvider.query(query)) {
            OutletCoordinates gpsRecord = null;
            if (cursor.moveToFirst()) {
                // Only the first matching row is read. The start columns fill the coordinates
                // whatever isFinish is, and isFinish is only copied into the model. Dlm goes in as
                // the third constructor argument. No row gives null.
                gpsRecord = new OutletCoordinates(cursor.getString(0), -1, cursor.getDouble(3), false, isFinish);
                gpsRecord.mLatitude = cursor.getDouble(1);
                gpsRecord.mLongitude = cursor.getDouble(2);
                gpsRecord.mIsFake = cursor.getInt(4) == 1;
            }
            return gpsRecord;
        }
    }

    public static boolean hasFinishCoordinates(String outletCardId) {
        return MainDbProvider.hasRows(sOutletHasFinishCoordinates.replace("[SessionId]", escapeSql(outletCardId)));
    }

    public static void addRecord(final OutletCoordinates coordinates) {
        new VisitCoordDML(coordinates).execute();
    }

    public static void addFakeRecord(String outletCard) {
        new VisitCoordDML(outletCard, true).execute();
    }

    public static int delete(String id) {
        return MainDbProvider.getDb()
                .execute(sDeleteCoord.replace("[ID]", escapeSql(id)));
    }

    public static void deleteFake(String outletCardId) {
        MainDbProvider.execSQL(sClearFakeCoord.replace("[SessionId]", escapeSql(outletCardId)));
    }
}
