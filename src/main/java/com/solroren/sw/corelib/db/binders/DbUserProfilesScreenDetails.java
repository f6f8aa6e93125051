/*
 * Reads and writes rows of the user profile screen details table through MainDbProvider, building
 * each SQL text by substituting placeholders. getDetails returns each row's four name parts joined
 * with '$' as the first column and Value as the second. saveDetail updates Value in the row whose
 * four names all match.
 */
package com.solroren.sw.corelib.db.binders;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

@SuppressWarnings("SqlResolve")
class DbUserProfilesScreenDetails {

    private DbUserProfilesScreenDetails() {}

    /**
     * The '$'-joined first column is the same key format UserProfilesScreenDetails builds for its
     * prefs. In the update, the names sit inside single quotes, while the value is placed without
     * quotes.
     */
    private static final String
            SQL_GET_USER_PROFILES_SCREEN_DETAILS = 
                    "SELECT DetailName||'$'||Group1Name||'$'||Group2Name||'$'||Group3Name, Value"
                  + " FROM tblMobileModuleUserProfilesScreenDetails ",
            SQL_SAVE_USER_PROFILES_SCREEN_DETAIL = 
                    "UPDATE tblMobileModuleUserProfilesScreenDetails"
                  + " SET Value=[detail_value]"
                  + " WHERE DetailName='[detail_name]'"
                  + " AND Group1Name='[group_name_1]'"
                  + " AND Group2Name='[group_name_2]'"
                  + " AND Group3Name='[group_name_3]' ",
            SQL_PARAMETER_GROUP_NAME_1 = "[group_name_1]",
            SQL_PARAMETER_GROUP_NAME_2 = "[group_name_2]",
            SQL_PARAMETER_GROUP_NAME_3 = "[group_name_3]",
            SQL_PARAMETER_DETAIL_NAME = "[detail_name]",
            SQL_PARAMETER_DETAIL_VALUE = "[detail_value]";

    /**
     * Plain text replacement; because the value lands unquoted, it goes into the SQL as a literal,
     * for example "1" from a BooleanPref.
     */
    static void saveDetail(String detailName, String parentName1, String parentName2, String parentName3, String value) {
        String sql = SQL_SAVE_USER_PROFILES_SCREEN_DETAIL
                        .replace(SQL_PARAMETER_DETAIL_NAME, detailName)
                        .replace(SQL_PARAMETER_GROUP_NAME_1, parentName1)
                        .replace(SQL_PARAMETER_GROUP_NAME_2, parentName2)
                        .replace(SQL_PARAMETER_GROUP_NAME_3, parentName3)
                        .replace(SQL_PARAMETER_DETAIL_VALUE, value);
        MainDbProvider.execSQL(sql);
    }

    /**
     * The caller owns the returned cursor and must close it; UserProfilesScreenDetails.load does
     * so with try-with-resources.
     */
    static Cursor getDetails() {
        return MainDbProvider.query(SQL_GET_USER_PROFILES_SCREEN_DETAILS);
    }
}
