/*
 * Stores one tamper-checked time stamp per visit in tblWatchTower of the main database, keyed by
 * the visit id. The table must be created before rows are added. Each row holds the calculated
 * time, a details hash, and the time zone name and raw offset. A row can later be removed only
 * while no tblOutletCardH row exists for the same id.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.dbProviders.MainDbProvider;

import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public final class DbTimeSneak
{
    private static final String sTableCreate =
    "CREATE TABLE IF NOT EXISTS tblWatchTower" +
            " (" +
            "OlCard_Id BIGINT PRIMARY KEY, " +
            "Delta BIGINT NOT NULL, " +
            "Details VARCHAR(255) NOT NULL," +
            "TimeZoneName VARCHAR(255), " +
            "TimeZoneOffset BIGINT" +
            ")";

    /**
     * INSERT OR IGNORE keeps the first row for a visit id; later saves for the same id are
     * silently dropped, so the earliest stamp wins.
     */
    private static final String insertAddRecord =
    "INSERT OR IGNORE INTO tblWatchTower" +
            " (" +
            "OlCard_Id, " +
            "Delta, " +
            "Details, " +
            "TimeZoneName, " +
            "TimeZoneOffset" +
            ") VALUES (?, ?, ?, ?, ?)";
    //---------------------------------------------------------------------------------------------------

    static void createSneakTable()
    {
        MainDbProvider.execSQL(sTableCreate);
    }

    //---------------------------------------------------------------------------------------------------

    static void addSneak(long osId, long calcTime, String hash, TimeZone timeZone)
    {
        if (hash.equals("null")) // the literal string "null" means no details
            hash = "";
        // getRawOffset is the zone's standard offset without daylight saving, unlike the DST-aware
        // offset TimeKeeper stores in the settings table.
        MainDbProvider.execSQL(insertAddRecord, osId, calcTime, hash, timeZone.getID(), timeZone.getRawOffset());
    }

    //---------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------

    private static final String sTableDeleteCond = "DELETE FROM tblWatchTower WHERE OlCard_Id=? AND NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE OlCard_Id=?)";

    public static void cancelVisitSneak(long visitId)
    {
        MainDbProvider.execSQL(sTableDeleteCond, visitId, visitId);
    }
}
