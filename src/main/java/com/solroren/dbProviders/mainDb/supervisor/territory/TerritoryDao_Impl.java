/*
 * Turns caller-built SQL strings into territory model objects. Each method first refuses a query
 * that still holds a colon-delimited placeholder, then resolves column names to indexes once per
 * result. Four methods copy all rows inside try-with-resources and return an unmodifiable list, so
 * their cursor is already closed when they return. getOutletTerritoryEntities instead returns a
 * ResultSet that keeps its cursor open and builds one entity per next() call. The caller therefore
 * owns that cursor and must call close() on the result.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class TerritoryDao_Impl extends TerritoryDao {
    @Override
    public List<EventModel> getEventModels(String query) {
        // Rejects leftover placeholders such as ':dateFrom:' before touching the database.
        // matches() tests the whole string, and the name needs at least two characters, so ':x:'
        // is not caught.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // Closing the cursor here is fine because all event rows are copied into objects before
        // the return.
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<EventModel> ret = new ArrayList<>();
            final String[] listCol = cursor.getColumnNames();
            // Each lookup runs once per query, before any row is read.
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
            final int idx_mDateStart = MainDbProvider.getColumnIndex(listCol, "DateStart");
            // No rows gives an empty, non-null list.
            while (cursor.moveToNext()) {
                EventModel item = new EventModel();
                // Every column is checked with isNull, so SQL NULL maps to a Java null rather than
                // a string.
                item.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
                item.mEventId = cursor.isNull(idx_mEventId) ? null : cursor.getString(idx_mEventId);
                item.mDateStart = cursor.isNull(idx_mDateStart) ? null : cursor.getString(idx_mDateStart);
                ret.add(item);
            }
            return Collections.unmodifiableList(ret);
        }
    }

    @Override
    public List<CustomFieldModel> getCustomFieldModels(String query) {
        // Same placeholder guard as getEventModels.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<CustomFieldModel> ret = new ArrayList<>();
            final String[] listCol = cursor.getColumnNames();
            final int idx_fieldName = MainDbProvider.getColumnIndex(listCol, "FieldName");
            final int idx_fieldCaption = MainDbProvider.getColumnIndex(listCol, "FieldCaption");
            final int idx_numField = MainDbProvider.getColumnIndex(listCol, "NumField");
            while (cursor.moveToNext()) {
                CustomFieldModel item = new CustomFieldModel();
                item.fieldName = cursor.isNull(idx_fieldName) ? null : cursor.getString(idx_fieldName);
                item.fieldCaption = cursor.isNull(idx_fieldCaption) ? null : cursor.getString(idx_fieldCaption);
                item.numField = cursor.getInt(idx_numField);
                ret.add(item);
            }
            return Collections.unmodifiableList(ret);
        }
    }

    @Override
    public List<OutletModel> getOutletModels(String query) {
        // Same placeholder guard, again applied before the cursor is opened.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<OutletModel> ret = new ArrayList<>();
            final String[] listCol = cursor.getColumnNames();
            final int idx_id = MainDbProvider.getColumnIndex(listCol, "OL_id");
            final int idx_mOutletName = MainDbProvider.getColumnIndex(listCol, "OlName");
            final int idx_mOutletAddress = MainDbProvider.getColumnIndex(listCol, "OLAddress");
            while (cursor.moveToNext()) {
                OutletModel item = new OutletModel();
                // The ternary yields a boxed Long, so a NULL id gives id == null instead of 0.
                item.id = cursor.isNull(idx_id) ? null : cursor.getLong(idx_id);
                item.mOutletName = cursor.isNull(idx_mOutletName) ? null : cursor.getString(idx_mOutletName);
                item.mOutletAddress = cursor.isNull(idx_mOutletAddress) ? null : cursor.getString(idx_mOutletAddress);
                ret.add(item);
            }
            return Collections.unmodifiableList(ret);
        }
    }

    @Override
    public List<MerchAuditOutletsModel> getMerchAuditOutletsModels(String query) {
        // Same placeholder guard as the other list methods.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<MerchAuditOutletsModel> ret = new ArrayList<>();
            final String[] listCol = cursor.getColumnNames();
            final int idx_mWasVisited = MainDbProvider.getColumnIndex(listCol, "WasVisited");
            final int idx_mOL_Id = MainDbProvider.getColumnIndex(listCol, "OL_Id");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mIsInRoute = MainDbProvider.getColumnIndex(listCol, "IsInRoute");
            final int idx_mLastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");
            final int idx_mOlAddress = MainDbProvider.getColumnIndex(listCol, "OlAddress");
            while (cursor.moveToNext()) {
                MerchAuditOutletsModel item = new MerchAuditOutletsModel();
                // Integer flags become booleans: any nonzero WasVisited or IsInRoute value means
                // true.
                item.mWasVisited = cursor.getLong(idx_mWasVisited) != 0;
                // mOL_Id and every other field set here except mWasVisited are inherited from
                // EditVisitOutletModel.
                item.mOL_Id = cursor.getLong(idx_mOL_Id);
                item.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
                item.mIsInRoute = cursor.getLong(idx_mIsInRoute) != 0;
                item.mLastSold = cursor.getInt(idx_mLastSold);
                item.mOlAddress = cursor.isNull(idx_mOlAddress) ? null : cursor.getString(idx_mOlAddress);
                ret.add(item);
            }
            // The list itself is read-only, but its items remain mutable.
            return Collections.unmodifiableList(ret);
        }
    }

    @Override
    public ResultSet<OutletTerritoryEntity> getOutletTerritoryEntities(String query) {
        // The guard runs before the cursor is opened, so a rejected query leaves nothing to close.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // Not in try-with-resources: rows are read lazily, so the cursor must outlive this method.
        // It is closed only through the returned object's close().
        final Cursor cursor = MainDbProvider.query(query);
        // Positions the cursor on the first row so next() can read it directly. On an empty result
        // isAfterLast() is already true, so hasNext() reports false.
        cursor.moveToFirst();
        return new ResultSet<OutletTerritoryEntity>() {
            // These field initialisers run once when the ResultSet is built, so column lookups
            // happen one time and not once per row.
            final String[] listCol = cursor.getColumnNames();
            final int idx_mId = MainDbProvider.getColumnIndex(listCol, "OL_Id");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mAddress = MainDbProvider.getColumnIndex(listCol, "Address");
            final int idx_mParentCompanyName = MainDbProvider.getColumnIndex(listCol, "PComp_Name");
            final int idx_mTypeByBU = MainDbProvider.getColumnIndex(listCol, "TypeByBU");
            final int idx_mNetworkName = MainDbProvider.getColumnIndex(listCol, "Network_Name");
            final int idx_mExternalNetworkFormat = MainDbProvider.getColumnIndex(listCol, "ExternalNetworkFormat");
            final int idx_mLocalTT = MainDbProvider.getColumnIndex(listCol, "LocalTT");
            final int idx_mIsMain = MainDbProvider.getColumnIndex(listCol, "isMain");
            final int idx_mLastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");
            final int idx_mHasTodayVisit = MainDbProvider.getColumnIndex(listCol, "HasTodayVisit");
            final int idx_mPssReport = MainDbProvider.getColumnIndex(listCol, "PssReport");
            final int idx_mOutletLatitude = MainDbProvider.getColumnIndex(listCol, "OutletLatitude");
            final int idx_mOutletLongitude = MainDbProvider.getColumnIndex(listCol, "OutletLongitude");
            final int idx_mInTodaysRoute = MainDbProvider.getColumnIndex(listCol, "InTodaysRoute");
            final int idx_mCurrentDistance = MainDbProvider.getColumnIndex(listCol, "CurrentDistance");

            @Override
            public Iterator<OutletTerritoryEntity> iterator() {
                return new Iterator<OutletTerritoryEntity>() {
                    @Override
                    public boolean hasNext() {
                        // Driven by the cursor position, not a counter: on a one-row result it is
                        // true before the first next() and false after it.
                        return !cursor.isAfterLast();
                    }

                    @Override
                    public OutletTerritoryEntity next() {
                        OutletTerritoryEntity item = new OutletTerritoryEntity();
                        item.mId = cursor.getLong(idx_mId);
                        item.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
                        item.mAddress = cursor.isNull(idx_mAddress) ? null : cursor.getString(idx_mAddress);
                        item.mParentCompanyName = cursor.isNull(idx_mParentCompanyName) ? null : cursor.getString(idx_mParentCompanyName);
                        item.mTypeByBU = cursor.isNull(idx_mTypeByBU) ? null : cursor.getString(idx_mTypeByBU);
                        item.mNetworkName = cursor.isNull(idx_mNetworkName) ? null : cursor.getString(idx_mNetworkName);
                        item.mExternalNetworkFormat = cursor.isNull(idx_mExternalNetworkFormat) ? null : cursor.getString(idx_mExternalNetworkFormat);
                        item.mLocalTT = cursor.isNull(idx_mLocalTT) ? null : cursor.getString(idx_mLocalTT);
                        // Flags map nonzero to true; for example isMain 1 gives true and 0 gives
                        // false.
                        item.mIsMain = cursor.getLong(idx_mIsMain) != 0;
                        item.mLastSold = cursor.getInt(idx_mLastSold);
                        item.mHasTodayVisit = cursor.getLong(idx_mHasTodayVisit) != 0;
                        item.mPssReport = cursor.isNull(idx_mPssReport) ? null : cursor.getString(idx_mPssReport);
                        // A NULL latitude, longitude or distance stays null through the boxed
                        // Double instead of reading as 0.0.
                        item.mOutletLatitude = cursor.isNull(idx_mOutletLatitude) ? null : cursor.getDouble(idx_mOutletLatitude);
                        item.mOutletLongitude = cursor.isNull(idx_mOutletLongitude) ? null : cursor.getDouble(idx_mOutletLongitude);
                        item.mInTodaysRoute = cursor.getLong(idx_mInTodaysRoute) != 0;
                        item.mCurrentDistance = cursor.isNull(idx_mCurrentDistance) ? null : cursor.getDouble(idx_mCurrentDistance);
                        // Advancing after the read is what lets hasNext() see the end once the
                        // last row has been consumed.
                        cursor.moveToNext();
                        return item;
                    }
                };
            }

            @Override
            public void close() {
                // The isClosed check makes repeated close() calls harmless.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        };
    }
}
