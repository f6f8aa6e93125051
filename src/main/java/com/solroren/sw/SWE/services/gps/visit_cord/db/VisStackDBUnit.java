package com.solroren.sw.SWE.services.gps.visit_cord.db;

import android.database.Cursor;
import android.util.Log;

import com.solroren.sw.SWE.services.gps.visit_cord.OutletCoordinates;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 *
 * StackDBUnit - responsible for managing requests to receive coordinates
 *
 * Data structure:
 * OLCard_Id->Lat+Lng
 *          ->Stime->Atime
 *          ->Timeout
 *
 */

public class VisStackDBUnit {

    /**
     * Converts between the milliseconds held in OutletCoordinates and the seconds stored in the
     * Timeout column, e.g. 90000 ms <-> 90 s.
     */
    private static final Long MSEC_IN_SEC = 1000L;
    /**
     * Kept as a String because it is concatenated straight into the cleanup SQL.
     */
    private static final String SEC_IN_30_DAYS = "2592000";//60*60*24*30

    /**
     * Creates a location request.
     * @param coordinates with parameters such as:
     *                   Olcard_Id, the timeout - the time in milliseconds for which the coordinates are provided,
     *                   and the coordinates themselves if they are already known.
     */
    public static void addReqToStack(OutletCoordinates coordinates){
        final String ID = "[ID]";
        final String TIMEOUT = "[TIMEOUT]";
        final String LATITUDE = "[LATITUDE]";
        final String LONGITUDE = "[LONGITUDE]";
        final String OVERWRITE_COORDINATES = "[OVERWRITECOORDINATES]";

        // REPLACE rewrites the whole row, but the IFNULL subqueries carry over an existing Stime
        // and Timeout. Re-adding a request for the same OLCard_Id therefore does not restart its
        // countdown. Lat, Lng and the overwrite flag are always replaced. Atime is a local julian
        // day, while Stime is in Unix seconds.
        final String REPLACE_COORDINATES =
                "REPLACE INTO visCoordStack " +
                        " (OLCard_Id," +
                        "Stime," +
                        "Atime," +
                        "Timeout," +
                        "Lat," +
                        "Lng," +
                        " OverwriteNotSyncedCoordinates)" +
                        "VALUES(" +
                        "[ID]," +//Olcard_Id
                        "IFNULL((SELECT Stime FROM visCoordStack e WHERE OLCard_Id=[ID]),strftime('%s','now')),"+//Stime
                        "julianday('now', 'localtime'), "+//Atime
                        "IFNULL((SELECT Timeout FROM visCoordStack e WHERE OLCard_Id=[ID]),[TIMEOUT])," +//Timeout
                        "[LATITUDE]," +//Lat
                        "[LONGITUDE]," +//Lng
                        "[OVERWRITECOORDINATES])";//OverwriteNotSyncedCoordinates

        // The literal "null" becomes SQL NULL. Both coordinates must be present, otherwise both
        // are stored as NULL.
        String lat = "null";
        String lng = "null";
        if(coordinates.getLatitude() != null && coordinates.getLongitude() != null) {
            lat = coordinates.getLatitude();
            lng = coordinates.getLongitude();
        }

        // Values are spliced in as text. Lat and Lng go in unquoted, so they must be numeric
        // strings. The timeout is converted to seconds, e.g. 120000 ms -> 120.
        String sql = REPLACE_COORDINATES.replace(ID, String.valueOf(coordinates.mOlCardId))
                .replace(TIMEOUT, String.valueOf(coordinates.mTimeout / MSEC_IN_SEC))
                .replace(LATITUDE, lat)
                .replace(LONGITUDE, lng)
                .replace(OVERWRITE_COORDINATES, (coordinates.getOverwriteNotSyncedCoordinates()) ? "1" : "0");
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(sql));

        Log.i("VisStackDBUnit addReqToStack", sql);
    }

    /**
     *S = Stime
     *T = Timeout
     *
     * For requests whose coordinates haven't been received yet and whose timeout hasn't expired:
     * 1. the timeout is set to the remaining time: S + T - now
     * 2. a stop flag is set (Atime =-1)
     */
    public static final String UPDATE_TIME_OUT_IN_STACK =
            "UPDATE visCoordStack SET " +
                    "Timeout = Stime + Timeout - strftime('%s','now'), " +
                    "Atime =-1 " +
                    "WHERE (Stime + Timeout - strftime('%s','now'))>0 " +
                    "AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''";

    /**
     *restarts the time count for stopped requests (Atime =-1)
     */
    public static final String UPDATE_START_TIME_IN_STACK = "UPDATE visCoordStack SET " +
            "Stime = strftime('%s','now'), " +
            "Atime = null " +
            "WHERE Atime=-1";

    /**
     * Update the timeout of pending requests and mark them as stopped
     *
     * @see VisStackDBUnit #UPDATE_TIME_OUT_IN_STACK
     */
    public static void updateTimeOutInStack(){
        // Only requests still waiting (no Lat/Lng) and not yet expired are frozen. Example:
        // Stime=1000, Timeout=300, now=1100 gives Timeout=200 and Atime=-1.
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(UPDATE_TIME_OUT_IN_STACK));
    }

    /**
     * Resets the start time of stopped requests to the current time
     *
     * @see VisStackDBUnit #UPDATE_START_TIME_IN_STACK
     */
    public static void updateStartTimeInStack(){
        // Meant to run after updateTimeOutInStack. Continuing the example, a restart at now=5000
        // sets Stime=5000, so the request now expires at 5200.
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(UPDATE_START_TIME_IN_STACK));
    }

    /**
     * newTimeout is the remaining seconds. Rows that already have coordinates are included as long
     * as time remains.
     */
    private static final String READ_ACTUAL_REQUESTS =
            "SELECT " +
                    "OLCard_Id," +
                    "Stime + Timeout - strftime('%s','now') AS newTimeout, " +
                    "OverwriteNotSyncedCoordinates " +
                    "FROM visCoordStack " +
                    "WHERE newTimeout > 0";

    /**
     * return a list of valid requests in stack
     */
    public static ArrayList<OutletCoordinates> getValidCoordRequests() {

        ArrayList<OutletCoordinates> res = new ArrayList<>();
        Cursor cursor = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand(READ_ACTUAL_REQUESTS)));

        // An empty result yields an empty list.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    long olCardId = cursor.getLong(OLCARD_ID);
                    // Column 1 here is newTimeout, so ATIME (=1) reads the same column as TIMEOUT
                    // would. It is converted back to ms, e.g. 200 -> 200000.
                    long timeOut = cursor.getLong(ATIME) * MSEC_IN_SEC;
                    boolean overwriteNotSyncedCoordinates = cursor.getInt(OVERWRITE_NOT_SYNCED_COORDINATES) > 0;

                    res.add(new OutletCoordinates(olCardId, timeOut, A_TIME_STOP_FLAG, overwriteNotSyncedCoordinates));
                    Log.i("VisStackDBUnit getValidCoordRequests", olCardId + " " + timeOut);
                }
                while (cursor.moveToNext());
            }
        }

        return res;
    }

    /**
     * The column order must match the index constants below. The [MIN]..[MAX] range is inclusive
     * at both ends.
     */
    private static final String READ_READY_COORDINATES =
            "SELECT " +
                    "OLCard_Id, " +
                    "Atime, " +
                    "ifnull(OverwriteNotSyncedCoordinates, 0) OverwriteNotSyncedCoordinates, " +
                    "Lat, " +
                    "Lng " +
                    "FROM visCoordStack " +
                    "WHERE OLCard_Id >= [MIN] AND OLCard_Id <= [MAX] AND ifnull(Lat,'') != '' AND ifnull(Lng,'') != '' ";
    /**
     * returns a list of records ready to send coordinates to the server
     * @param min lowest OLCard_Id to include
     * @param max highest OLCard_Id to include
     * @return records that already have coordinates
     */
    public static ArrayList<OutletCoordinates> getReadyCoordinates(long min, long max) {

        ArrayList<OutletCoordinates> res = new ArrayList<>();

        final String MIN = "[MIN]";
        final String MAX = "[MAX]";


        String sql = READ_READY_COORDINATES.replace(MIN, String.valueOf(min))
                                            .replace(MAX, String.valueOf(max));
        Cursor cursor = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand(sql)));

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    long olcardId = cursor.getLong(OLCARD_ID);
                    // Atime is a julian day with a fraction, hence the double.
                    double aTime = cursor.getDouble(ATIME);
                    boolean overwriteNotSyncedCoordinates = cursor.getInt(OVERWRITE_NOT_SYNCED_COORDINATES) > 0;

                    // Stored values are read as doubles and passed on as their String.valueOf
                    // text.
                    Double latitude = cursor.getDouble(LATITUDE);
                    Double longitude = cursor.getDouble(LONGITUDE);

                    // A timeout of -1 is passed because ready records are no longer waiting for a
                    // fix.
                    OutletCoordinates olCoord = new OutletCoordinates(olcardId, -1, aTime, overwriteNotSyncedCoordinates);
                    olCoord.setLatitude(String.valueOf(latitude));
                    olCoord.setLongitude(String.valueOf(longitude));

                    res.add(olCoord);
                    Log.i("VisStackDBUnit getReadyCoordinates", "olcard "+olcardId+" ltd "+latitude+" lng "+longitude);
                }
                while (cursor.moveToNext());
            }
        }
        return res;
    }

    /**
     * These indices are shared by both SELECTs: column 1 is newTimeout in one and Atime in the
     * other.
     */
    private static final int OLCARD_ID = 0;
    private static final int ATIME = 1;
    private static final int TIMEOUT = 1;
    private static final int OVERWRITE_NOT_SYNCED_COORDINATES = 2;
    private static final int LATITUDE = 3;
    private static final int LONGITUDE = 4;

    /**
     * The same -1 that UPDATE_TIME_OUT_IN_STACK writes into Atime to mark a stopped request.
     */
    private static final int A_TIME_STOP_FLAG = -1;

    /**
     * Deletes the request for the given outlet card
     */
    private static final String DELETE_READY_COORDINATE = "DELETE FROM visCoordStack WHERE OLCard_Id = [OL_ID] ";
    /**
     * Removes the row whatever its state, whether pending or with coordinates.
     */
    public static void deleteReadyCoordinate(long id){
        Log.i("VisStackDBUnit", "deleteReadyCoordinate id: " + id);
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(DELETE_READY_COORDINATE.replace("[OL_ID]", String.valueOf(id))));
    }

    //removes records older than 30 days
    private static final String CLEAN_UP_OLD_REQUESTS = "DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) - Stime > " + SEC_IN_30_DAYS;

    //removes expired requests that do not have coordinates
    private static final String CLEAN_UP_IRRELEVANT_REQUESTS = "DELETE FROM visCoordStack WHERE " +
            "cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) " +
            "AND ifnull(Lat,'') == '' " +
            "AND ifnull(Lng,'') == ''";

    /**
     * Creates the stack table if it doesn't exist and removes requests older than 30 days.
     * the magic number 2592000 is the number of seconds in 30 days.
     */
    public static void cleanUpOldRequests(){
        Log.i("VisStackDBUnit", "cleanUpOldRequests");
        // The table is created first so that the DELETE does not fail on a database where it does
        // not exist yet.
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand("" +
                "create table " +
                "if not exists visCoordStack" +
                "(OLCard_Id bigint primary key, Stime bigint, Atime float, Timeout int, Lat float, Lng float, OverwriteNotSyncedCoordinates int)"));
        // Removes rows whose Stime is more than 2592000 s old, with or without coordinates.
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(CLEAN_UP_OLD_REQUESTS));
    }

    /**
     * Removes requests whose timeout has expired and which have no coordinates
     */
    public static void cleanUpIrrelevantRequests(){
        Log.i("VisStackDBUnit", "cleanUpIrrelevantRequests");
        // Rows that have coordinates survive expiry; they are removed by deleteReadyCoordinate or
        // by the 30-day cleanup.
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(CLEAN_UP_IRRELEVANT_REQUESTS));
    }
}
