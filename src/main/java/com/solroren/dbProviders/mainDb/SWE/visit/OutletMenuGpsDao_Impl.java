/*
 * Runs the visit-and-GPS query built by OutletMenuGpsDao and copies its first row into a
 * LastVisitInfo, returning null when the outlet has no visit rows.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class OutletMenuGpsDao_Impl extends OutletMenuGpsDao {
    @Override
    protected OutletMenuGpsDao.LastVisitInfo getOutletInfo(String queryName) {
        // Rejects text that still holds a :name: style marker, meaning a colon, a letter, at least
        // one more word character and a colon; for example ":OutletId:" throws, but a time such as
        // '10:30:00' does not, because a digit follows each colon.
        if (queryName.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // Try-with-resources closes the cursor on every path, including the early null return and
        // any exception thrown while reading.
        try (Cursor cursor = MainDbProvider.query(queryName)) {
            // No row means the outlet has no entry in tblOutletCardH, since the WHERE clause
            // leaves no group to aggregate.
            if(!cursor.moveToFirst()) {
                return null;
            }
            // Indices are resolved by alias rather than by position, so the SELECT order can
            // change freely as long as the aliases stay the same.
            final String[] columnNames = cursor.getColumnNames();
            final int column1 = MainDbProvider.getColumnIndex(columnNames, "OL_Id");
            final int column2 = MainDbProvider.getColumnIndex(columnNames, "OLCard_Id");
            final int column3 = MainDbProvider.getColumnIndex(columnNames, "Latitude");
            final int column4 = MainDbProvider.getColumnIndex(columnNames, "Longitude");
            final int column5 = MainDbProvider.getColumnIndex(columnNames, "HasNotSyncedVisits");
            final int column6 = MainDbProvider.getColumnIndex(columnNames, "HasOutletGpsData");
            OutletMenuGpsDao.LastVisitInfo _item;
                _item = new OutletMenuGpsDao.LastVisitInfo();
                _item.mOutletId = cursor.getLong(column1);
                _item.mOLCard_Id = cursor.getLong(column2);
                _item.mLatitude = cursor.getDouble(column3);
                _item.mLongitude = cursor.getDouble(column4);
                // The flag columns come back as numbers, and any non-zero value becomes true.
                final long _tmp;
                _tmp = cursor.getLong(column5);
                _item.mHasNotSyncedVisits = _tmp != 0;
                final long _tmp_1;
                _tmp_1 = cursor.getLong(column6);
                _item.mHasOutletGpsData = _tmp_1 != 0;
            return _item;
        }
    }
}
