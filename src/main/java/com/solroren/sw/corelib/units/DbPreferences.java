/*
 * Lists and updates rows of tblPreferences through fixed SQL templates, handing the list query to
 * PreferencesDao and running writes through MainDbProvider.
 */
package com.solroren.sw.corelib.units;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.login.activities.PreferencesDao;
import com.solroren.dbProviders.mainDb.login.activities.PreferencesModel;

import java.util.List;

public class DbPreferences {

    /**
     * PrefDescription is shown as id, two spaces, then the description, e.g. id 5 with no
     * description gives '5  no description'.
     */
    private static final String SQL_GET_PREFERENCES =
            "SELECT Pref_id PrefId, PrefValue PrefValue, Pref_id || '  ' || "
                    + "ifnull(PrefDescription,'no description') PrefDescription "
                    + "FROM tblPreferences WHERE [where_clause] ORDER BY PrefId";

    /**
     * REPLACE INTO writes a whole row, so the nested SELECT copies the current description for
     * that id; for an id with no row it becomes NULL.
     */
    private static final String SQL_UPDATE_PREFERENCES = "REPLACE INTO tblPreferences(Pref_id, PrefValue, PrefDescription) "
            + "SELECT [pref_id], '[pref_value]', (SELECT PrefDescription FROM tblPreferences WHERE Pref_id=[pref_id])";

    public static List<PreferencesModel> getPrefsList(boolean allRecordsWhereClause) {
        // Passing true matches every row through WHERE 1; false leaves out negative ids.
        String sql = SQL_GET_PREFERENCES.replace("[where_clause]", allRecordsWhereClause ? "1" : "Pref_id >= 0");
        return PreferencesDao.get().getPreferencesModels(sql);
    }

    public static void updatePreference(int prefId, String prefVal) {
        // single quotes are doubled so the value stays inside the SQL literal
        String sql = SQL_UPDATE_PREFERENCES.replace("[pref_id]", String.valueOf(prefId)).replace("[pref_value]", prefVal.replace("'", "''"));
        MainDbProvider.execSQL(sql);
    }
}
