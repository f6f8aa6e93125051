/*
 * Reads the user profile screen details table to decide which start-page sections, directories and
 * outlet or counterparty request kinds are enabled, and checks the time-tracking table for whether
 * today's working day was started. Every method is static and runs its own query through
 * MainDbProvider, with no shared state. A detail counts as enabled when its Value is nonzero.
 */
package com.solroren.sw.SWE.main_board.db;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

public class DbUserProfilesScreenDetails {


    /**
     * Pseudo-directory name that getDirectoriesList appends when any of the four request details
     * is enabled.
     */
    public static final String sOUTLET_CONTRAGENT_REQUEST = "OUTLET_CONTRAGENT_REQUEST";
    // Labels of profile's details
    private static final String SQL_GET_DETAILS =
            "SELECT upper(d.DetailName) DetailName FROM tblMobileModuleUserProfilesScreenDetails d " +
                    "WHERE d.Group1Name = 'StartPage' AND d.Group2Name = 'Content' " +
                        "AND d.Group3Name = 'General' AND d.Value <> 0 " +
                        "AND d.DetailName <> 'WorkingDay' " +
            "UNION " +
            // Directories
            "SELECT UPPER(d.Group3Name) DetailName FROM tblMobileModuleUserProfilesScreenDetails d " +
                    "WHERE d.Group1Name = 'StartPage' AND d.Group2Name = 'Content' " +
                        "AND d.Group3Name = 'Directories' AND d.Value <> 0";

    /**
     * Unlike the other queries, this one does not filter on Group1Name or Group2Name; names are
     * upper-cased and returned in DetailOrder.
     */
    private static final String SQL_GET_DIRECTORIES =
            "SELECT upper(d.DetailName) DetailName FROM tblMobileModuleUserProfilesScreenDetails d " +
                        "WHERE d.Value <> 0 AND d.Group3Name = 'Directories'" +
                        "ORDER BY d.DetailOrder";

    private static final String SQL_IS_SOME_REQUEST_ENABLED = "SELECT EXISTS(" +
            "SELECT 1 FROM tblMobileModuleUserProfilesScreenDetails " +
            "WHERE DetailName IN('CreateOutletRequest','CreateCounterpartyRequest','EditOutletRequest','EditCounterpartyRequest') " +
            "AND Group1Name='StartPage' AND Group2Name='Content' AND Group3Name='Directories' AND Value!=0)";

    /**
     * Bit flags matching the CASE weights in SQL_GET_REQUEST_AVALIABILITY_MODE, e.g. create-outlet
     * and edit-outlet enabled give a mode of 1 + 4 = 5.
     */
    public static final int CREATE_OUTLET_REQUEST = 1;
    public static final int CREATE_COUNTERPARTY_REQUEST = 2;
    public static final int EDIT_OUTLET_REQUEST = 4;
    public static final int EDIT_COUNTERPARTY_REQUEST = 8;
    private static final String SQL_EDIT_OUTLET_REQUEST = "SELECT EXISTS(" +
            "SELECT 1 FROM tblMobileModuleUserProfilesScreenDetails " +
            "WHERE DetailName='EditOutletRequest' " +
            "AND Group1Name='StartPage' AND Group2Name='Content' AND Group3Name='Directories' AND Value!=0)";

    /**
     * ifnull turns a sum over no enabled rows into 0, so the mode is 0 when no request kind is
     * enabled.
     */
    private static final String SQL_GET_REQUEST_AVALIABILITY_MODE = "SELECT ifnull(sum(CASE WHEN DetailName='CreateOutletRequest' THEN 1 WHEN DetailName='CreateCounterpartyRequest' THEN 2 WHEN DetailName='EditOutletRequest' THEN 4 WHEN DetailName='EditCounterpartyRequest' THEN 8 END), 0) Mode " +
            "FROM tblMobileModuleUserProfilesScreenDetails " +
            "WHERE DetailName IN('CreateOutletRequest','CreateCounterpartyRequest','EditOutletRequest','EditCounterpartyRequest') " +
            "AND Group1Name='StartPage' AND Group2Name='Content' AND Group3Name='Directories' AND Value!=0";

    private static final String SQL_HAS_WORK_DAY =
            "SELECT d.DetailID FROM tblMobileModuleUserProfilesScreenDetails d " +
                    "WHERE d.Group1Name = 'StartPage' AND d.Group2Name = 'Content' " +
                    "AND d.Group3Name = 'General' AND d.Value <> 0 " +
                    "AND d.DetailName = 'WorkingDay'";

    public static boolean hasWorkDay() {
        // Only a found WorkingDay row with a positive DetailID counts as having a work day.
        long workDayId = MainDbProvider.queryForLong(SQL_HAS_WORK_DAY);
        return workDayId > 0;
    }

    /**
     * Matches today's row by comparing only the date part of the stored value with the local date,
     * and requires a recorded start time.
     */
    private static final String SQL_IS_ENABLED = "SELECT 1 FROM tblMobileModuleUserTimeTrack WHERE date(date) = date('now','localtime')" +
                " AND StartTime IS NOT NULL";

    public static boolean workingDayWasOpened() {
        return MainDbProvider.queryForLong(SQL_IS_ENABLED) > 0;
    }

    public static List<String> getProfilesDetailsList() {
        // The first half of the query returns enabled General details except WorkingDay, and the
        // second adds the single name DIRECTORIES when any Directories entry is enabled; UNION
        // also drops duplicate names.
        return MainDbProvider.queryForList(cursor -> cursor.getString(0),
                SQL_GET_DETAILS);
    }

    /**
     * Return a list of Directories which set in profiles.
     *
     * @return A list of Directories, or empty list if no data
     */
    public static List<String> getDirectoriesList() {
        List<String> directories = MainDbProvider.queryForList(cursor -> cursor.getString(0),
                SQL_GET_DIRECTORIES);

        // The request pseudo-entry always goes after the ordered directories.
        if(isTedisRequestEnabled()) {
            directories.add(sOUTLET_CONTRAGENT_REQUEST);
        }
        return directories;
    }

    public static boolean isTedisRequestEnabled() {
        return MainDbProvider.queryForInt(SQL_IS_SOME_REQUEST_ENABLED) != 0;
    }

    public static boolean isTedisOutletEditRequestEnabled() {
        return MainDbProvider.queryForInt(SQL_EDIT_OUTLET_REQUEST) != 0;
    }

    /**
     * Callers can test the result against the flag constants above with a bitwise AND.
     */
    public static int getRequestAvailabilityMode() {
        return MainDbProvider.queryForInt(SQL_GET_REQUEST_AVALIABILITY_MODE);
    }


}
