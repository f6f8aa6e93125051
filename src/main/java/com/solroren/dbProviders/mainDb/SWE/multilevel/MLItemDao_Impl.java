/*
 * Runs a caller-built SQL query and maps each result row into an MLItemModel, returned in cursor
 * order as a read-only list. A query still holding a :name: placeholder is refused before anything
 * runs. The cursor is closed by try-with-resources even if mapping throws. mIsExpanded is not read
 * from the row, so it stays false.
 */
package com.solroren.dbProviders.mainDb.SWE.multilevel;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MLItemDao_Impl extends MLItemDao {

    @Override
    public List<MLItemModel> getMLItemModelList(String query) {
        // placeholders of the form :name: must be substituted before the query is run
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // String.matches must match the whole query, so the outer .* let the placeholder sit
            // anywhere in a single-line query; ':olId:' is caught, but the name needs at least two
            // characters to match.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            List<MLItemModel> list = new ArrayList<>();
            final String[] columnNames = cursor.getColumnNames();

            // Indexes are looked up by name once, before the loop, so the order in which the query
            // selects its columns does not matter.
            int idColumn = MainDbProvider.getColumnIndex(columnNames, "Id");
            int nameColumn = MainDbProvider.getColumnIndex(columnNames, "Name");
            int parentIdColumn = MainDbProvider.getColumnIndex(columnNames, "ParentId");
            int levelColumn = MainDbProvider.getColumnIndex(columnNames, "Level");
            int levelNameColumn = MainDbProvider.getColumnIndex(columnNames, "LevelName");
            int childCountColumn = MainDbProvider.getColumnIndex(columnNames, "ChildCount");
            int isDelegatedColumn = MainDbProvider.getColumnIndex(columnNames, "IsDelegated");

            while (cursor.moveToNext()) {
                MLItemModel model = new MLItemModel();
                model.mId = cursor.isNull(idColumn) ? null : cursor.getString(idColumn);
                model.mName = cursor.isNull(nameColumn) ? null : cursor.getString(nameColumn);
                model.mParentId = cursor.isNull(parentIdColumn) ? null : cursor.getString(parentIdColumn);
                model.mLevel = cursor.getInt(levelColumn);
                model.mLevelName = cursor.isNull(levelNameColumn) ? null : cursor.getString(levelNameColumn);
                model.mChildCount = cursor.getInt(childCountColumn);
                // The integer flag becomes true for any nonzero value.
                model.mIsDelegated = cursor.getLong(isDelegatedColumn) != 0L;
                list.add(model);
            }
            return Collections.unmodifiableList(list);
        }
    }
}
