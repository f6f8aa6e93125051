/*
 * Records when a session starts and finishes, one tblSessionSneak row per session id. It fills SQL
 * templates by string replacement and runs them on the main database. createSneakTable must run
 * first. addStartSneak inserts the start half and ignores a repeat for the same id, setFinishSneak
 * fills the end columns of that row, and cancelSessionSneak removes the row. Each time is stored
 * with its digest, the default zone's id and its raw offset.
 */
package com.solroren.sw.corelib.time_keeper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.Utils;

import java.util.TimeZone;

public final class DbTimeSneakSession
{
    /**
     * Only the start columns are NOT NULL, so a row inserted by addStartSneak is valid before
     * setFinishSneak fills its end columns.
     */
    private static final String SQL_CREATE_SESSION_SNEAK_TABLE = "CREATE TABLE IF NOT EXISTS tblSessionSneak" +
            " (" +
            "SessionId NVARCHAR(255) PRIMARY KEY," +
            " EventId NVARCHAR(255)," +
            " StartTime BIGINT NOT NULL," +
            " StartDetails VARCHAR(255) NOT NULL," +
            " StartTimeZoneName VARCHAR(255)," +
            " StartTimeZoneOffset BIGINT," +
            " EndTime BIGINT," +
            " EndDetails VARCHAR(255)," +
            " EndTimeZoneName VARCHAR(255)," +
            " EndTimeZoneOffset BIGINT" +
            " )";

    /**
     * Placeholders are filled by text replacement, so text values have single quotes doubled first.
     * START_DETAILS carries no quotes in the template; addStartSneak supplies them.
     */
    private static final String SQL_ADD_START_SNEAK = "INSERT OR IGNORE INTO tblSessionSneak (SessionId, EventId, StartTime, StartDetails, StartTimeZoneName, StartTimeZoneOffset) " +
            "VALUES('[SESSION_ID]', '[EVENT_ID]', [START_TIME], [START_DETAILS], '[START_TIMEZONE_NAME]', [START_TIMEZONE_OFFSET])";

    /**
     * Unlike the insert, END_DETAILS is already quoted here, and a "null" digest is stored as that
     * text rather than as empty. Updating an id that has no row changes nothing.
     */
    private static final String SQL_SET_FINISH_SNEAK = "UPDATE tblSessionSneak " +
            "SET " +
            "EndTime = [END_TIME]," +
            "EndDetails = '[END_DETAILS]', " +
            "EndTimeZoneName = '[END_TIMEZONE_NAME]', " +
            "EndTimeZoneOffset = [END_TIMEZONE_OFFSET] " +
            "WHERE SessionId = '[SESSION_ID]' ";

    private static final String SQL_DELETE_SNEAK = "DELETE FROM tblSessionSneak" +
            " WHERE SessionId = '[SESSION_ID]'";

    public static void createSneakTable() {
        MainDbProvider.execSQL(SQL_CREATE_SESSION_SNEAK_TABLE);
    }

    public static void addStartSneak(String sessionId, String eventId, long startTime, String startTimeHash, TimeZone timezone) {

        // A hash equal to "null" is stored as an empty text. Any other hash is wrapped in single
        // quotes.
        String startDetails =
                !startTimeHash.equals("null") ?
                        "'" + Utils.fixField(startTimeHash) + "'"
                        : "''";


        // Numbers go in as plain text; only the session id, event id and digest pass through
        // fixField.
        MainDbProvider.execSQL(SQL_ADD_START_SNEAK
                .replace("[SESSION_ID]", Utils.fixField(sessionId))
                .replace("[EVENT_ID]", Utils.fixField(eventId))
                .replace("[START_TIME]", String.valueOf(startTime))
                .replace("[START_DETAILS]", startDetails)
                .replace("[START_TIMEZONE_NAME]", timezone.getID())
                .replace("[START_TIMEZONE_OFFSET]", String.valueOf(timezone.getRawOffset()))
        );
    }

    public static void setFinishSneak(String sessionId, long endTime, String endTimeHash, TimeZone timezone) {

        MainDbProvider.execSQL(SQL_SET_FINISH_SNEAK
                .replace("[END_TIME]", String.valueOf(endTime))
                .replace("[END_DETAILS]", Utils.fixField(endTimeHash))
                .replace("[END_TIMEZONE_NAME]", timezone.getID())
                .replace("[END_TIMEZONE_OFFSET]", String.valueOf(timezone.getRawOffset()))
                .replace("[SESSION_ID]", Utils.fixField(sessionId))
        );
    }

    /**
     * Deletes without checking any other table, unlike the visit variant.
     */
    public static void cancelSessionSneak(String sessionId) {
        MainDbProvider.execSQL(SQL_DELETE_SNEAK
                .replace("[SESSION_ID]", Utils.fixField(sessionId))
        );
    }

}
