/*
 * Runs a fully substituted SQL query through MainDbProvider and maps each row's PresentationId,
 * PresentationName, Comment and IsObligatory columns into a PresentationListModel. The result is a
 * read-only list in cursor order, and the cursor is closed in finally on success or failure.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PresentationDao_Impl extends PresentationDao {
    @Override
    public List<PresentationListModel> getPresentationList(String query) {
        // Throws if a :name: style token with at least two characters between the colons is still
        // in the query text.
        if(query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor cursor = MainDbProvider.query(query);
        try {
            final List<PresentationListModel> result = new ArrayList<PresentationListModel>();
            final String[] _columnNames = cursor.getColumnNames();
            final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames, "PresentationId");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "PresentationName");
            final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
            final int _cursorIndexOfIsObligatory = MainDbProvider.getColumnIndex(_columnNames, "IsObligatory");
            while(cursor.moveToNext()) {
                final PresentationListModel _item;
                _item = new PresentationListModel();
                // The id column is kept as text, and SQL NULL maps to a null id.
                if (cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = cursor.getString(_cursorIndexOfId);
                }
                if (cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = cursor.getString(_cursorIndexOfName);
                }
                if (cursor.isNull(_cursorIndexOfComment)) {
                    _item.comment = null;
                } else {
                    _item.comment = cursor.getString(_cursorIndexOfComment);
                }
                // IsObligatory is true for any nonzero integer. It is read without a null check,
                // unlike the three text columns.
                _item.isObligatory = cursor.getLong(_cursorIndexOfIsObligatory) != 0;
                result.add(_item);
            }
            return Collections.unmodifiableList(result);
        } finally {
            cursor.close();
        }
    }
}
