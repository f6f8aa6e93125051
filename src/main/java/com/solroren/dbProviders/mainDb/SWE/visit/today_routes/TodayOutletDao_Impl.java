/*
 * Runs a caller-built SQL string through MainDbProvider and maps each result row into a
 * TodayOutletModel. The one method first rejects the string if a :name: placeholder is left in it.
 * It then opens a cursor, resolves each column's index once by name, and walks the rows in order,
 * copying each column into the matching public field. Text columns keep SQL NULL as Java null,
 * integer flags become booleans, and only CurrentDistance keeps NULL for a number.
 * Try-with-resources closes the cursor before the list is handed back.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.today_routes;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no fields, so each call works only on its argument and the cursor it opens.
 */
final class TodayOutletDao_Impl extends TodayOutletDao {
  /**
   * String.matches must match the whole query, so the check looks for a colon, a letter, at least
   * one more word character and a closing colon anywhere in it. "WHERE d = :day:" throws.
   * "12:30:00" passes because a digit follows each colon, and ":a:" passes because the name needs
   * two characters. A null query throws NullPointerException here, before any database call.
   */
  @java.lang.Override
  public List<TodayOutletModel> getTodayOutletList(String query) {
    // Rejects queries that still contain unreplaced :name: placeholders
    if(query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    // Try-with-resources closes the cursor on the normal return and also when a getter or the
    // model code throws partway through the rows.
    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<TodayOutletModel> _result = new ArrayList<TodayOutletModel>();
      // Column positions are looked up by name once, before the loop, so every row reuses the same
      // indexes.
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfMId = MainDbProvider.getColumnIndex(_columnNames, "OL_Id");
      final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(_columnNames, "Name");
      final int _cursorIndexOfMAddress = MainDbProvider.getColumnIndex(_columnNames, "Address");
      final int _cursorIndexOfMParentCompanyName = MainDbProvider.getColumnIndex(_columnNames, "PComp_Name");
      final int _cursorIndexOfMNetworkName = MainDbProvider.getColumnIndex(_columnNames, "Network_Name");
      final int _cursorIndexOfMIsAdded = MainDbProvider.getColumnIndex(_columnNames, "isAdded");
      final int _cursorIndexOfMHasNotExecutedTasks = MainDbProvider.getColumnIndex(_columnNames, "hasNotExecutedTasks");
      final int _cursorIndexOfMExternalNetworkFormat = MainDbProvider.getColumnIndex(_columnNames, "ExternalNetworkFormat");
      final int _cursorIndexOfMHasNotSyncedVisits = MainDbProvider.getColumnIndex(_columnNames, "HasNotSyncedVisits");
      final int _cursorIndexOfMHasVisitGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasVisitGpsData");
      final int _cursorIndexOfMHasVisitFinishGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasVisitFinishGpsData");
      final int _cursorIndexOfMHasOutletGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasOutletGpsData");
      final int _cursorIndexOfMLocalTT = MainDbProvider.getColumnIndex(_columnNames, "LocalTT");
      final int _cursorIndexOfMVisitLatitude = MainDbProvider.getColumnIndex(_columnNames, "VisitLatitude");
      final int _cursorIndexOfMVisitLongitude = MainDbProvider.getColumnIndex(_columnNames, "VisitLongitude");
      final int _cursorIndexOfMVisitFinishLatitude = MainDbProvider.getColumnIndex(_columnNames, "VisitFinishLatitude");
      final int _cursorIndexOfMVisitFinishLongitude = MainDbProvider.getColumnIndex(_columnNames, "VisitFinishLongitude");
      final int _cursorIndexOfMOutletLatitude = MainDbProvider.getColumnIndex(_columnNames, "OutletLatitude");
      final int _cursorIndexOfMTypeByBU = MainDbProvider.getColumnIndex(_columnNames, "TypeByBU");
      final int _cursorIndexOfMOutletLongitude = MainDbProvider.getColumnIndex(_columnNames, "OutletLongitude");
      final int _cursorIndexOfMWasVisitedToday = MainDbProvider.getColumnIndex(_columnNames, "WasVisitedToday");
      final int _cursorIndexOfMIsDraft = MainDbProvider.getColumnIndex(_columnNames, "Draft");
      final int _cursorIndexOfMHasOrders = MainDbProvider.getColumnIndex(_columnNames, "hasOrders");
      final int _cursorIndexOfMIsMain = MainDbProvider.getColumnIndex(_columnNames, "isMain");
      final int _cursorIndexOfMSubstituteStaffId = MainDbProvider.getColumnIndex(_columnNames, "SubstituteStaff_Id");
      final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
      final int _cursorIndexOfMPssReport = MainDbProvider.getColumnIndex(_columnNames, "PssReport");
      final int _cursorIndexOfMCurrentDistance = MainDbProvider.getColumnIndex(_columnNames, "CurrentDistance");
      // moveToNext starts before the first row and returns false after the last, so an empty
      // result skips the loop and an empty list is returned.
      while(_cursor.moveToNext()) {
        final TodayOutletModel _item = new TodayOutletModel();
        final long _tmpMId;
        // The id is read as a primitive long with no isNull check, unlike the text columns below.
        _tmpMId = _cursor.getLong(_cursorIndexOfMId);
        _item.mId = _tmpMId;
        final String _tmpMName;
        // Each text column is tested with isNull first, so SQL NULL reaches the model as null
        // rather than going through getString.
        if (_cursor.isNull(_cursorIndexOfMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _cursor.getString(_cursorIndexOfMName);
        }
        _item.mName = _tmpMName;
        final String _tmpMAddress;
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _tmpMAddress = null;
        } else {
          _tmpMAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        _item.mAddress = _tmpMAddress;
        final String _tmpMParentCompanyName;
        if (_cursor.isNull(_cursorIndexOfMParentCompanyName)) {
          _tmpMParentCompanyName = null;
        } else {
          _tmpMParentCompanyName = _cursor.getString(_cursorIndexOfMParentCompanyName);
        }
        _item.mParentCompanyName = _tmpMParentCompanyName;
        final String _tmpMNetworkName;
        if (_cursor.isNull(_cursorIndexOfMNetworkName)) {
          _tmpMNetworkName = null;
        } else {
          _tmpMNetworkName = _cursor.getString(_cursorIndexOfMNetworkName);
        }
        _item.mNetworkName = _tmpMNetworkName;
        final boolean _tmpMIsAdded;
        final long _tmp;
        // Flag columns are read as integers and any nonzero value counts as true: 1 or 2 both give
        // true, and only 0 gives false. The other flag columns below follow the same rule.
        _tmp = _cursor.getLong(_cursorIndexOfMIsAdded);
        _tmpMIsAdded = _tmp != 0;
        _item.mIsAdded = _tmpMIsAdded;
        final boolean _tmpMHasNotExecutedTasks;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfMHasNotExecutedTasks);
        _tmpMHasNotExecutedTasks = _tmp_1 != 0;
        _item.mHasNotExecutedTasks = _tmpMHasNotExecutedTasks;
        final String _tmpMExternalNetworkFormat;
        if (_cursor.isNull(_cursorIndexOfMExternalNetworkFormat)) {
          _tmpMExternalNetworkFormat = null;
        } else {
          _tmpMExternalNetworkFormat = _cursor.getString(_cursorIndexOfMExternalNetworkFormat);
        }
        _item.mExternalNetworkFormat = _tmpMExternalNetworkFormat;
        final boolean _tmpMHasNotSyncedVisits;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfMHasNotSyncedVisits);
        _tmpMHasNotSyncedVisits = _tmp_2 != 0;
        _item.mHasNotSyncedVisits = _tmpMHasNotSyncedVisits;
        final boolean _tmpMHasVisitGpsData;
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfMHasVisitGpsData);
        _tmpMHasVisitGpsData = _tmp_3 != 0;
        _item.mHasVisitGpsData = _tmpMHasVisitGpsData;
        final boolean _tmpMHasVisitFinishGpsData;
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfMHasVisitFinishGpsData);
        _tmpMHasVisitFinishGpsData = _tmp_4 != 0;
        _item.mHasVisitFinishGpsData = _tmpMHasVisitFinishGpsData;
        final boolean _tmpMHasOutletGpsData;
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfMHasOutletGpsData);
        _tmpMHasOutletGpsData = _tmp_5 != 0;
        _item.mHasOutletGpsData = _tmpMHasOutletGpsData;
        final String _tmpMLocalTT;
        if (_cursor.isNull(_cursorIndexOfMLocalTT)) {
          _tmpMLocalTT = null;
        } else {
          _tmpMLocalTT = _cursor.getString(_cursorIndexOfMLocalTT);
        }
        _item.mLocalTT = _tmpMLocalTT;
        final double _tmpMVisitLatitude;
        // Coordinates go straight into primitive doubles with no isNull check, so the model has no
        // null state for them. The separate HasVisitGpsData, HasVisitFinishGpsData and
        // HasOutletGpsData flags come from their own columns.
        _tmpMVisitLatitude = _cursor.getDouble(_cursorIndexOfMVisitLatitude);
        _item.mVisitLatitude = _tmpMVisitLatitude;
        final double _tmpMVisitLongitude;
        _tmpMVisitLongitude = _cursor.getDouble(_cursorIndexOfMVisitLongitude);
        _item.mVisitLongitude = _tmpMVisitLongitude;
        final double _tmpMVisitFinishLatitude;
        _tmpMVisitFinishLatitude = _cursor.getDouble(_cursorIndexOfMVisitFinishLatitude);
        _item.mVisitFinishLatitude = _tmpMVisitFinishLatitude;
        final double _tmpMVisitFinishLongitude;
        _tmpMVisitFinishLongitude = _cursor.getDouble(_cursorIndexOfMVisitFinishLongitude);
        _item.mVisitFinishLongitude = _tmpMVisitFinishLongitude;
        final double _tmpMOutletLatitude;
        _tmpMOutletLatitude = _cursor.getDouble(_cursorIndexOfMOutletLatitude);
        _item.mOutletLatitude = _tmpMOutletLatitude;
        final String _tmpMTypeByBU;
        if (_cursor.isNull(_cursorIndexOfMTypeByBU)) {
          _tmpMTypeByBU = null;
        } else {
          _tmpMTypeByBU = _cursor.getString(_cursorIndexOfMTypeByBU);
        }
        _item.mTypeByBU = _tmpMTypeByBU;
        final double _tmpMOutletLongitude;
        _tmpMOutletLongitude = _cursor.getDouble(_cursorIndexOfMOutletLongitude);
        _item.mOutletLongitude = _tmpMOutletLongitude;
        final boolean _tmpMWasVisitedToday;
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfMWasVisitedToday);
        _tmpMWasVisitedToday = _tmp_6 != 0;
        _item.mWasVisitedToday = _tmpMWasVisitedToday;
        final boolean _tmpMIsDraft;
        final long _tmp_7;
        _tmp_7 = _cursor.getLong(_cursorIndexOfMIsDraft);
        _tmpMIsDraft = _tmp_7 != 0;
        _item.mIsDraft = _tmpMIsDraft;
        final boolean _tmpMHasOrders;
        final long _tmp_8;
        _tmp_8 = _cursor.getLong(_cursorIndexOfMHasOrders);
        _tmpMHasOrders = _tmp_8 != 0;
        _item.mHasOrders = _tmpMHasOrders;
        final int _tmpMIsMain;
        // isMain is kept as a raw int rather than a boolean, so values other than 0 and 1 reach
        // the model unchanged. LastSold below is read the same way.
        _tmpMIsMain = _cursor.getInt(_cursorIndexOfMIsMain);
        _item.mIsMain = _tmpMIsMain;
        final String _tmpMSubstituteStaffId;
        if (_cursor.isNull(_cursorIndexOfMSubstituteStaffId)) {
          _tmpMSubstituteStaffId = null;
        } else {
          _tmpMSubstituteStaffId = _cursor.getString(_cursorIndexOfMSubstituteStaffId);
        }
        _item.mSubstituteStaffId = _tmpMSubstituteStaffId;
        final int _tmpMLastSold;
        _tmpMLastSold = _cursor.getInt(_cursorIndexOfMLastSold);
        _item.mLastSold = _tmpMLastSold;
        final String _tmpMPssReport;
        if (_cursor.isNull(_cursorIndexOfMPssReport)) {
          _tmpMPssReport = null;
        } else {
          _tmpMPssReport = _cursor.getString(_cursorIndexOfMPssReport);
        }
        _item.mPssReport = _tmpMPssReport;
        // CurrentDistance is the only numeric column mapped to a boxed type, so a NULL distance
        // stays null in the model.
        final Double _tmpMCurrentDistance;
        if (_cursor.isNull(_cursorIndexOfMCurrentDistance)) {
          _tmpMCurrentDistance = null;
        } else {
          _tmpMCurrentDistance = _cursor.getDouble(_cursorIndexOfMCurrentDistance);
        }
        _item.mCurrentDistance = _tmpMCurrentDistance;
        _result.add(_item);
      }
      // The list is wrapped read-only, so add or remove throws UnsupportedOperationException. The
      // TodayOutletModel objects inside stay mutable through their public fields.
      return Collections.unmodifiableList(_result);
    }
  }
}
