/*
 * Reads sale plan details from the main database through caller-built SQL, and both methods share
 * one column mapping. getSalesPlanDetailsList copies every row into a DbSalePlanDetailsListModel
 * and returns a read-only list. getSalesPlanDetailsSummary copies only the first row, or returns
 * null for an empty result. Both screen the query for leftover placeholder markers before opening
 * a cursor and close it in finally.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SalePlanDetailsDao_Impl extends SalePlanDetailsDao {
    SalePlanDetailsDao_Impl() {
    }

    @Override
    public List<DbSalePlanDetailsListModel> getSalesPlanDetailsList(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (!!query.matches(".*:[A-Za-z]\\w+:.*")) {
            // Throws before any cursor is opened, for example for a query still holding
            // ':planId:'; a null query fails earlier with NullPointerException from matches.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                ArrayList _result = new ArrayList();
                String[] colNames = _cursor.getColumnNames();
                // These six lookups are repeated in getSalesPlanDetailsSummary, so a column rename
                // needs both places changed.
                int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
                int _cursorIndexOfItemId = MainDbProvider.getColumnIndex(colNames, "Item_Id");
                int _cursorIndexOfPackages = MainDbProvider.getColumnIndex(colNames, "Packages");
                int _cursorIndexOfVolume = MainDbProvider.getColumnIndex(colNames, "Volume");
                int _cursorIndexOfWeight = MainDbProvider.getColumnIndex(colNames, "Weight");
                int _cursorIndexOfMoney = MainDbProvider.getColumnIndex(colNames, "Money");

                while(_cursor.moveToNext()) {
                    DbSalePlanDetailsListModel _item = new DbSalePlanDetailsListModel();
                    // Only the product name is null-checked, turning SQL NULL into Java null,
                    // while the five numeric columns are read directly.
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item.product_name = null;
                    } else {
                        _item.product_name = _cursor.getString(_cursorIndexOfName);
                    }

                    // itemId is read as an int and the four quantity fields as doubles.
                    _item.itemId = _cursor.getInt(_cursorIndexOfItemId);
                    _item.packages = _cursor.getDouble(_cursorIndexOfPackages);
                    _item.volume = _cursor.getDouble(_cursorIndexOfVolume);
                    _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
                    _item.money = _cursor.getDouble(_cursorIndexOfMoney);
                    _result.add(_item);
                }

                // An empty result gives an empty list; adding or removing through it throws
                // UnsupportedOperationException.
                List<DbSalePlanDetailsListModel> result = Collections.unmodifiableList(_result);
                return result;
            } finally {
                _cursor.close();
            }
        }
    }

    @Override
    public DbSalePlanDetailsListModel getSalesPlanDetailsSummary(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (!!query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                // Null is what the caller receives when the query returns no rows.
                DbSalePlanDetailsListModel model = null;
                // Reads just the first row; any rows after it are ignored.
                if (_cursor.moveToFirst()) {
                    // Lookups run only once a row exists, so an empty result costs no column
                    // resolution.
                    String[] colNames = _cursor.getColumnNames();
                    int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
                    int _cursorIndexOfItemId = MainDbProvider.getColumnIndex(colNames, "Item_Id");
                    int _cursorIndexOfPackages = MainDbProvider.getColumnIndex(colNames, "Packages");
                    int _cursorIndexOfVolume = MainDbProvider.getColumnIndex(colNames, "Volume");
                    int _cursorIndexOfWeight = MainDbProvider.getColumnIndex(colNames, "Weight");
                    int _cursorIndexOfMoney = MainDbProvider.getColumnIndex(colNames, "Money");
                    model = new DbSalePlanDetailsListModel();
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        model.product_name = null;
                    } else {
                        model.product_name = _cursor.getString(_cursorIndexOfName);
                    }

                    model.itemId = _cursor.getInt(_cursorIndexOfItemId);
                    model.packages = _cursor.getDouble(_cursorIndexOfPackages);
                    model.volume = _cursor.getDouble(_cursorIndexOfVolume);

                    model.weight = _cursor.getDouble(_cursorIndexOfWeight);
                    model.money = _cursor.getDouble(_cursorIndexOfMoney);
                }

                DbSalePlanDetailsListModel result = model;
                return result;
            } finally {
                // Closes the cursor on every exit, including the null return and exceptions thrown
                // while reading.
                _cursor.close();
            }
        }
    }
}
