/*
 * Records the start and end of a session in tblSessionSneak, keyed by session id, with a
 * calculated time, a details hash and the time zone name and raw offset for each end. The table
 * must be created first. addStartSneak must run before setFinishSneak, because the finish step
 * only updates an existing row. cancelSessionSneak deletes the row.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.dbProviders.MainDbProvider;

import java.util.TimeZone;

public final class DbTimeSneakSession
{
    private static final String SQL_CREATE_SESSION_SNEAK_TABLE =
            "CREATE TABLE IF NOT EXISTS tblSessionSneak" +
                    " (" +
                    "SessionId NVARCHAR(255) PRIMARY KEY, " +
                    "EventId NVARCHAR(255), " +
                    "StartTime BIGINT NOT NULL, " +
                    "StartDetails VARCHAR(255) NOT NULL, " +
                    "StartTimeZoneName VARCHAR(255), " +
                    "StartTimeZoneOffset BIGINT, " +
                    "EndTime BIGINT, " +
                    "EndDetails VARCHAR(255), " +
                    "EndTimeZoneName VARCHAR(255), " +
                    "EndTimeZoneOffset BIGINT " +
                    ")";
    /**
     * INSERT OR IGNORE keeps the first start for a session id, so repeating the start does not
     * overwrite the original time.
     */
    private static final String SQL_ADD_START_SNEAK =
            "INSERT OR IGNORE INTO tblSessionSneak (" +
                    "SessionId, " +
                    "EventId, " +
                    "StartTime, " +
                    "StartDetails, " +
                    "StartTimeZoneName, " +
                    "StartTimeZoneOffset" +
                    ") VALUES(?, ?, ?, ?, ?, ?)";
    /**
     * If no row exists for the session id, the update changes nothing and the end data is lost
     * without an error.
     */
    private static final String SQL_SET_FINISH_SNEAK =
        "UPDATE tblSessionSneak SET " +
                "EndTime = ?," +
                "EndDetails = ?, " +
                "EndTimeZoneName = ?, " +
                "EndTimeZoneOffset = ? " +
            "WHERE " +
                "SessionId = ? ";

    private static final String SQL_DELETE_SNEAK = "DELETE FROM tblSessionSneak WHERE SessionId = ?";


    public static void createSneakTable()
    {
        MainDbProvider.execSQL(SQL_CREATE_SESSION_SNEAK_TABLE);
    }

    public static void addStartSneak(String sessionId, String eventId, long calcTime, String hash, TimeZone timeZone)
    {
        // the literal string "null" means no details and is stored as an empty text
        String details = hash.equals("null") ? "" : hash;

        MainDbProvider.execSQL(SQL_ADD_START_SNEAK, sessionId, eventId, calcTime, details, timeZone.getID(), timeZone.getRawOffset());
    }

    public static void setFinishSneak(String sessionId, long calcTime, String hash, TimeZone timeZone)
    {
        // Arguments follow placeholder order, with the session id last for the WHERE clause.
        MainDbProvider.execSQL(SQL_SET_FINISH_SNEAK, calcTime, hash, timeZone.getID(), timeZone.getRawOffset(), sessionId);
    }

    public static void cancelSessionSneak(String sessionId)
    {
        MainDbProvider.execSQL(SQL_DELETE_SNEAK, sessionId);
    }
}
