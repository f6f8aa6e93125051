/*
 * Runs a caller-built SQL string through MainDbProvider and maps each result row to a
 * DailyReportModel. Column positions are looked up once by name before the row loop, and then
 * every row is read into a fresh model. Try-with-resources closes the cursor whether mapping
 * finishes or throws, and callers get a read-only list, which is empty when no rows come back.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyReportDao_Impl extends DailyReportDao {

    @Override
    public List<DailyReportModel> getDailyReportItems(String query) {
        // Rejects a query that still holds a placeholder such as :visitId: (a colon, a letter, one
        // or more word characters, then a colon). A single-letter token like :a: does not match
        // and passes through.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<DailyReportModel> _result = new ArrayList<DailyReportModel>();
            final String[] _columnNames = cursor.getColumnNames();
            final int _cursorIndexOfQuestionnaireId = MainDbProvider.getColumnIndex(_columnNames, "QuestionnaireId");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOfIsObligatory = MainDbProvider.getColumnIndex(_columnNames, "IsObligatory");
            final int _cursorIndexOfIsAnswered = MainDbProvider.getColumnIndex(_columnNames, "IsAnswered");
            final int _cursorIndexOfIsDraft = MainDbProvider.getColumnIndex(_columnNames, "Draft");
            final int _cursorIndexOfMLastFillinDate = MainDbProvider.getColumnIndex(_columnNames, "LastFillinDate");
            while (cursor.moveToNext()) {
                final DailyReportModel _item;
                _item = new DailyReportModel();
                _item.mQuestionnaireId = cursor.isNull(_cursorIndexOfQuestionnaireId) ? null : cursor.getString(_cursorIndexOfQuestionnaireId);
                _item.mName = cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName);
                // IsObligatory is kept as a raw short. The next two flags become booleans, where
                // any non-zero stored value, such as 1 or 2, reads as true.
                _item.isObligatory = cursor.getShort(_cursorIndexOfIsObligatory);
                final long _tmp;
                _tmp = cursor.getLong(_cursorIndexOfIsAnswered);
                _item.isAnswered = _tmp != 0L;
                final long _tmp_1;
                _tmp_1 = cursor.getLong(_cursorIndexOfIsDraft);
                _item.isDraft = _tmp_1 != 0L;
                _item.mLastFillinDate = cursor.isNull(_cursorIndexOfMLastFillinDate) ? null : cursor.getString(_cursorIndexOfMLastFillinDate);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
