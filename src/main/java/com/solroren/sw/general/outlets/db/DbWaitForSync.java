/*
 * Answers three yes/no questions about sync state. Is a timestamp kept in the main database older
 * than now minus a configured number of minutes? Does the settings database hold received packets
 * still flagged? Was a flagged request sent within the user's delay window?
 */
package com.solroren.sw.general.outlets.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class DbWaitForSync {
    /**
     * Cuts 19 characters starting at position 21 of the preference value and reads them as a date.
     * It adds the SyncAtVisitStart option in minutes, or 0 when that option row is absent, and
     * yields 1 when the result is earlier than now.
     */
    private static final String SQL_IS_DATA_OUTDATED = "SELECT julianday(substr(PrefValue,21,19),'+'" +
            "||ifnull((SELECT Value from tblMobileModuleUserOptions where Code='SyncAtVisitStart'),0)" +
            "||' minutes')<julianday('now') FROM tblPreferences WHERE Pref_Id=-654";

    private static final String SQL_NOT_IMPORTED_TO_CLIENT_PACKET_COUNT = "SELECT count(*) FROM sync " +
            "WHERE flags>0 AND received IS NOT NULL";

    /**
     * A flagged row whose sent time is null counts as recent, because now is used in its place.
     * [timeout] becomes the user's SYNC_AND_VISIT_START_DELAY in minutes.
     */
    private static final String SQL_RECENT_TO_CLIENT_REQUEST_COUNT = "SELECT count(*) FROM sync " +
            "WHERE flags>0 AND julianday(ifnull(sent,julianday('now')),'+[timeout] minutes')>julianday('now')";


    public static boolean hasNotImportedToClientPacket() {
        return SettingsDbProvider.queryForLong(SQL_NOT_IMPORTED_TO_CLIENT_PACKET_COUNT) > 0;
    }

    public static boolean isDataOutdated() {
        return MainDbProvider.queryForInt(SQL_IS_DATA_OUTDATED) != 0;
    }

    public static boolean hasRecentExportedToClientRequest() {
        return SettingsDbProvider.queryForLong(SQL_RECENT_TO_CLIENT_REQUEST_COUNT
                .replace("[timeout]", Integer.toString(UserPrefs.getObj().SYNC_AND_VISIT_START_DELAY.get()))) > 0;
    }
}
