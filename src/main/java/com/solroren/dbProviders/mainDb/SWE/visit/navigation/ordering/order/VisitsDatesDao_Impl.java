/*
 * Runs an already fully substituted SQL string through MainDbProvider and copies each row's
 * CardDate and TimeStamp columns into a VisitsDatesModel. Rows keep the order the cursor returns
 * them in. A SQL NULL in either column becomes a null field.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class VisitsDatesDao_Impl extends VisitsDatesDao {
    @Override
    public List<VisitsDatesModel> getVisitsDatesList(String query) {
        // Rejects a query that still holds a :name: placeholder, a colon, a letter, at least one
        // more word character and a colon, so ":visitId:" throws but ":a:" passes; the caller must
        // substitute every such token first.
        if(query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor cursor = MainDbProvider.query(query);
        try {
            final List<VisitsDatesModel> result = new ArrayList<VisitsDatesModel>();
            final String[] _columnNames = cursor.getColumnNames();
            final int _cursorIndexOfCardDate = MainDbProvider.getColumnIndex(_columnNames, "CardDate");
            final int _cursorIndexOfTimeStamp = MainDbProvider.getColumnIndex(_columnNames, "TimeStamp");
            while(cursor.moveToNext()) {
                final VisitsDatesModel _item;
                _item = new VisitsDatesModel();
                if (cursor.isNull(_cursorIndexOfCardDate)) {
                    _item.cardDate = null;
                } else {
                    _item.cardDate = cursor.getString(_cursorIndexOfCardDate);
                }
                if (cursor.isNull(_cursorIndexOfTimeStamp)) {
                    _item.timeStamp = null;
                } else {
                    _item.timeStamp = cursor.getString(_cursorIndexOfTimeStamp);
                }
                result.add(_item);
            }
            // The returned list is read-only, and it is empty when the query yields no rows.
            return Collections.unmodifiableList(result);
        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            cursor.close();
        }
    }
}
