/*
 * Runs a caller-built query through MainDbProvider and maps each result row into an
 * AltClassificationModel. The query text is first checked for leftover :name: placeholders and
 * rejected before any database access. Then column positions are resolved once by name, the cursor
 * is walked row by row, and the built list is returned read-only. The cursor is closed by
 * try-with-resources on both normal return and exception.
 */
package com.solroren.dbProviders.mainDb.general.alt_classification;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AltClassificationDao_Impl extends AltClassificationDao {
    @Override
    public List<AltClassificationModel> getAltClassificationList(String querry) {
        final String sql = querry;
        // Reject queries that still contain unsubstituted :name: placeholders
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // try-with-resources closes the cursor even when row mapping throws partway through.
        try (Cursor _cursor = MainDbProvider.query(sql)) {
            final String[] _columnNames = _cursor.getColumnNames();
            // Column positions are looked up once by name before the loop, so the query must
            // select these aliases spelled exactly as written here.
            final int _cursorIndexOfOAGroupId = MainDbProvider.getColumnIndex(_columnNames, "OAGroup_Id");
            final int _cursorIndexOfOATypeId = MainDbProvider.getColumnIndex(_columnNames, "OAType_Id");
            final int _cursorIndexOfOAGroupName = MainDbProvider.getColumnIndex(_columnNames, "OAGroup_name");
            final int _cursorIndexOfOATypeName = MainDbProvider.getColumnIndex(_columnNames, "OAType_name");
            final int _cursorIndexOfComments = MainDbProvider.getColumnIndex(_columnNames, "Comments");
            final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames, "Id");
            final List<AltClassificationModel> _result = new ArrayList<AltClassificationModel>();
            while(_cursor.moveToNext()) {
                final AltClassificationModel _item;
                _item = new AltClassificationModel();
                // Group and type ids are read as ints with no null check, unlike the text columns
                // below.
                _item.groupId = _cursor.getInt(_cursorIndexOfOAGroupId);
                _item.typeId = _cursor.getInt(_cursorIndexOfOATypeId);
                // Each text column is null-checked so that an SQL NULL stays a Java null in the
                // model.
                if (_cursor.isNull(_cursorIndexOfOAGroupName)) {
                    _item.groupName = null;
                } else {
                    _item.groupName = _cursor.getString(_cursorIndexOfOAGroupName);
                }
                if (_cursor.isNull(_cursorIndexOfOATypeName)) {
                    _item.typeName = null;
                } else {
                    _item.typeName = _cursor.getString(_cursorIndexOfOATypeName);
                }
                if (_cursor.isNull(_cursorIndexOfComments)) {
                    _item.comments = null;
                } else {
                    _item.comments = _cursor.getString(_cursorIndexOfComments);
                }
                // Id is read as a string even though the group and type keys are integers,
                // matching the String field in AltClassificationModel.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.Id = null;
                } else {
                    _item.Id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            // The list is unmodifiable, so callers that need to sort or edit it must copy it
            // first; a query with no rows yields an empty list, not null.
            return Collections.unmodifiableList(_result);
        }
    }
}
