/*
 * Executes a ready SQL string via MainDbProvider and turns each row into a DailyReportTypeModel.
 * Column indices are resolved by name once, then the cursor is walked row by row.
 * Try-with-resources closes the cursor even when mapping throws. The result is an unmodifiable
 * list, empty when the query returns no rows.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyReportTypeDao_Impl extends DailyReportTypeDao {

    @Override
    public List<DailyReportTypeModel> getDailyReportTypeList(String query) {
        // A leftover :name: placeholder of two or more characters, for example :outletId:, means
        // substitution was not done, so the query is refused before it reaches the database.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<DailyReportTypeModel> _result = new ArrayList<DailyReportTypeModel>();
            final String[] _columnNames = cursor.getColumnNames();
            final int _cursorIndexOfTypeName = MainDbProvider.getColumnIndex(_columnNames, "TypeName");
            final int _cursorIndexOfIsTrax = MainDbProvider.getColumnIndex(_columnNames, "IsTrax");
            final int _cursorIndexOfIsAvailable = MainDbProvider.getColumnIndex(_columnNames, "IsAvailable");
            final int _cursorIndexOfQuestIds = MainDbProvider.getColumnIndex(_columnNames, "QuestIds");
            final int _cursorIndexOfMQuestCount = MainDbProvider.getColumnIndex(_columnNames, "QuestCount");
            final int _cursorIndexOfMTraxType = MainDbProvider.getColumnIndex(_columnNames, "TraxType");
            while (cursor.moveToNext()) {
                final DailyReportTypeModel _item;
                _item = new DailyReportTypeModel();
                _item.mTypeName = cursor.isNull(_cursorIndexOfTypeName) ? null : cursor.getString(_cursorIndexOfTypeName);
                final long _tmp;
                _tmp = cursor.getLong(_cursorIndexOfIsTrax);
                // IsTrax and IsAvailable count as true for any non-zero stored value.
                _item.isTrax = _tmp != 0L;
                final long _tmp_1;
                _tmp_1 = cursor.getLong(_cursorIndexOfIsAvailable);
                _item.isAvailable = _tmp_1 != 0L;
                // QuestIds is copied as the raw string and is not split here; QuestCount is read
                // from its own column.
                _item.mQuestIds = cursor.isNull(_cursorIndexOfQuestIds) ? null : cursor.getString(_cursorIndexOfQuestIds);
                _item.mQuestCount = cursor.getInt(_cursorIndexOfMQuestCount);
                _item.mTraxType = cursor.getInt(_cursorIndexOfMTraxType);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
