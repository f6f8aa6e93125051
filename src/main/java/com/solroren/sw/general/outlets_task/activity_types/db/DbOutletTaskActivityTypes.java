/*
 * Stores which activity types are linked to the outlet task template, as subject rows of type 8 in
 * tblOutletTaskTemplateBySubject_EE. The adapter reads the list with its checked flags and toggles
 * single links; initActTypeLinks seeds links for a template.
 */
package com.solroren.sw.general.outlets_task.activity_types.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.activity_types.ActivityTypesDao;
import com.solroren.dbProviders.mainDb.outlets_task.activity_types.ActivityTypesModel;

import java.util.List;

public class DbOutletTaskActivityTypes {

    /**
     * v.SubjectId NOTNULL yields 1 when a type-8 link row exists for the activity type and 0
     * otherwise, which becomes IsChecked.
     */
    private static final String GET_ACTIVITY_TYPES_LIST_SQL = "SELECT ActivityType, ActivityTypeName, v.SubjectId NOTNULL IsChecked " +
            "FROM tblActivityTypes m LEFT JOIN " +
            "tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=8 AND m.ActivityType=v.SubjectId " +
            "ORDER BY ActivityTypeName COLLATE LOCALIZED";

    private static final String DELETE_SUBJECT_SQL = "DELETE FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=8 AND SubjectId='[activityTypeId]'";

    /**
     * Links to the first template row returned, with status 2. The id is embedded as text, so id
     * 17 becomes '17'.
     */
    private static final String INSERT_SUBJECT_SQL = "INSERT INTO tblOutletTaskTemplateBySubject_EE " +
            "(TaskTemplateId, SubjectTypeId, SubjectId, Status)" +
            "SELECT (SELECT TaskTemplateId " +
            "FROM tblOutletTaskTemplates_EE " +
            "LIMIT 1), 8, '[activityTypeId]', 2";

    /**
     * Links every activity type marked Mine, cast to text to match the ids setChecked writes. The
     * NOT EXISTS over the UNION ALL holds only when preference 415 is not 0 and the template has
     * no subject rows yet.
     */
    private static final String CREATE_INITAL_ACT_TYPE_MAP_SQL = "REPLACE INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status) " +
            "SELECT '[taskTemplateId]',8,cast(ActivityType as text),2 " +
            "FROM tblActivityTypes " +
            "WHERE Mine AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=0 " +
            "UNION ALL SELECT 1 FROM vwOutletTaskTemplateBySubject WHERE TaskTemplateId='[taskTemplateId]')";

    public static List<ActivityTypesModel> createActivityTypesList() {
        return ActivityTypesDao.get().getActivityTypesList();
    }

    public static void setChecked(int activityTypeId, boolean isChecked) {
        // Checking inserts a link row; unchecking deletes every type-8 row for that id, whatever
        // its template.
        String stmt = isChecked ? INSERT_SUBJECT_SQL : DELETE_SUBJECT_SQL;
        stmt = stmt.replace("[activityTypeId]", String.valueOf(activityTypeId));
        MainDbProvider.execSQL(stmt);
    }

    public static void initActTypeLinks(String taskTemplateId) {
        // Single quotes are doubled so the id fits in the SQL literal; for example a'b becomes
        // a''b.
        String query = CREATE_INITAL_ACT_TYPE_MAP_SQL.replace("[taskTemplateId]", taskTemplateId.replace("'", "''"));
        MainDbProvider.execSQL(query);
    }
}
