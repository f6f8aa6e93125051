/*
 * Reads routes from the main database through caller-built SQL. getRouteListModels maps every row
 * into a RouteListModel and returns a read-only list. getRouteShortModel reads only the first row
 * into a RouteShortModel, or returns null when there is none. Both reject queries with leftover
 * placeholder markers before opening a cursor, turn integer flag columns into booleans, and close
 * the cursor in finally.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RoutesDao_Impl extends RoutesDao {
    RoutesDao_Impl() {
    }

    @Override
    public List<RouteListModel> getRouteListModels(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // A marker such as ':routeId:' matches and throws; '10:30:00' does not, since a digit
            // follows each colon.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                ArrayList _result = new ArrayList();
                String[] colNames = _cursor.getColumnNames();
                int _cursorIndexOfOutletsCount = MainDbProvider.getColumnIndex(colNames, "OutletsCount");
                int _cursorIndexOfIsCurrentDay = MainDbProvider.getColumnIndex(colNames, "isCurrentDay");
                int _cursorIndexOfVisitDate = MainDbProvider.getColumnIndex(colNames, "DateOfVisit");
                // Route_Id, Name and IsOrdered are the same columns getRouteShortModel reads,
                // filling the fields inherited from RouteShortModel.
                int _cursorIndexOfId = MainDbProvider.getColumnIndex(colNames, "Route_Id");
                int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
                int _cursorIndexOfIsOrdered = MainDbProvider.getColumnIndex(colNames, "IsOrdered");

                while(_cursor.moveToNext()) {
                    RouteListModel _item = new RouteListModel();
                    if (_cursor.isNull(_cursorIndexOfOutletsCount)) {
                        _item.outletsCount = null;
                    } else {
                        _item.outletsCount = _cursor.getString(_cursorIndexOfOutletsCount);
                    }

                    // Any non-zero value counts as true, so 1 and 2 both give true and only 0
                    // gives false.
                    long tmpIsCurrentDay = _cursor.getLong(_cursorIndexOfIsCurrentDay);
                    _item.isCurrentDay = tmpIsCurrentDay != 0L;
                    if (_cursor.isNull(_cursorIndexOfVisitDate)) {
                        _item.visitDate = null;
                    } else {
                        _item.visitDate = _cursor.getString(_cursorIndexOfVisitDate);
                    }

                    // id is read as a long with no null check, unlike the text columns around it.
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _cursor.getString(_cursorIndexOfName);
                    }

                    long tmpIsOrdered = _cursor.getLong(_cursorIndexOfIsOrdered);
                    _item.isOrdered = tmpIsOrdered != 0L;
                    _result.add(_item);
                }

                // No rows gives an empty list; the wrapper throws UnsupportedOperationException on
                // add or remove.
                List<RouteListModel> result = Collections.unmodifiableList(_result);
                return result;
            } finally {
                _cursor.close();
            }
        }
    }

    @Override
    public RouteShortModel getRouteShortModel(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                // Stays null when the cursor has no rows, which is then the value callers get
                // back.
                RouteShortModel model = null;
                // Only the first row is read; any further rows are ignored.
                if (_cursor.moveToFirst()) {
                    // Column positions are resolved inside the branch, so an empty result does no
                    // lookups.
                    String[] colNames = _cursor.getColumnNames();
                    int _cursorIndexOfId = MainDbProvider.getColumnIndex(colNames, "Route_Id");
                    int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
                    int _cursorIndexOfIsOrdered = MainDbProvider.getColumnIndex(colNames, "IsOrdered");
                    model = new RouteShortModel();
                    model.id = _cursor.getLong(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        model.name = null;
                    } else {
                        model.name = _cursor.getString(_cursorIndexOfName);
                    }

                    long tmpIsOrdered = _cursor.getLong(_cursorIndexOfIsOrdered);
                    model.isOrdered = tmpIsOrdered != 0L;
                }

                RouteShortModel result = model;
                return result;
            } finally {
                // Runs on every exit, including the null return and any exception while reading.
                _cursor.close();
            }
        }
    }
}
