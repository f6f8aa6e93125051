/*
 * Reads outlets from the main database in two ways. getOutletModel fetches one outlet by id with a
 * fixed query. getOutletListModels runs caller-built SQL and maps every row into an
 * OutletListModel. Both open a cursor through MainDbProvider, resolve column indexes by name, copy
 * values into public fields and close the cursor with try-with-resources. Integer flag columns
 * become booleans, nullable text and the distance keep SQL NULL as null, and the list comes back
 * read-only.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OutletModelDao_Impl extends OutletModelDao {
  /**
   * Returns the outlet with the given id, or null when no row matches.
   */
  @Override
  public OutletModel getOutletModel(long olId) {
    // ?1 is SQLite's first numbered parameter, and olId is the only argument passed with the
    // query. LIMIT 1 keeps at most one row.
    final String _sql = "SELECT Ol_Id, Cust_Id, OLName FROM tblOutlets WHERE OL_Id= ?1 LIMIT 1";
    try (Cursor _cursor = MainDbProvider.query(_sql, olId)) {
      // With no row, null is returned and no column index is looked up at all.
      if (_cursor.moveToFirst()) {
        final OutletModel _result;
        final String[] _columnNames = _cursor.getColumnNames();
        // These lookup names match the SELECT list. Ol_Id differs in case from OL_Id in the WHERE
        // clause, and SQLite treats them as the same column.
        final int _cursorIndexOfOlId = MainDbProvider.getColumnIndex(_columnNames, "Ol_Id");
        final int _cursorIndexOfCustId = MainDbProvider.getColumnIndex(_columnNames, "Cust_Id");
        final int _cursorIndexOfOLName = MainDbProvider.getColumnIndex(_columnNames, "OLName");
        _result = new OutletModel();
        _result.olId = _cursor.getLong(_cursorIndexOfOlId);
        _result.custId = _cursor.getInt(_cursorIndexOfCustId);
        // OLName may be NULL and is then kept as null. Ol_Id and Cust_Id have no NULL check
        // because they fill primitive fields.
        if (_cursor.isNull(_cursorIndexOfOLName)) {
          _result.oLName = null;
        } else {
          _result.oLName = _cursor.getString(_cursorIndexOfOLName);
        }
        return _result;
      } else {
        return null;
      }
    }
  }

  /**
   * Runs the given complete SELECT text and maps each row. The query is expected to return the
   * column names looked up below, with _id holding the outlet id.
   */
  @Override
  public List<OutletListModel> getOutletListModels(String _sql) {
    // Rejects SQL that still holds an unreplaced :name: token, such as ":outletId:". Because the
    // pattern needs a letter followed by \w+, names need at least two characters, so ":x:" passes.
    // A null argument throws NullPointerException here.
    if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is closed when this block exits, whether by return or by exception.
    try (Cursor _cursor = MainDbProvider.query(_sql)) {
      final ArrayList<OutletListModel> _result = new ArrayList<OutletListModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Several result names differ from field names: _id fills outletId, Name fills
      // outletDisplayName, OLName fills outletLegalName, Draft fills mIsDraft, and hasOrders, with
      // a lower-case h, fills mHasOrders.
      final int _cursorIndexOf_Id = MainDbProvider.getColumnIndex(_columnNames, "_id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "Name");
      final int _cursorIndexOfOLName = MainDbProvider.getColumnIndex(_columnNames, "OLName");
      final int _cursorIndexOfOLAddress = MainDbProvider.getColumnIndex(_columnNames, "OLAddress");
      final int _cursorIndexOfOLDeliveryAddress = MainDbProvider.getColumnIndex(_columnNames, "OLDeliveryAddress");
      final int _cursorIndexOfLastVisitDate = MainDbProvider.getColumnIndex(_columnNames, "LastVisitDate");
      final int _cursorIndexOfVisitStatus = MainDbProvider.getColumnIndex(_columnNames, "VisitStatus");
      final int _cursorIndexOfParentLegalName = MainDbProvider.getColumnIndex(_columnNames, "ParentLegalName");
      final int _cursorIndexOfParentLegalAddress = MainDbProvider.getColumnIndex(_columnNames, "ParentLegalAddress");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _cursorIndexOfHasNotSyncedVisits = MainDbProvider.getColumnIndex(_columnNames, "HasNotSyncedVisits");
      final int _cursorIndexOfHasQuickOrderOnly = MainDbProvider.getColumnIndex(_columnNames, "HasQuickOrderOnly");
      final int _cursorIndexOfHasVisitGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasVisitGpsData");
      final int _cursorIndexOfHasVisitFinishGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasVisitFinishGpsData");
      final int _cursorIndexOfHasOutletGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasOutletGpsData");
      final int _cursorIndexOfVisitLatitude = MainDbProvider.getColumnIndex(_columnNames, "VisitLatitude");
      final int _cursorIndexOfVisitLongitude = MainDbProvider.getColumnIndex(_columnNames, "VisitLongitude");
      final int _cursorIndexOfVisitFinishLatitude = MainDbProvider.getColumnIndex(_columnNames, "VisitFinishLatitude");
      final int _cursorIndexOfVisitFinishLongitude = MainDbProvider.getColumnIndex(_columnNames, "VisitFinishLongitude");
      final int _cursorIndexOfOutletLatitude = MainDbProvider.getColumnIndex(_columnNames, "OutletLatitude");
      final int _cursorIndexOfOutletLongitude = MainDbProvider.getColumnIndex(_columnNames, "OutletLongitude");
      final int _cursorIndexOfVisitsLocked = MainDbProvider.getColumnIndex(_columnNames, "VisitsLocked");
      final int _cursorIndexOfHasMerchHiberData = MainDbProvider.getColumnIndex(_columnNames, "HasMerchHiberData");
      final int _cursorIndexOfWasVisitedToday = MainDbProvider.getColumnIndex(_columnNames, "WasVisitedToday");
      final int _cursorIndexOfMHasOrders = MainDbProvider.getColumnIndex(_columnNames, "hasOrders");
      final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
      final int _cursorIndexOfMIsAdded = MainDbProvider.getColumnIndex(_columnNames, "IsAdded");
      final int _cursorIndexOfMIsDraft = MainDbProvider.getColumnIndex(_columnNames, "Draft");
      final int _cursorIndexOfMHasCdbContentRows = MainDbProvider.getColumnIndex(_columnNames, "HasCDBContentRows");
      final int _cursorIndexOfMInTodaysRoute = MainDbProvider.getColumnIndex(_columnNames, "InTodaysRoute");
      final int _cursorIndexOfMCurrentDistance = MainDbProvider.getColumnIndex(_columnNames, "CurrentDistance");
      final int _cursorIndexOfMEventTypeName = MainDbProvider.getColumnIndex(_columnNames, "EventTypeName");
      final int _cursorIndexOfMSupervisorName = MainDbProvider.getColumnIndex(_columnNames, "SupervisorName");
      final int _cursorIndexOfMEventStart = MainDbProvider.getColumnIndex(_columnNames, "EventStart");
      // An empty result leaves the loop at once and returns an empty list.
      while (_cursor.moveToNext()) {
        final OutletListModel _item;
        _item = new OutletListModel();
        _item.outletId = _cursor.getLong(_cursorIndexOf_Id);
        // Text columns are guarded with isNull, so SQL NULL becomes null in the model.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.outletDisplayName = null;
        } else {
          _item.outletDisplayName = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOLName)) {
          _item.outletLegalName = null;
        } else {
          _item.outletLegalName = _cursor.getString(_cursorIndexOfOLName);
        }
        if (_cursor.isNull(_cursorIndexOfOLAddress)) {
          _item.outletAddress = null;
        } else {
          _item.outletAddress = _cursor.getString(_cursorIndexOfOLAddress);
        }
        if (_cursor.isNull(_cursorIndexOfOLDeliveryAddress)) {
          _item.outletDeliveryAddress = null;
        } else {
          _item.outletDeliveryAddress = _cursor.getString(_cursorIndexOfOLDeliveryAddress);
        }
        if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
          _item.lastVisitDate = null;
        } else {
          _item.lastVisitDate = _cursor.getString(_cursorIndexOfLastVisitDate);
        }
        // VisitStatus and Status are read as int with no NULL check, because their fields are
        // primitive.
        _item.visitStatus = _cursor.getInt(_cursorIndexOfVisitStatus);
        if (_cursor.isNull(_cursorIndexOfParentLegalName)) {
          _item.parentLegalName = null;
        } else {
          _item.parentLegalName = _cursor.getString(_cursorIndexOfParentLegalName);
        }
        if (_cursor.isNull(_cursorIndexOfParentLegalAddress)) {
          _item.parentLegalAddress = null;
        } else {
          _item.parentLegalAddress = _cursor.getString(_cursorIndexOfParentLegalAddress);
        }
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmp;
        // Flag columns hold integers, and any nonzero value becomes true. Example:
        // HasOutletGpsData = 1 sets hasOutletGpsData, which is what
        // OutletListModel.hasCoordinates() returns.
        _tmp = _cursor.getLong(_cursorIndexOfHasNotSyncedVisits);
        _item.hasNotSyncedVisits = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfHasQuickOrderOnly);
        _item.hasQuickOrderOnly = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfHasVisitGpsData);
        _item.hasVisitGpsData = _tmp_2 != 0;
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfHasVisitFinishGpsData);
        _item.hasVisitFinishGpsData = _tmp_3 != 0;
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfHasOutletGpsData);
        _item.hasOutletGpsData = _tmp_4 != 0;
        // Coordinates are copied into primitive doubles with no NULL check, independent of the
        // Has...GpsData flags. hasCoordinates() consults only hasOutletGpsData, not these values.
        _item.visitLatitude = _cursor.getDouble(_cursorIndexOfVisitLatitude);
        _item.visitLongitude = _cursor.getDouble(_cursorIndexOfVisitLongitude);
        _item.visitFinishLatitude = _cursor.getDouble(_cursorIndexOfVisitFinishLatitude);
        _item.visitFinishLongitude = _cursor.getDouble(_cursorIndexOfVisitFinishLongitude);
        // outletLatitude and outletLongitude are what getLatitude() and getLongitude() return
        // through IOutletMapInfo.
        _item.outletLatitude = _cursor.getDouble(_cursorIndexOfOutletLatitude);
        _item.outletLongitude = _cursor.getDouble(_cursorIndexOfOutletLongitude);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfVisitsLocked);
        _item.visitsLocked = _tmp_5 != 0;
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfHasMerchHiberData);
        _item.hasMerchHiberData = _tmp_6 != 0;
        final long _tmp_7;
        // WasVisitedToday here, and InTodaysRoute further down, back wasVisitedToday() and
        // isInTodaysRoute() on the IOutletMapInfo side.
        _tmp_7 = _cursor.getLong(_cursorIndexOfWasVisitedToday);
        _item.wasVisitedToday = _tmp_7 != 0;
        final long _tmp_8;
        _tmp_8 = _cursor.getLong(_cursorIndexOfMHasOrders);
        _item.mHasOrders = _tmp_8 != 0;
        // LastSold is read as int into mLastSold, again without a NULL check.
        _item.mLastSold = _cursor.getInt(_cursorIndexOfMLastSold);
        final long _tmp_9;
        _tmp_9 = _cursor.getLong(_cursorIndexOfMIsAdded);
        _item.mIsAdded = _tmp_9 != 0;
        final long _tmp_10;
        _tmp_10 = _cursor.getLong(_cursorIndexOfMIsDraft);
        _item.mIsDraft = _tmp_10 != 0;
        final long _tmp_11;
        _tmp_11 = _cursor.getLong(_cursorIndexOfMHasCdbContentRows);
        _item.mHasCdbContentRows = _tmp_11 != 0;
        final long _tmp_12;
        _tmp_12 = _cursor.getLong(_cursorIndexOfMInTodaysRoute);
        _item.mInTodaysRoute = _tmp_12 != 0;
        // CurrentDistance is the one numeric column kept nullable. NULL gives a null
        // mCurrentDistance, while a stored 0.0 stays 0.0.
        if (_cursor.isNull(_cursorIndexOfMCurrentDistance)) {
          _item.mCurrentDistance = null;
        } else {
          _item.mCurrentDistance = _cursor.getDouble(_cursorIndexOfMCurrentDistance);
        }
        if (_cursor.isNull(_cursorIndexOfMEventTypeName)) {
          _item.mEventTypeName = null;
        } else {
          _item.mEventTypeName = _cursor.getString(_cursorIndexOfMEventTypeName);
        }
        if (_cursor.isNull(_cursorIndexOfMSupervisorName)) {
          _item.mSupervisorName = null;
        } else {
          _item.mSupervisorName = _cursor.getString(_cursorIndexOfMSupervisorName);
        }
        if (_cursor.isNull(_cursorIndexOfMEventStart)) {
          _item.mEventStart = null;
        } else {
          _item.mEventStart = _cursor.getString(_cursorIndexOfMEventStart);
        }
        _result.add(_item);
      }
      // The list is wrapped read-only, so callers must copy it before sorting or adding.
      return Collections.unmodifiableList(_result);
    }
  }
}
