/*
 * Runs a caller-built SQL string on the main database and maps each row into a
 * DbSalesPlansListModel. After the placeholder check, ten column positions are resolved once by
 * name. For each row the text columns are null-checked and the integer flags become booleans. The
 * rows come back as a read-only list, with the cursor closed in finally.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SalesPlansDao_Impl extends SalesPlansDao {
    SalesPlansDao_Impl() {
    }

    @Override
    public List<DbSalesPlansListModel> getSalesPlansList(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (!!query.matches(".*:[A-Za-z]\\w+:.*")) {
            // Rejects a query still containing ':dateFrom:'; a time such as '10:30:00' passes
            // because digits follow its colons.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                ArrayList _result = new ArrayList();
                String[] colNames = _cursor.getColumnNames();
                int _cursorIndexOfSalePlanId = MainDbProvider.getColumnIndex(colNames, "SalePlan_Id");
                // The plan name is taken from a column called Name, not SalePlanName.
                int _cursorIndexOfSalePlanName = MainDbProvider.getColumnIndex(colNames, "Name");
                int _cursorIndexOfSalePlanType = MainDbProvider.getColumnIndex(colNames, "SalePlanType");
                int _cursorIndexOfSalePlanPeriod = MainDbProvider.getColumnIndex(colNames, "SalePlanPeriod");
                int _cursorIndexOfSalePlanByPackage = MainDbProvider.getColumnIndex(colNames, "SalePlanByPackage");
                int _cursorIndexOfSalePlanByVolume = MainDbProvider.getColumnIndex(colNames, "SalePlanByVolume");
                int _cursorIndexOfSalePlanByWeight = MainDbProvider.getColumnIndex(colNames, "SalePlanByWeight");
                int _cursorIndexOfSalePlanByMoney = MainDbProvider.getColumnIndex(colNames, "SalePlanByMoney");
                int _cursorIndexOfSalePlanDateFrom = MainDbProvider.getColumnIndex(colNames, "SalePlanDateFrom");
                int _cursorIndexOfSalePlanDateTo = MainDbProvider.getColumnIndex(colNames, "SalePlanDateTo");

                while(_cursor.moveToNext()) {
                    DbSalesPlansListModel _item = new DbSalesPlansListModel();
                    // SalePlan_Id is read as text and null-checked, so a NULL id gives a null
                    // salePlan_Id.
                    if (_cursor.isNull(_cursorIndexOfSalePlanId)) {
                        _item.salePlan_Id = null;
                    } else {
                        _item.salePlan_Id = _cursor.getString(_cursorIndexOfSalePlanId);
                    }

                    if (_cursor.isNull(_cursorIndexOfSalePlanName)) {
                        _item.salePlanName = null;
                    } else {
                        _item.salePlanName = _cursor.getString(_cursorIndexOfSalePlanName);
                    }

                    // Type and period are read as int without a null check.
                    _item.salePlanType = _cursor.getInt(_cursorIndexOfSalePlanType);
                    _item.salePlanPeriod = _cursor.getInt(_cursorIndexOfSalePlanPeriod);
                    // Each of the four flags is true for any non-zero value, such as 1 or -1, and
                    // false only for 0.
                    long tmpSalePlanByPackage = _cursor.getLong(_cursorIndexOfSalePlanByPackage);
                    _item.salePlanByPackage = tmpSalePlanByPackage != 0L;
                    long tmpSalePlanByVolume = _cursor.getLong(_cursorIndexOfSalePlanByVolume);
                    _item.salePlanByVolume = tmpSalePlanByVolume != 0L;
                    long tmpSalePlanByWeight = _cursor.getLong(_cursorIndexOfSalePlanByWeight);
                    _item.salePlanByWeight = tmpSalePlanByWeight != 0L;
                    long tmpSalePlanByMoney = _cursor.getLong(_cursorIndexOfSalePlanByMoney);
                    _item.salePlanByMoney = tmpSalePlanByMoney != 0L;
                    // Both dates are kept as the raw strings from the database; no parsing happens
                    // here.
                    if (_cursor.isNull(_cursorIndexOfSalePlanDateFrom)) {
                        _item.salePlanDateFrom = null;
                    } else {
                        _item.salePlanDateFrom = _cursor.getString(_cursorIndexOfSalePlanDateFrom);
                    }

                    if (_cursor.isNull(_cursorIndexOfSalePlanDateTo)) {
                        _item.salePlanDateTo = null;
                    } else {
                        _item.salePlanDateTo = _cursor.getString(_cursorIndexOfSalePlanDateTo);
                    }

                    _result.add(_item);
                }

                // No rows yields an empty list. The wrapper throws UnsupportedOperationException
                // on add or remove, though each item's fields stay writable.
                List<DbSalesPlansListModel> result = Collections.unmodifiableList(_result);
                return result;
            } finally {
                // Runs whether mapping finishes or throws, so the cursor is released on both
                // normal return and exception.
                _cursor.close();
            }
        }
    }
}
