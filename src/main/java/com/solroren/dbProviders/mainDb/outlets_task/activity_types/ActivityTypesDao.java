/*
 * Exposes the activity-type list query through a factory, get(), which builds a new implementation
 * on each call; the constant holds the same SQL text that the implementation runs inline.
 */
package com.solroren.dbProviders.mainDb.outlets_task.activity_types;

import java.util.List;

public abstract class ActivityTypesDao {

    public static ActivityTypesDao get() {
        return new ActivityTypesDao_Impl();
    }

    private static final String GET_ACTIVITY_TYPES_LIST_SQL = "SELECT ActivityType, ActivityTypeName, v.SubjectId NOTNULL IsChecked FROM tblActivityTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=8 AND m.ActivityType=v.SubjectId ORDER BY ActivityTypeName COLLATE LOCALIZED";

    public abstract List<ActivityTypesModel> getActivityTypesList();
}
