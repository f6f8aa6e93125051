/*
 * Static database helpers for the visit-coordinate dialogs. They read and write outlet precision,
 * compute distances between the outlet and the visit's start and finish points, check whether
 * coordinates exist, and pass copying on to CopyCoordinatesDML. Each query is built by replacing
 * bracketed placeholders with numeric ids.
 */
package com.solroren.sw.SWE.dialogs.visCoord.db;

import android.util.Pair;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.logback.Log;

import java.util.List;

public class DataProxy {
    private final static String precisionQuery = "SELECT Precision FROM tblOutletCoordinates WHERE OL_ID = [ol_id]";
    public static final int INDOOR_MARKET_CONST = 0;

    /**
     * The UNION ALL yields one row of 1 from each table that holds the outlet. The result counts
     * as available when the int read by queryForInt equals 1.
     */
    private  static String SQL_IS_COORDINATES_AVAILABLE = "SELECT 1 FROM tblOutletCoordinates WHERE OL_Id = [OL_ID] " +
            "UNION ALL SELECT 1 FROM tblOutletCoordinates_E WHERE OL_Id = [OL_ID] ";

    private final static String updatePrecision = "UPDATE tblOutletCoordinates_E SET Precision = [precision] WHERE OL_Id = [ol_id];";

    private DataProxy() {

    }

    /**
     * Columns 0 and 1 are the outlet coordinates and columns 2 and 3 are the start or finish point
     * chosen by isFinish. The distance is rounded to zero decimals, and a null result becomes 0.
     */
    public static int getDistance(long olCardId, long outletId, boolean isFinish) {
        final Double result = MainDbProvider.queryFor(c -> Round.roundPositive(Location.distanceBetween(
                        c.getDouble(0),
                        c.getDouble(1),
                        c.getDouble(2),
                        c.getDouble(3))
                , 0), new OlVisCoordSC(olCardId, outletId, isFinish).getSqlCommand());
        Log.i("DataProxy", "distance " + result);
        return result != null ? result.intValue() : 0;
    }

    /** Distance at the visit's start. */
    public static int getDistance(long olCardId, long outletId) {
        return getDistance(olCardId, outletId, false);
    }

    private static final String PRECISION_VALUES_QUERY = "select LKey from tblGlobalLookup " +
            "where TableName='tblOutletCoordinates' and FieldName = 'Precision' order by LKey";

    /**
     * Unlike getDistance, NULL columns are checked first, and each distance is null when any of
     * its four inputs is null. For example, a visit with a start point but no finish point gives
     * (distance, null).
     */
    public static Pair<Integer, Integer> getVisitDistances(long olCardId, long outletId) {
        return MainDbProvider.queryFor(c -> {
            final Double olLat = c.isNull(0) ? null : c.getDouble(0);
            final Double olLng = c.isNull(1) ? null : c.getDouble(1);
            final Double startLat = c.isNull(2) ? null : c.getDouble(2);
            final Double startLng = c.isNull(3) ? null : c.getDouble(3);
            final Double finishLat = c.isNull(4) ? null : c.getDouble(4);
            final Double finishLng = c.isNull(5) ? null : c.getDouble(5);
            Integer startDistance = (olLat != null && olLng != null && startLat != null && startLng != null)
                    ? Integer.valueOf((int) Round.roundPositive(Location.distanceBetween(
                    olLat, olLng, startLat, startLng), 0))
                    : null;
            Integer finishDistance = (olLat != null && olLng != null && finishLat != null && finishLng != null)
                    ? Integer.valueOf((int) Round.roundPositive(Location.distanceBetween(
                    olLat, olLng, finishLat, finishLng), 0))
                    : null;
            return new Pair<>(startDistance, finishDistance);
        }, OlVisCoordSC.sGET_ALL_COORDINATES_BY_VISIT
                .replace("[olCardId]", String.valueOf(olCardId))
                .replace("[outletId]", String.valueOf(outletId)));
    }

    /**
     * This updates tblOutletCoordinates_E, while getOutletMaxInaccuracy reads
     * tblOutletCoordinates. If the outlet has no _E row, no row changes.
     */
    public static void setOutletMaxInaccuracy(int precision, long olId) {
        MainDbProvider.execSQL(updatePrecision.replace("[ol_id]", String.valueOf(olId))
                .replace("[precision]",String.valueOf(precision)));
    }

    public static int getOutletMaxInaccuracy(long olId) {
        return MainDbProvider.queryForInt(precisionQuery.replace("[ol_id]",String.valueOf(olId)));
    }

    public static void copyOutletCoordToVisit(long olCardId, boolean isFinish) {
        new CopyCoordinatesDML(olCardId, isFinish)
                .execute();
    }

    /**
     * The LKey values are read as strings; the dialog shows them and later parses the chosen one
     * with Integer.valueOf.
     */
    public static List<String> getCommonDistanceValues() {
        return MainDbProvider.queryForList(cursor -> cursor
                .getString(0), PRECISION_VALUES_QUERY);
    }

    public static boolean isCoordinatesAvailable(long outletId) {
        return MainDbProvider.queryForInt(SQL_IS_COORDINATES_AVAILABLE
                .replace("[OL_ID]", String.valueOf(outletId))) == 1;    }
}
