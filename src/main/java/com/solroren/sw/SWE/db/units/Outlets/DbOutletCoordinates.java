/*
 * Keeps outlet GPS coordinates in tblOutletCoordinates and stages edits in tblOutletCoordinates_E.
 * insertOutletCoordinatesEdit writes a pending row. saveEditData copies every pending row into the
 * main table and then clears the staging table, while cancelEditData only clears it. The
 * single-outlet cursor query reads both tables. The other readers use only the main table: whether
 * an outlet has real coordinates, a map from ids to LatLng, and the outlets still lacking
 * coordinates, where zero or (85, -15) counts as missing.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.territory.OutletModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;

import java.util.List;

public class DbOutletCoordinates {
    /**
     * Column names, also used as the keys read from the ContentValues passed to
     * insertOutletCoordinatesEdit.
     */
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String OL_ID = "OL_Id";
    public static final String PRECISION = "Precision";
    private static final String TAG = DbOutletCoordinates.class.getSimpleName();
    private static final String TABLE_NAME_E = "tblOutletCoordinates_E";
    /**
     * nullif turns 0 into NULL and ifnull turns NULL into the fake value, so a zero, null or fake
     * coordinate all fail the != test. For example, Latitude 0 becomes 85, and the row is not
     * counted.
     */
    private static final String sSqlHasCoordinates =
            "SELECT COUNT(1) HasCoordinates FROM tblOutletCoordinates WHERE OL_Id = [ol_Id] " +
            "AND ifnull(nullif(Latitude, 0), [fakeLatitude]) != [fakeLatitude] " +
            "AND ifnull(nullif(Longitude, 0), [fakeLongitude]) != [fakeLongitude]";
    /**
     * Both %s placeholders take the same id, and LIMIT 1 applies to the whole UNION ALL.
     */
    private static final String sSqlSelectOlCoordinates =
            "SELECT OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus, SyncSessNo " +
            "FROM tblOutletCoordinates_E WHERE OL_Id = %s " +
            "UNION ALL " +
            "SELECT OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus, SyncSessNo " +
            "FROM tblOutletCoordinates WHERE OL_Id = %s " +
            "LIMIT 1 ";
    // Outlets that have no coordinates or only the fake (85, -15) ones
    private static final String sSqlGetOlWithoutCoord =
            "SELECT o.OL_id, " +
            "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, " +
            "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress " +
            "FROM(" +
            "       SELECT OL_Id FROM tbloutlets " +
            "       WHERE OL_Id IN ([OL_ID]) " +
            "       AND Ol_id NOT IN " +
            "                       (" +
            "                       SELECT OL_Id FROM tblOutletCoordinates" +
            "                       )" +
            "       UNION ALL " +
            "       SELECT OL_Id FROM tblOutletCoordinates WHERE OL_Id IN ([OL_ID]) " +
            "                                                    AND ifnull(nullif(Latitude, 0), 85) = 85" +
            "                                                    AND ifnull(nullif(Longitude, 0), -15) = -15 " +
            ") sl " +
            "INNER JOIN tblOutlets o ON o.Ol_id = sl.Ol_id " +
            "LEFT JOIN " +
            "   (" +
            "   SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, " +
            "          sum(pref_id=-15 and prefValue='1') useRealName" +
            "   FROM tblPreferences " +
            "   WHERE Pref_Id IN(-15,-16)" +
            ") x " +
            " ";
    /**
     * Precision is copied from the stored row: it is 0 when that row's value is null, and NULL
     * when no stored row exists. Dlm is set to the current local Julian day and SyncStatus to 1.
     */
    private static final String sSqlInsertUpdateGPS =
            "INSERT OR REPLACE INTO " + TABLE_NAME_E + " (" +
                ""+ OL_ID + ", " +
                ""+ LATITUDE + ", " +
                ""+ LONGITUDE + ", " +
                ""+ PRECISION + ", " +
                "Dlm, " +
                "SyncStatus" +
            ") VALUES (" +
                "[outletId], " +
                "[latitude], " +
                "[longitude], " +
                "(SELECT ifnull("+ PRECISION + ",0) FROM tblOutletCoordinates WHERE " + OL_ID + " = [outletId]), " +
                "julianday('now','localtime'), " +
                "1" +
            ")";

    private DbOutletCoordinates() {

    }

    public static void insertOutletCoordinatesEdit(long outletId, ContentValues outletContentValues) {
        // Both keys must be present in the ContentValues, or toString on the missing value throws
        // a NullPointerException. The values go into the SQL as their string form.
        String query = sSqlInsertUpdateGPS
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[latitude]", outletContentValues.get(LATITUDE).toString())
                .replace("[longitude]", outletContentValues.get(LONGITUDE).toString());
        try {
            MainDbProvider.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get OlID from visit Id
     */
    public static long getOutletForVisit(long visitId) {
        String sql = "SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id='" + visitId+"'";
        return MainDbProvider.queryForLong(sql);
    }

    public static boolean hasCoordinates(final long olId) {
        String sSql = sSqlHasCoordinates
                .replace("[ol_Id]", String.valueOf(olId))
                .replace("[fakeLatitude]", String.valueOf(85))
                .replace("[fakeLongitude]", String.valueOf(-15));
        return MainDbProvider.queryForInt(sSql) != 0;
    }

    public static List<OutletModel> getOutletWithoutCoordinates(final String outletIds) {
        // String.replace substitutes every [OL_ID], so the comma-separated id list fills both IN
        // clauses.
        return TerritoryDao.get()
                .getOutletModels(sSqlGetOlWithoutCoord.replace("[OL_ID]",outletIds));
    }

    public static String getCoordinatesByOlId(long olId) {
        return String.format(sSqlSelectOlCoordinates, olId, olId);
    }

    /**
     * The outlet's coordinates row (query of getCoordinatesByOlId): the pending edit first.
     */
    public static Cursor getCoordibatesByOlId(long olId) {
        // The caller owns the returned cursor and closes it.
        return MainDbProvider.query(getCoordinatesByOlId(olId));
    }

    public static LongSparseArray<LatLng> getCoordinatesByOlId(final String ids) {

        // ids is a comma-separated list spliced into IN. Ids with no row get no entry, and pending
        // edits are not read.
        final String query = "SELECT OL_Id, Latitude, Longitude FROM tblOutletCoordinates where OL_Id in (" + ids + ")";
        final LongSparseArray<LatLng> coordinates = new LongSparseArray<>();

        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                coordinates.put(cursor.getLong(0), new LatLng(cursor.getDouble(1), cursor.getDouble(2)));
            }
        }

        return coordinates;
    }

    public static void saveEditData() {
        // The copy runs before the delete; in the reverse order the pending edits would be gone
        // before they reached tblOutletCoordinates.
        MainDbProvider.execBlock(new String[]{
                "REPLACE INTO tblOutletCoordinates (OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus) " +
                "   SELECT OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus " + "" +
                "FROM   tblOutletCoordinates_E",
                "DELETE FROM tblOutletCoordinates_E"});
    }

    public static void cancelEditData() {
        // Drops the pending edits of every outlet, not only one.
        MainDbProvider.execSQL("DELETE FROM tblOutletCoordinates_E");
    }
}
