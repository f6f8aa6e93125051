/*
 * Executes caller-supplied SQL through MainDbProvider and turns each row into a SubjectTypeModel
 * or a SubjectModel. Both methods follow the same sequence. Each refuses a query with a leftover
 * :name: placeholder, opens the cursor in try-with-resources and resolves column indices by name
 * once. Each then maps the rows in cursor order and returns an unmodifiable list.
 */
package com.solroren.dbProviders.mainDb.synchronization;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SyncDao_Impl extends SyncDao
{
    @Override
    public List<SubjectTypeModel> getSubjectTypeModels(String query)
    {
        // Throws IllegalArgumentException before touching the database if a token such as :typeId:
        // is still unsubstituted.
        if(query.matches(".*:[A-Za-z]\\w+:.*")){
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try(Cursor cursor = MainDbProvider.query(query))
        {
            final List<SubjectTypeModel> _result = new ArrayList<SubjectTypeModel>();
            final String[] _cursorColumnNames = cursor.getColumnNames();
            // The result is expected to have columns named TypeId, TypeName, IsLoaded,
            // SelectedCount and ShowCount.
            final int _columnIndexOfSubjectTypeId = MainDbProvider.getColumnIndex(_cursorColumnNames, "TypeId");
            final int _columnIndexOfSubjectTypeName = MainDbProvider.getColumnIndex(_cursorColumnNames, "TypeName");
            final int _columnIndexOfIsLoaded = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsLoaded");
            final int _columnIndexOfSelectedCount = MainDbProvider.getColumnIndex(_cursorColumnNames, "SelectedCount");
            final int _columnIndexOfShowCount = MainDbProvider.getColumnIndex(_cursorColumnNames, "ShowCount");
            while(cursor.moveToNext()) {
                final SubjectTypeModel _item;
                _item = new SubjectTypeModel();
                _item.mSubjectTypeId = cursor.getInt(_columnIndexOfSubjectTypeId);
                _item.mSubjectTypeName = cursor.isNull(_columnIndexOfSubjectTypeName) ? null : cursor.getString(_columnIndexOfSubjectTypeName);
                // SQLite has no boolean type, so any nonzero integer counts as true: 1 or 2 give
                // true, 0 gives false. Only TypeName is null-checked; the numeric columns are read
                // directly.
                _item.mIsLoaded = cursor.getLong(_columnIndexOfIsLoaded) != 0;
                _item.mSelectedCount = cursor.getInt(_columnIndexOfSelectedCount);
                _item.mShowCount = cursor.getLong(_columnIndexOfShowCount) != 0;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    @Override
    public List<SubjectModel> getSubjectModels(String query)
    {
        // Applies the same placeholder guard as getSubjectTypeModels.
        if(query.matches(".*:[A-Za-z]\\w+:.*")){
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try(Cursor cursor = MainDbProvider.query(query))
        {
            final List<SubjectModel> _result = new ArrayList<SubjectModel>();
            final String[] _cursorColumnNames = cursor.getColumnNames();
            // Id and Name are null-checked strings, and IsChecked becomes true for any nonzero
            // value.
            final int _columnIndexOfSubjectId = MainDbProvider.getColumnIndex(_cursorColumnNames, "Id");
            final int _columnIndexOfSubjectName = MainDbProvider.getColumnIndex(_cursorColumnNames, "Name");
            final int _columnIndexOfIsChecked = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsChecked");
            while(cursor.moveToNext()) {
                final SubjectModel _item;
                _item = new SubjectModel();
                _item.mId = cursor.isNull(_columnIndexOfSubjectId) ? null : cursor.getString(_columnIndexOfSubjectId);
                _item.mName = cursor.isNull(_columnIndexOfSubjectName) ? null : cursor.getString(_columnIndexOfSubjectName);
                _item.mIsChecked = cursor.getLong(_columnIndexOfIsChecked) != 0;
                _result.add(_item);
            }
            // An empty result gives an empty read-only list.
            return Collections.unmodifiableList(_result);
        }
    }
}
