/*
 * Reads and writes the current user's record for today in tblMobileModuleUserTimeTrack: start and
 * end times as Julian day numbers, plus start and end coordinates. The save methods each change
 * part of today's row through an SQL REPLACE built on a LEFT JOIN. The check methods run SELECT 1
 * probes against the same row, and getDay maps it into a DayModel. Every statement picks the user
 * as the first row SQLite returns from tblMobileModuleUser and the day as julianday of local
 * midnight, so they address the same row only while that table and the local date stay unchanged.
 */
package com.solroren.sw.SWE.tracking.db;

import android.database.Cursor;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * All members are static and the class keeps no state of its own; each call runs its own statement
 * through DbBase.
 */
public class DbTimeLocation
{
    /**
     * Matches when today's row has a start time already passed and either an end time still ahead
     * or no end time. With start 08:00 and end 17:00, a call at 12:00 matches and one at 17:30
     * does not; with no end time any moment after 08:00 matches. Both comparisons are strict, so
     * the exact start instant does not match. If tblMobileModuleUser is empty the user subquery
     * yields NULL, the equality is never true and no row matches.
     */
    private static final String IS_WORK_PERMITTED = "SELECT 1 " +
                                                    "FROM tblMobileModuleUserTimeTrack mu " +
                                                    "WHERE " +
                                                    "mu.Date=julianday('now','localtime','start of day') AND " +
                                                    "mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) AND " +
                                                    "mu.StartTime IS NOT NULL AND " +
                                                    "( (mu.StartTime<julianday('now','localtime') AND mu.EndTime>julianday('now','localtime')) OR "+
                                                    "(julianday('now','localtime')>mu.StartTime AND mu.EndTime IS NULL))";
    /**
     * Matches once today's row has a start time, whether or not the day has also been ended.
     */
    private static final String CHECK_EXISTING_START_TIME =
                                            "SELECT 1 " +
                                            "FROM tblMobileModuleUserTimeTrack mu " +
                                            "WHERE " +
                                            "mu.Date=julianday('now','localtime','start of day') AND " +
                                            "mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) AND " +
                                            "mu.StartTime IS NOT NULL";

    /**
     * Matches once today's row has an end time; the start time is not checked, so an end saved
     * without a start also matches.
     */
    private static final String CHECK_EXISTING_END_TIME =
                                          "SELECT 1 " +
                                          "FROM tblMobileModuleUserTimeTrack mu " +
                                          "WHERE " +
                                          "mu.Date=julianday('now','localtime','start of day') AND " +
                                          "mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) AND " +
                                          "mu.EndTime IS NOT NULL";

    /**
     * Each save statement rewrites today's row whole. The LEFT JOIN carries the other columns over
     * from the existing row, so only the named columns change, except that saving the starting time
     * also clears the end time. With no row for today yet, those
     * carried columns come out NULL. SyncStatus is always set to 1.
     */
    private static final String SAVE_DAY_STARTING_TIME =
                                            "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) " +
                                            "SELECT ss.MobileModuleUserID, ss.Date, ss.StartTime, mu.StartLatitude, mu.StartLongitude, NULL, mu.EndLatitude, mu.EndLongitude,1 " +
                                            "FROM (SELECT " +
                                            "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, " +
                                            "julianday('now','localtime','start of day') Date, " +
                                            "julianday('now', 'localtime') StartTime) ss " +
                                            "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Keeps the stored start time and both locations and sets EndTime to now; with no row for
     * today, StartTime comes out NULL, so isWorkPermitted stays false for that row.
     */
    private static final String SAVE_DAY_ENDING_TIME =
                                        "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) " +
                                        "SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, mu.StartLatitude, mu.StartLongitude, ss.EndTime, mu.EndLatitude, mu.EndLongitude, 1 " +
                                        "FROM (SELECT "  +
                                        "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, " +
                                        "julianday('now','localtime','start of day') Date, " +
                                        "julianday('now', 'localtime') EndTime) ss " +
                                        "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * The bracketed tokens are placeholders that saveDayStartingLocation replaces with numbers
     * before the statement runs; both times and the end location are carried over unchanged.
     */
    private static final String SAVE_DAY_STARTING_LOCATION =
                                                    "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) " +
                                                    "SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, ss.StartLatitude, ss.StartLongitude, mu.EndTime, mu.EndLatitude, mu.EndLongitude, 1 " +
                                                    "FROM (SELECT " +
                                                    "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, " +
                                                    "julianday('now','localtime','start of day') Date, " +
                                                    "[StartLatitude] StartLatitude, " +
                                                    "[StartLongitude] StartLongitude) ss " +
                                                    "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Filled in by saveDayEndingLocation the same way; both times and the start location are
     * carried over unchanged.
     */
    private static final String SAVE_DAY_ENDING_LOCATION =
                                                    "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) "+
                                                    "SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, mu.StartLatitude, mu.StartLongitude, mu.EndTime, ss.EndLatitude, ss.EndLongitude, 1 " +
                                                    "FROM (SELECT " +
                                                    "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, " +
                                                    "julianday('now','localtime','start of day') Date, " +
                                                    "[EndLatitude] EndLatitude, " +
                                                    "[EndLongitude] EndLongitude) ss " +
                                                    "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Yields today's row for the first user, or no row when nothing has been saved today.
     */
    public final static String GET_DAY =
                                    "SELECT tt.StartTime, tt.StartLatitude, tt.StartLongitude, tt.EndTime, tt.EndLatitude, tt.EndLongitude "+
                                    "FROM tblMobileModuleUserTimeTrack tt "+
                                    "WHERE tt.Date = julianday('now','localtime','start of day') "+
                                    "AND tt.MobileModuleUserID = (SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1)";

    /**
     * Records the current local time as today's start, keeping any stored locations and clearing the end time.
     */
    public static void saveDayStartingTime()
    {
        DbBase.execute(SAVE_DAY_STARTING_TIME);
    }
    /**
     * Calling it again overwrites the earlier end time with the current one.
     */
    public static void saveDayEndingTime()
    {
        DbBase.execute(SAVE_DAY_ENDING_TIME);
    }

    /**
     * The coordinates go into the SQL text as Java decimal strings: String.valueOf gives 41.5 as
     * "41.5" and 0.0001 as "1.0E-4", both of which SQLite reads as real numbers.
     */
    public static void saveDayStartingLocation(double latitude, double longitude)
    {
        DbBase.execute(SAVE_DAY_STARTING_LOCATION
                .replace("[StartLatitude]",String.valueOf(latitude))
                .replace("[StartLongitude]",String.valueOf(longitude)));
    }

    /**
     * Same substitution as saveDayStartingLocation, writing only EndLatitude and EndLongitude.
     */
    public static void saveDayEndingLocation(double latitude, double longitude)
    {
        DbBase.execute(SAVE_DAY_ENDING_LOCATION
                .replace("[EndLatitude]",String.valueOf(latitude))
                .replace("[EndLongitude]",String.valueOf(longitude)));
    }

    /**
     * Returns true only when the probe yields a row; a null cursor or an empty result gives false.
     * The cursor is closed whenever one was opened.
     */
    public static boolean isWorkPermitted()
    {
        boolean isPerm = false;
        Cursor cursor = DbBase.open(IS_WORK_PERMITTED);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                isPerm = cursor.getCount() != 0;
            }
            cursor.close();
        }
        return isPerm;
    }

    /**
     * Once saveDayStartingTime has run today for the same user this stays true for the rest of the
     * local day, since later saves carry StartTime over.
     */
    public static boolean isStartTimeExisting()
    {
        boolean isExist = false;
        Cursor cursor = DbBase.open(CHECK_EXISTING_START_TIME);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                isExist = cursor.getCount() != 0;
            }
            cursor.close();
        }
        return isExist;
    }

    /**
     * A later saveDayStartingTime writes NULL into EndTime, so this turns false again after the
     * day is restarted.
     */
    public static boolean isEndTimeExisting()
    {
        boolean isExist = false;
        Cursor cursor = DbBase.open(CHECK_EXISTING_END_TIME);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                isExist = cursor.getCount() != 0;
            }
            cursor.close();
        }
        return isExist;
    }


    public static DayModel getDay()
    {
        final Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_DAY)));
        return new DbCollection<DayModel>(DayModel.class, cursor).getItem(0);
    }


    /**
     * Holds one GET_DAY row. Times are julianday values where one unit is a day, so a start at
     * 18:00 local lies 0.75 above that day's local-midnight value.
     */
    public static class DayModel
    {
        @Column(name = "StartTime")
        public double mStartTime;

        /**
         * Latitude and longitude fields hold the numbers last passed to the matching save location
         * method for today.
         */
        @Column(name = "StartLatitude")
        public double mStartLatitude;

        @Column(name = "StartLongitude")
        public double mStartLongitude;

        @Column(name = "EndTime")
        public double mEndTime;

        @Column(name = "EndLatitude")
        public double mEndLatitude;

        @Column(name = "EndLongitude")
        public double mEndLongitude;
    }

}
