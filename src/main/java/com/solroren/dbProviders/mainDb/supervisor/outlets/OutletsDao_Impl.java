/*
 * Runs a ready SQL string against the main database and returns every result row as an
 * OutletModel, in cursor order. After the same placeholder guard as the other DAO implementations,
 * it resolves sixteen column positions by name before the loop, then for each row fills the four
 * fields OutletModel declares itself and the fields it inherits from OutletListItem. Integer flag
 * columns become booleans and SQL NULL text becomes null.
 */
package com.solroren.dbProviders.mainDb.supervisor.outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("all")
final class OutletsDao_Impl extends OutletsDao {

  /**
   * The caller supplies the whole query, including any filter; nothing is bound or appended here.
   */
  @Override
  public List<OutletModel> getOutletModels(String query) {
    // A query such as 'WHERE OrgstructureId = :orgId:' throws IllegalArgumentException; every
    // token of two or more characters between colons must be substituted first, while a one-letter
    // ':x:' is not caught.
    final Pattern unmetReplacementPattern = Pattern.compile(".*:[A-Za-z]\\w+:.*");
    if (unmetReplacementPattern.matcher(query).matches()) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    // try-with-resources closes the cursor whether the loop finishes or a getter throws.
    try (Cursor _result = MainDbProvider.query(query)) {
      final List<com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel> _resultList = new ArrayList<com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel>();
      // Column positions are resolved once per call rather than once per row.
      final String[] columnNames = _result.getColumnNames();
      // The first four lookups feed OutletModel's own fields; the rest feed inherited ones.
      final int _cursorIndexOfMOrgStructureId = MainDbProvider.getColumnIndex(columnNames, "OrgstructureId");
      final int _cursorIndexOfMIsInRoute = MainDbProvider.getColumnIndex(columnNames, "IsInRoute");
      final int _cursorIndexOfMWasVisited = MainDbProvider.getColumnIndex(columnNames, "WasVisited");
      final int _cursorIndexOfMWasChecked = MainDbProvider.getColumnIndex(columnNames, "WasChecked");
      final int _cursorIndexOfMId = MainDbProvider.getColumnIndex(columnNames, "OL_Id");
      final int _cursorIndexOfMOutletName = MainDbProvider.getColumnIndex(columnNames, "OLName");
      // 'OLDeliveryAddress' fills mOutletAddress; the legal address and legal name come from their
      // own columns below.
      final int _cursorIndexOfMOutletAddress = MainDbProvider.getColumnIndex(columnNames, "OLDeliveryAddress");
      final int _cursorIndexOfMOutletLegalName = MainDbProvider.getColumnIndex(columnNames, "OLLegalName");
      final int _cursorIndexOfMOutletLegalAddress = MainDbProvider.getColumnIndex(columnNames, "OLLegalAddress");
      final int _cursorIndexOfMOutletNetwork = MainDbProvider.getColumnIndex(columnNames, "Network_Name");
      final int _cursorIndexOfMOutletSubType = MainDbProvider.getColumnIndex(columnNames, "OLSubTypeName");
      final int _cursorIndexOfMOutletCustomerName = MainDbProvider.getColumnIndex(columnNames, "Cust_Name");
      // The plain 'Name' column fills mOutletOwner, while 'OutletOwner' two lines down fills the
      // separate mOutletOwnerMap.
      final int _cursorIndexOfMOutletOwner = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int _cursorIndexOfMOutletLastVisit = MainDbProvider.getColumnIndex(columnNames, "LastVisit");
      final int _cursorIndexOfMOutletOwnerMap = MainDbProvider.getColumnIndex(columnNames, "OutletOwner");
      final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");
      // A new cursor sits before the first row, so moveToNext visits each row once and an empty
      // result skips the loop, giving an empty list.
      while (_result.moveToNext()) {
        final com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel _item = new com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel();
        final String _tmpMOrgStructureId;
        if (_result.isNull(_cursorIndexOfMOrgStructureId)) {
          _tmpMOrgStructureId = null;
        } else {
          _tmpMOrgStructureId = _result.getString(_cursorIndexOfMOrgStructureId);
        }
        _item.mOrgStructureId = _tmpMOrgStructureId;
        final boolean _tmpMIsInRoute;
        // Flags come from integer columns: any non-zero value, e.g. 1 or 2, becomes true and 0
        // becomes false; there is no null check.
        _tmpMIsInRoute = _result.getLong(_cursorIndexOfMIsInRoute) != 0;
        _item.mIsInRoute = _tmpMIsInRoute;
        final boolean _tmpMWasVisited;
        _tmpMWasVisited = _result.getLong(_cursorIndexOfMWasVisited) != 0;
        _item.mWasVisited = _tmpMWasVisited;
        final boolean _tmpMWasChecked;
        _tmpMWasChecked = _result.getLong(_cursorIndexOfMWasChecked) != 0;
        _item.mWasChecked = _tmpMWasChecked;
        // mId is read as a long with no null check.
        _item.mId = _result.getLong(_cursorIndexOfMId);
        // Each text column is checked with isNull before getString so a SQL NULL stays null on the
        // model; the pattern repeats for every string field below.
        final String _tmpMOutletName;
        if (_result.isNull(_cursorIndexOfMOutletName)) {
          _tmpMOutletName = null;
        } else {
          _tmpMOutletName = _result.getString(_cursorIndexOfMOutletName);
        }
        _item.mOutletName = _tmpMOutletName;
        final String _tmpMOutletAddress;
        if (_result.isNull(_cursorIndexOfMOutletAddress)) {
          _tmpMOutletAddress = null;
        } else {
          _tmpMOutletAddress = _result.getString(_cursorIndexOfMOutletAddress);
        }
        _item.mOutletAddress = _tmpMOutletAddress;
        final String _tmpMOutletLegalName;
        if (_result.isNull(_cursorIndexOfMOutletLegalName)) {
          _tmpMOutletLegalName = null;
        } else {
          _tmpMOutletLegalName = _result.getString(_cursorIndexOfMOutletLegalName);
        }
        _item.mOutletLegalName = _tmpMOutletLegalName;
        final String _tmpMOutletLegalAddress;
        if (_result.isNull(_cursorIndexOfMOutletLegalAddress)) {
          _tmpMOutletLegalAddress = null;
        } else {
          _tmpMOutletLegalAddress = _result.getString(_cursorIndexOfMOutletLegalAddress);
        }
        _item.mOutletLegalAddress = _tmpMOutletLegalAddress;
        final String _tmpMOutletNetwork;
        if (_result.isNull(_cursorIndexOfMOutletNetwork)) {
          _tmpMOutletNetwork = null;
        } else {
          _tmpMOutletNetwork = _result.getString(_cursorIndexOfMOutletNetwork);
        }
        _item.mOutletNetwork = _tmpMOutletNetwork;
        final String _tmpMOutletSubType;
        if (_result.isNull(_cursorIndexOfMOutletSubType)) {
          _tmpMOutletSubType = null;
        } else {
          _tmpMOutletSubType = _result.getString(_cursorIndexOfMOutletSubType);
        }
        _item.mOutletSubType = _tmpMOutletSubType;
        final String _tmpMOutletCustomerName;
        if (_result.isNull(_cursorIndexOfMOutletCustomerName)) {
          _tmpMOutletCustomerName = null;
        } else {
          _tmpMOutletCustomerName = _result.getString(_cursorIndexOfMOutletCustomerName);
        }
        _item.mOutletCustomerName = _tmpMOutletCustomerName;
        final String _tmpMOutletOwner;
        if (_result.isNull(_cursorIndexOfMOutletOwner)) {
          _tmpMOutletOwner = null;
        } else {
          _tmpMOutletOwner = _result.getString(_cursorIndexOfMOutletOwner);
        }
        _item.mOutletOwner = _tmpMOutletOwner;
        final String _tmpMOutletLastVisit;
        if (_result.isNull(_cursorIndexOfMOutletLastVisit)) {
          _tmpMOutletLastVisit = null;
        } else {
          _tmpMOutletLastVisit = _result.getString(_cursorIndexOfMOutletLastVisit);
        }
        _item.mOutletLastVisit = _tmpMOutletLastVisit;
        final String _tmpMOutletOwnerMap;
        if (_result.isNull(_cursorIndexOfMOutletOwnerMap)) {
          _tmpMOutletOwnerMap = null;
        } else {
          _tmpMOutletOwnerMap = _result.getString(_cursorIndexOfMOutletOwnerMap);
        }
        _item.mOutletOwnerMap = _tmpMOutletOwnerMap;
        // mLastSold is read with getInt and no null check, unlike Outlet.lastSold in the
        // single-outlet query, which keeps null.
        _item.mLastSold = _result.getInt(_cursorIndexOfMLastSold);
        _resultList.add(_item);
      }
      // The list is read-only, so a caller that sorts or edits it in place gets
      // UnsupportedOperationException and must copy it first; an empty result still returns a
      // list, never null.
      return Collections.unmodifiableList(_resultList);
    }
  }
}
