/*
 * Fetches the name and address of the outlet with the given id, choosing between trading and
 * standard values from preferences inside the query, and returns null when no outlet matches.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class OutletInfoDao_Impl extends OutletInfoDao {

    @Override
    public OutletInfoModel getOutletInfo(long olId) {
        // The :olId: placeholder of the declared query appears here as ?1, bound to olId, so no
        // text substitution is needed.
        final String _sql = "SELECT DISTINCT CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress FROM tblOutlets o LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  WHERE o.OL_Id = ?1 LIMIT 1 ";
        try (Cursor _cursor = MainDbProvider.query(_sql, olId)) {
            // Only the first row is read; DISTINCT and LIMIT 1 keep the result to a single row.
            if (_cursor.moveToFirst()) {
                final OutletInfoModel _result;
                String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
                final int _cursorIndexOfOLName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "OLName");                         //0
                final int _cursorIndexOfOLAddress = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "OLAddress");              //1

                _result = new OutletInfoModel();
                // A NULL name or address stays null rather than becoming an empty string.
                if (_cursor.isNull(_cursorIndexOfOLName)) {
                    _result.mOutletName = null;
                } else {
                    _result.mOutletName = _cursor.getString(_cursorIndexOfOLName);
                }
                if (_cursor.isNull(_cursorIndexOfOLAddress)) {
                    _result.mOutletAddress = null;
                } else {
                    _result.mOutletAddress = _cursor.getString(_cursorIndexOfOLAddress);
                }

                return _result;
            } else {
                // No outlet with that id gives null, so callers must check.
                return null;
            }
        }
    }
}
