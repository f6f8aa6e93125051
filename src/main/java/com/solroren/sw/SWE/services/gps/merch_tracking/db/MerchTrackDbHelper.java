/*
 * Writes GPS track points into tblMerchCoordinates and answers two questions about today's work
 * from the main database. Both addTrackRecord overloads wrap their input in a GpsTrackSC, which
 * builds a REPLACE statement by filling placeholders in a SQL template. The statement runs only
 * while MainDbProvider reports the database open. needToTrack and isShowWorkingDayPrompt each run
 * one fixed scalar query and compare its result with 1.
 */
package com.solroren.sw.SWE.services.gps.merch_tracking.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.services.gps.merch_tracking.MerchTrackingObject;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

public class MerchTrackDbHelper {

    private static final String TAG = MerchTrackDbHelper.class.getName();
	/**
	 * The query yields 1 when any of today's time-track rows still has no EndTime, and 0 when all
	 * of them are closed. It yields NULL when today has no rows, because max over no rows is NULL.
	 */
	private static final String TRACKED_TODAY = "SELECT max(EndTime IS NULL) " +
			"FROM tblMobileModuleUserTimeTrack " +
			"WHERE date(Date) = date('now', 'localtime')";

    /**
     * Four terms are ANDed, so the result is 1 only if preference 397 is 3, 4 or 5, the user
     * option is '1', the latest time-track row dated today has no EndTime, and every outlet on a
     * route scheduled for today (as Date or NextDate) has a non-draft outlet card dated today.
     * Example: 3 route outlets with 2 visited gives count 3 and sum 2, so the result is 0. With no
     * route outlets, count 0 is compared with sum NULL, giving NULL, which ifnull turns into 1.
     */
    private static final String SHOW_END_WORKING_DAY_PROMPT =
            "SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=397 AND PrefValue IN('3','4','5')) " +
                    "AND EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='Allow\u0421losingWorkingDayAfterCompletingRoute' AND Value='1') " +
                    "AND EXISTS(SELECT 1 FROM tblMobileModuleUserTimeTrack WHERE Date=(SELECT max(Date) FROM tblMobileModuleUserTimeTrack WHERE date(Date)=date('now', 'localtime')) AND EndTime IS NULL) " +
                    "AND ifnull(( SELECT count(*)=sum(visited) " +
                    "FROM (" +
                    "SELECT ro.Ol_id, max(v.OL_Id IS NOT NULL) visited " +
                    "FROM tblMobileModuleUser u, tblRouteCalculetedDays rcd, tblRoutes r, tblOutletRoutes ro " +
                    "LEFT JOIN tblOutletCardH v ON v.OL_Id=ro.OL_Id AND date(v.OLCardDate)=date('now','localtime') AND v.Draft=0 " +
                    "WHERE u.OrgStructureID=rcd.OrgStructureID " +
                    "AND julianday('now','localtime','start of day') IN (rcd.Date, rcd.NextDate) " +
                    "AND u.OrgStructureID=r.OrgStructureID " +
                    "AND rcd.Route_Id=r.Route_Id " +
                    "AND r.Route_Id=ro.Route_Id " +
                    "GROUP BY ro.Ol_id)), 1) AllOutletsVisited ";

    public static void addTrackRecord(MerchTrackingObject trackObj) {
        if (trackObj == null) {
            Log.e(TAG, "MerchTrackingObject can't be NULL");
        } else {
            GpsTrackSC sc = new GpsTrackSC(trackObj);
            // When the database is closed the point is dropped without a log entry, and nothing
            // keeps it for a later write.
            if (MainDbProvider.isOpened())
                MainDbProvider.execSQL(sc.getSqlCommand());
        }
    }

    /*
    * Writes a visit coordinate into the movement coordinates table.
    */

    public static void addTrackRecord(OutletCoordinates visitCoordinate) {
        if (visitCoordinate == null) {
            Log.e(TAG, "OutletCoordinates can't be NULL");
        } else {
            GpsTrackSC sc = new GpsTrackSC(visitCoordinate);
            if (MainDbProvider.isOpened())
                MainDbProvider.execSQL(sc.getSqlCommand());
        }
    }

    public static boolean needToTrack() {
		// True only when the query returns exactly 1, meaning some time-track row for today is
		// still open. A day whose rows are all closed gives 0 and false.
		return MainDbProvider.queryForLong(TRACKED_TODAY) == 1;
    }

    public static boolean isShowWorkingDayPrompt() {
        // Every term is an EXISTS or an ifnull, so the combined value is 0 or 1, never NULL.
        return MainDbProvider.queryForInt(SHOW_END_WORKING_DAY_PROMPT) == 1;
    }

    /**
     * As built by addTrackRecord, exactly one of its two fields is non-null. getSqlCommand chooses
     * the full replaceCommand row for a MerchTrackingObject and the shorter insertVisCoord row for
     * an OutletCoordinates.
     */
    private static final class GpsTrackSC extends SqlCmd {

        /**
         * Id reuses the Id of a row with the same Atime, so REPLACE overwrites that row; otherwise
         * Id is the current Unix time in milliseconds. String.replace substitutes every occurrence, so
         * [ATIME] fills both the lookup and the stored value.
         */
        private static final String insertVisCoord = "REPLACE INTO tblMerchCoordinates " +
                "(Id, Atime, Latitude, Longitude, SatQty, SyncStatus) " +
                "VALUES (" +
                "IFNULL((SELECT Id FROM tblMerchCoordinates WHERE datetime(Atime) = datetime([ATIME])),[ID])"
                + ",[ATIME]"
                + ",[LATITUDE]"
                + ",[LONGITUDE]"
                + ",-5" // SatQty
                + ",3"
                + ")";


        /**
         * The Id is reused the same way as in insertVisCoord. Stime, however, is looked up by the
         * caller's [ID], not the resolved Id, so an existing row with that Id keeps its first
         * Stime and a new row gets the current local julian day. Values are spliced in as raw SQL
         * text.
         */
        private static final String replaceCommand = "REPLACE INTO tblMerchCoordinates("
                + "Id"
                + ",Atime"
                + ",Latitude"
                + ",Longitude"
                + ",Stime"
                + ",Altitude"
                + ",Accuracy"
                + ",SatQty"
                + ",Bearing"
                + ",Speed"
                + ",Interval"
                + ",Timeout"
                + ",SyncStatus"
                + ") VALUES("
                + "IFNULL((SELECT Id FROM tblMerchCoordinates WHERE datetime(Atime) = datetime([_ATIME])),[ID])"
                + ",[_ATIME]"
                + ",[_LATITUDE]"
                + ",[_LONGITUDE]"
                + ",IFNULL((SELECT Stime FROM tblMerchCoordinates e WHERE Id=[ID]),julianday('now','localtime'))"
                + ",[_ALTITUDE]"
                + ",[_ACCURACY]"
                + ",[_SATQTY]"
                + ",[_BEARING]"
                + ",[_SPEED]"     // m/sec
                + ",[INTERVAL]"
                + ",[TIMEOUT]"
                + ",3"            // SyncStatus
                + ")";

        private final MerchTrackingObject mTrackitem;

        private final OutletCoordinates mOutletCoordinates;


        private GpsTrackSC(MerchTrackingObject trackObj) {
			this.mTrackitem = trackObj;
            this.mOutletCoordinates = null;
        }

        private GpsTrackSC(OutletCoordinates outletCoordinates) {
            this.mTrackitem = null;
            this.mOutletCoordinates = outletCoordinates;
        }

        @Override
        public String getSqlCommand() {
            return (mTrackitem != null) ? constrMainQuery() : constrVisCoordQuery();
        }

        private String constrMainQuery() {
            // Timeout and interval both read READ_COORDINATE_FREQUENCY, so rows written here hold
            // the same value in both columns.
            String timeout = String.valueOf(UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get());
            String interval = String.valueOf(UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get());

            String lat;
            String lon;
            String alt;
            String acc;
            String brng;
            String spd;
            String atime;

            // Without a location, every coordinate column and Atime become SQL null. A null Atime
            // matches no row in the Id lookup, so the row is keyed by the item's own id.
            if (mTrackitem.location != null) {
                lat = String.valueOf(mTrackitem.location.getLatitude());
                lon = String.valueOf(mTrackitem.location.getLongitude());
                alt = String.valueOf(mTrackitem.location.getAltitude());
                acc = String.valueOf(mTrackitem.location.getAccuracy());
                brng = String.valueOf(mTrackitem.location.getBearing());
                spd = String.valueOf(mTrackitem.location.getSpeed());
                // Atime is stored as a local julian day number, which datetime(Atime) in the
                // lookup can compare with existing rows.
                atime = "julianday('now','localtime')";
            } else {
                lat = "null";
                lon = "null";
                alt = "null";
                acc = "null";
                brng = "null";
                spd = "null";
                atime = "null";
            }

            // The placeholders are all distinct and the substituted text contains no brackets, so
            // the order of the replace calls does not change the result. Numbers go in unquoted;
            // for example, latitude 50.45 becomes the literal 50.45.
            String query = replaceCommand
                    .replace("[ID]", String.valueOf(mTrackitem.id))
                    .replace("[_ATIME]", atime)
                    .replace("[_LATITUDE]", String.valueOf(lat))
                    .replace("[_LONGITUDE]", String.valueOf(lon))
                    .replace("[_ALTITUDE]", String.valueOf(alt))
                    .replace("[_ACCURACY]", acc)
                    .replace("[_SATQTY]", String.valueOf(mTrackitem.satQty))
                    .replace("[_BEARING]", String.valueOf(brng))
                    .replace("[_SPEED]", String.valueOf(spd))
                    .replace("[INTERVAL]", String.valueOf(interval))
                    .replace("[TIMEOUT]", String.valueOf(timeout));

			Log.i(TAG, query);

			return query;
        }

        private String constrVisCoordQuery() {
            // mATime is inserted as its String.valueOf text, and a null latitude or longitude
            // becomes SQL null. checkSettingsDB takes this path only when latitude is set, so from
            // there only longitude can be null.
            return insertVisCoord.replace("[ID]", String.valueOf(System.currentTimeMillis()))
                    .replace("[ATIME]", String.valueOf(mOutletCoordinates.mATime))
                    .replace("[LATITUDE]", mOutletCoordinates.mLatitude == null
                            ? "null"
                            : mOutletCoordinates.mLatitude.toString())
                    .replace("[LONGITUDE]", mOutletCoordinates.mLongitude == null
                            ? "null"
                            : mOutletCoordinates.mLongitude.toString());
        }
    }
}
