/*
 * Runs a caller-built SQL string on the main database and maps each row into a DailyPlanModel.
 * After the placeholder check, the seven column positions are resolved by name once and every row
 * is copied into a new model. The rows come back as a read-only list, and the cursor is closed in
 * finally whether mapping succeeds or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyPlanDao_Impl extends DailyPlanDao {
    DailyPlanDao_Impl() {
    }

    @Override
    public List<DailyPlanModel> getDailyPlansList(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (!!query.matches(".*:[A-Za-z]\\w+:.*")) {
            // A null query fails before this point with NullPointerException from matches; no
            // cursor is opened when the check throws.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                ArrayList _result = new ArrayList();
                String[] colNames = _cursor.getColumnNames();
                // Column names are string literals here rather than model constants, so a renamed
                // column in the query needs a matching change on these lines.
                int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
                int _cursorIndexOfOLTradingName = MainDbProvider.getColumnIndex(colNames, "OLTradingName");
                int _cursorIndexOfObjectId = MainDbProvider.getColumnIndex(colNames, "Object_Id");
                int _cursorIndexOfSalesValue = MainDbProvider.getColumnIndex(colNames, "SalesVolume");
                int _cursorIndexOfPlanType = MainDbProvider.getColumnIndex(colNames, "PlanType");
                int _cursorIndexOfPlanDate = MainDbProvider.getColumnIndex(colNames, "PlanDate");
                int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(colNames, "Status");

                while(_cursor.moveToNext()) {
                    DailyPlanModel _item = new DailyPlanModel();
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _cursor.getString(_cursorIndexOfName);
                    }

                    if (_cursor.isNull(_cursorIndexOfOLTradingName)) {
                        _item.OLTradingName = null;
                    } else {
                        _item.OLTradingName = _cursor.getString(_cursorIndexOfOLTradingName);
                    }

                    if (_cursor.isNull(_cursorIndexOfObjectId)) {
                        _item.Object_Id = null;
                    } else {
                        _item.Object_Id = _cursor.getString(_cursorIndexOfObjectId);
                    }

                    // planDate and status are read as doubles, like salesVolume; only the three
                    // text fields are null-checked.
                    _item.salesVolume = _cursor.getDouble(_cursorIndexOfSalesValue);
                    _item.planType = _cursor.getInt(_cursorIndexOfPlanType);
                    _item.planDate = _cursor.getDouble(_cursorIndexOfPlanDate);
                    _item.status = _cursor.getDouble(_cursorIndexOfStatus);
                    _result.add(_item);
                }

                // An empty result set yields an empty list; the wrapper rejects add or remove with
                // UnsupportedOperationException.
                List<DailyPlanModel> result = Collections.unmodifiableList(_result);
                return result;
            } finally {
                _cursor.close();
            }
        }
    }
}
