/*
 * Reads and writes the per-card GPS row in tblOutletCardGPS. Reads build SQL by putting the card
 * id into bracketed placeholders and query through MainDbProvider. Writes go to VisitCoordDML,
 * which runs one statement and then fires the VISIT_COORD notifier. A row holding 85/-15 is the
 * marker written by addFakeRecord, and checkPreviousGPS and deleteFake both recognise it by those
 * two values.
 */
package com.solroren.sw.SWE.services.gps.visit_cord.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.logback.Log;

import java.util.Locale;

public class OutletCardGPSDBUnit {
    /** Tag of changes to the visit coordinates (as BVisitGPSDBUnit in the builders mode). */
    public static final String COORD_UPDATE_TAG = "VISIT_COORD";
    private static final String sQueryById = "SELECT Latitude, Longitude, Dlm,  isFake,  FinishLatitude, FinishLongitude FROM tblOutletCardGPS WHERE OLCard_Id = [ID]";
    /**
     * The row is removed only when no tblOutletCardH row for the same card has edit=0; otherwise
     * the DELETE matches nothing.
     */
    private static final String sDeleteCoord = "OLCard_Id= [ID] " + "AND not exists(SELECT 1 FROM tblOutletCardH WHERE OLCard_id= [ID] " + " AND edit=0)";
    private static final String sOutletHasStartCoordinates = "SELECT 1 FROM tblOutletCardGPS WHERE OLCard_Id = [OLCard_Id] AND Latitude IS NOT NULL AND Longitude IS NOT NULL ";
    private static final String sOutletHasFinishCoordinates = "SELECT 1 FROM tblOutletCardGPS WHERE OLCard_Id = [OLCard_Id] AND FinishLatitude IS NOT NULL AND FinishLongitude IS NOT NULL ";
    private static final String sClearFakeCoord = "DELETE FROM tblOutletCardGPS WHERE OLCard_Id = %d  AND Latitude = 85 AND Longitude = -15";

    /**
     * True only when a row exists, both start coordinates are set, isFake is 0 and the point is
     * not 85/-15; a row written by addFakeRecord fails the last check.
     */
    public static boolean checkPreviousGPS(long olCardId) {
        OutletCoordinates visitCoordinates = getRecordByOlCardId(olCardId, false);
        return visitCoordinates != null && visitCoordinates.mLatitude != null && visitCoordinates.mLongitude != null && !visitCoordinates.mIsFake && visitCoordinates.mLatitude != 85 && visitCoordinates.mLongitude != -15;
    }

    /**
     * Returns null when the card has no row. Dlm (column 2) goes to the constructor with -1 and
     * false, and latitude and longitude are read as strings so that a SQL NULL stays null instead
     * of becoming a number.
     */
    public static OutletCoordinates getRecordByOlCardId(long olCardId, boolean overwriteNotSynced) {
        String qry = sQueryById.replace("[ID]", String.valueOf(olCardId));
        // try-with-resources closes the cursor on both return paths.
        try (Cursor c = MainDbProvider.query(qry)) {
            OutletCoordinates coord = null;
            if (c.moveToFirst()) {
                coord = new OutletCoordinates(olCardId, -1, c.getDouble(2), false, overwriteNotSynced);
                coord.mIsFake = c.getInt(3) == 1;
                String latitude = c.getString(0);
                String longitude = c.getString(1);
                coord.mLatitude = latitude == null ? null : Double.valueOf(latitude);
                coord.mLongitude = longitude == null ? null : Double.valueOf(longitude);
                return coord;
            }
            return coord;
        }
    }

    /**
     * A row counts only if both finish columns are non-null; with just one of them set the result
     * is false.
     */
    public static boolean hasFinishCoordinates(long olCardId) {
        return MainDbProvider.hasRows(sOutletHasFinishCoordinates.replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    /**
     * A row counts only if both start columns are non-null.
     */
    public static boolean hasStartCoordinates(long olCardId) {
        return MainDbProvider.hasRows(sOutletHasStartCoordinates.replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    public static void addRecord(OutletCoordinates coordinates) {
        Log.i("OutletCardGPSDBUnit", "addRecord" + coordinates.mLatitude + " id " + coordinates.mOlCardId);
        new VisitCoordDML(coordinates).execute();
    }

    /**
     * The dismiss statement writes the marker only when the card has no row yet, so an existing
     * row is kept.
     */
    public static void addFakeRecord(long olCardId) {
        Log.i("OutletCardGPSDBUnit", "addFakeRecord id " + olCardId);
        new VisitCoordDML(olCardId, true).execute();
    }

    public static int delete(long olCardId) {
        Log.i("OutletCardGPSDBUnit", "delete id " + olCardId);
        String sql = "DELETE FROM tblOutletCardGPS WHERE " + sDeleteCoord.replace("[ID]", String.valueOf(olCardId));
        return MainDbProvider.execSQL(sql);
    }

    /**
     * Deletes only the 85/-15 marker row of this card; Locale.US keeps the %d output in ASCII
     * digits.
     */
    public static void deleteFake(long olCardId) {
        MainDbProvider.execSQL(String.format(Locale.US, sClearFakeCoord,olCardId));
    }
}
