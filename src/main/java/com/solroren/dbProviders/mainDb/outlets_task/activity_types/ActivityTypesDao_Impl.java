/*
 * Runs the activity-type query against the main database and maps each cursor row to an
 * ActivityTypesModel, returning the rows as a read-only list in the query's sort order.
 */
package com.solroren.dbProviders.mainDb.outlets_task.activity_types;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ActivityTypesDao_Impl extends ActivityTypesDao {

    @Override
    public List<ActivityTypesModel> getActivityTypesList() {
        // The LEFT JOIN keeps every activity type; IsChecked is 1 when a row with SubjectTypeId=8
        // and the same id exists in the template table, else 0, and a type with several such rows
        // appears once per match.
        final String _sql = "SELECT ActivityType, ActivityTypeName, v.SubjectId NOTNULL IsChecked FROM tblActivityTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=8 AND m.ActivityType=v.SubjectId ORDER BY ActivityTypeName COLLATE LOCALIZED";
        // Try-with-resources closes the cursor on the normal return and when mapping throws.
        try (Cursor _cursor = MainDbProvider.query(_sql)) {
            final List<ActivityTypesModel> _result = new ArrayList<ActivityTypesModel>();
            String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
            // Indices are looked up by name once, before the loop, so each row only does
            // positional reads.
            final int _cursorIndexOfActivityType = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ActivityType");                               //0
            final int _cursorIndexOfActivityTypeName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ActivityTypeName");                         // 1
            final int _cursorIndexOfChecked = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "IsChecked");                                        //2

            while (_cursor.moveToNext()) {
                final ActivityTypesModel _item;
                _item = new ActivityTypesModel();
                _item.mActivityTypeId = _cursor.getInt(_cursorIndexOfActivityType);
                if (_cursor.isNull(_cursorIndexOfActivityTypeName)) {
                    _item.mActivityTypeName = null;
                } else {
                    _item.mActivityTypeName = _cursor.getString(_cursorIndexOfActivityTypeName);
                }
                final boolean _tmp;
                // IsChecked comes back as 0 or 1, so any nonzero value becomes true.
                _tmp = _cursor.getLong(_cursorIndexOfChecked) != 0;
                _item.mIsChecked = _tmp;
                _result.add(_item);
            }
            // No rows gives an empty list, not null.
            return Collections.unmodifiableList(_result);
        }
    }
}
