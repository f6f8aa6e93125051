/*
 * Runs a caller-built SQL query through MainDbProvider and maps each row's PrefId, PrefValue and
 * PrefDescription columns into a PreferencesModel, returning the rows as a read-only list.
 */
package com.solroren.dbProviders.mainDb.login.activities;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PreferencesDao_Impl extends PreferencesDao {

    @SuppressWarnings("squid:S1192")
    @Override
    public List<PreferencesModel> getPreferencesModels(String sqlQuery) {
        // Rejects a query that still holds a placeholder of the form colon, letter, one or more
        // word characters, colon, such as :OlId:. A one-letter name like :a: does not match, and a
        // null query throws NullPointerException here.
        if (sqlQuery.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // Try-with-resources closes the cursor both on return and on exception.
        try (Cursor _cursor = MainDbProvider.query(sqlQuery)) {
            final List<PreferencesModel> _result = new ArrayList<PreferencesModel>();
            final String[] columnNames = _cursor.getColumnNames();
            final int _cursorIndexOfPrefId = MainDbProvider.getColumnIndex(columnNames, "PrefId");
            final int _cursorIndexOfPrefValue = MainDbProvider.getColumnIndex(columnNames, "PrefValue");
            final int _cursorIndexOfPrefDesc = MainDbProvider.getColumnIndex(columnNames, "PrefDescription");
            // moveToNext from the initial before-first position visits every row, so an empty
            // result yields an empty list.
            while (_cursor.moveToNext()) {
                final PreferencesModel _item = new PreferencesModel();
                final int _tmpPrefId;
                _tmpPrefId = _cursor.getInt(_cursorIndexOfPrefId);
                _item.mPrefId = _tmpPrefId;
                final String _tmpPrefValue;
                // Text columns keep SQL NULL as Java null, while PrefId has no such check.
                if (_cursor.isNull(_cursorIndexOfPrefValue)) {
                    _tmpPrefValue = null;
                } else {
                    _tmpPrefValue = _cursor.getString(_cursorIndexOfPrefValue);
                }
                _item.mPrefValue = _tmpPrefValue;
                final String _tmpPrefDescription;
                if (_cursor.isNull(_cursorIndexOfPrefDesc)) {
                    _tmpPrefDescription = null;
                } else {
                    _tmpPrefDescription = _cursor.getString(_cursorIndexOfPrefDesc);
                }
                _item.mPrefDesc = _tmpPrefDescription;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
