/*
 * Runs a ready SQL string against the main database and builds an Outlet from the first result
 * row, or returns null when there are no rows. Like the other DAO implementations it refuses a
 * query that still holds a ':name:' placeholder, then looks up each column position by name and
 * copies values field by field. SQL NULL becomes Java null for text and for the boxed latitude,
 * longitude and lastSold fields, while id and canSale are primitives read directly.
 */
package com.solroren.dbProviders.mainDb.supervisor.maps;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.regex.Pattern;

@SuppressWarnings("all")
final class OutletDao_Impl extends OutletDao {
  /**
   * The caller supplies the whole query; this method adds no WHERE clause or id parameter of its
   * own.
   */
  @Override
  public Outlet getOutletById(String query) {
    // Placeholder guard: ':olId:' anywhere in the query throws IllegalArgumentException before the
    // database is touched, while ':x:' passes because the pattern needs at least two characters
    // between the colons.
    final Pattern unmetReplacementPattern = Pattern.compile(".*:[A-Za-z]\\w+:.*");
    if (unmetReplacementPattern.matcher(query).matches()) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    // try-with-resources closes the cursor on every path, including the null return and any
    // exception from a getter.
    try (Cursor _result = MainDbProvider.query(query)) {
      // Only the first row is read; any later rows are ignored.
      if (_result.moveToFirst()) {
        // Column positions are looked up only once a row exists, so an empty result does no
        // lookups.
        final String[] columnNames = _result.getColumnNames();
        final int _cursorIndexOfMId = MainDbProvider.getColumnIndex(columnNames, "OL_Id");
        final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(columnNames, "OLName");
        final int _cursorIndexOfMAddress = MainDbProvider.getColumnIndex(columnNames, "OLAddress");
        // 'Ol_Code' fills exCode; its casing differs from 'OL_Id' above, and each name is passed
        // exactly as written.
        final int _cursorIndexOfMExCode = MainDbProvider.getColumnIndex(columnNames, "Ol_Code");
        final int _cursorIndexOfMSubtype = MainDbProvider.getColumnIndex(columnNames, "OLSubTypeName");
        // The 'Network_Name' text column fills networkId.
        final int _cursorIndexOfMNetworkId = MainDbProvider.getColumnIndex(columnNames, "Network_Name");
        final int _cursorIndexOfMCategory = MainDbProvider.getColumnIndex(columnNames, "Category");
        final int _cursorIndexOfMTerritory = MainDbProvider.getColumnIndex(columnNames, "Territory");
        final int _cursorIndexOfMCastName = MainDbProvider.getColumnIndex(columnNames, "CastName");
        final int _cursorIndexOfMFormatName = MainDbProvider.getColumnIndex(columnNames, "FormatName");
        final int _cursorIndexOfMOwner = MainDbProvider.getColumnIndex(columnNames, "Owner");
        final int _cursorIndexOfMRouteName = MainDbProvider.getColumnIndex(columnNames, "RouteName");
        final int _cursorIndexOfMCanSale = MainDbProvider.getColumnIndex(columnNames, "CanSale");
        // 'LastVisitDate' fills lastVisit and 'WorkingTime' fills merchWorkingDay, both kept as
        // raw strings.
        final int _cursorIndexOfMLastVisit = MainDbProvider.getColumnIndex(columnNames, "LastVisitDate");
        final int _cursorIndexOfMMerchWorkingDay = MainDbProvider.getColumnIndex(columnNames, "WorkingTime");
        final int _cursorIndexOfMLatitude = MainDbProvider.getColumnIndex(columnNames, "OutletLatitude");
        final int _cursorIndexOfMLongitude = MainDbProvider.getColumnIndex(columnNames, "OutletLongitude");
        final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");
        final Outlet _result_1 = new Outlet();
        // id is read as a long with no null check, so it can never be null on the Outlet.
        _result_1.id = _result.getLong(_cursorIndexOfMId);
        // Each text column is checked with isNull before getString, so a SQL NULL reaches the
        // Outlet as null; the same pattern repeats for every string field below.
        final String _tmpMName;
        if (_result.isNull(_cursorIndexOfMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _result.getString(_cursorIndexOfMName);
        }
        _result_1.name = _tmpMName;
        final String _tmpMAddress;
        if (_result.isNull(_cursorIndexOfMAddress)) {
          _tmpMAddress = null;
        } else {
          _tmpMAddress = _result.getString(_cursorIndexOfMAddress);
        }
        _result_1.address = _tmpMAddress;
        final String _tmpMExCode;
        if (_result.isNull(_cursorIndexOfMExCode)) {
          _tmpMExCode = null;
        } else {
          _tmpMExCode = _result.getString(_cursorIndexOfMExCode);
        }
        _result_1.exCode = _tmpMExCode;
        final String _tmpMSubtype;
        if (_result.isNull(_cursorIndexOfMSubtype)) {
          _tmpMSubtype = null;
        } else {
          _tmpMSubtype = _result.getString(_cursorIndexOfMSubtype);
        }
        _result_1.subtype = _tmpMSubtype;
        final String _tmpMNetworkId;
        if (_result.isNull(_cursorIndexOfMNetworkId)) {
          _tmpMNetworkId = null;
        } else {
          _tmpMNetworkId = _result.getString(_cursorIndexOfMNetworkId);
        }
        _result_1.networkId = _tmpMNetworkId;
        final String _tmpMCategory;
        if (_result.isNull(_cursorIndexOfMCategory)) {
          _tmpMCategory = null;
        } else {
          _tmpMCategory = _result.getString(_cursorIndexOfMCategory);
        }
        _result_1.category = _tmpMCategory;
        final String _tmpMTerritory;
        if (_result.isNull(_cursorIndexOfMTerritory)) {
          _tmpMTerritory = null;
        } else {
          _tmpMTerritory = _result.getString(_cursorIndexOfMTerritory);
        }
        _result_1.territory = _tmpMTerritory;
        final String _tmpMCastName;
        if (_result.isNull(_cursorIndexOfMCastName)) {
          _tmpMCastName = null;
        } else {
          _tmpMCastName = _result.getString(_cursorIndexOfMCastName);
        }
        _result_1.castName = _tmpMCastName;
        final String _tmpMFormatName;
        if (_result.isNull(_cursorIndexOfMFormatName)) {
          _tmpMFormatName = null;
        } else {
          _tmpMFormatName = _result.getString(_cursorIndexOfMFormatName);
        }
        _result_1.formatName = _tmpMFormatName;
        final String _tmpMOwner;
        if (_result.isNull(_cursorIndexOfMOwner)) {
          _tmpMOwner = null;
        } else {
          _tmpMOwner = _result.getString(_cursorIndexOfMOwner);
        }
        _result_1.owner = _tmpMOwner;
        final String _tmpMRouteName;
        if (_result.isNull(_cursorIndexOfMRouteName)) {
          _tmpMRouteName = null;
        } else {
          _tmpMRouteName = _result.getString(_cursorIndexOfMRouteName);
        }
        _result_1.routeName = _tmpMRouteName;
        // canSale is copied as a plain int with no null check or boolean conversion, e.g. 1 stays
        // 1.
        _result_1.canSale = _result.getInt(_cursorIndexOfMCanSale);
        final String _tmpMLastVisit;
        if (_result.isNull(_cursorIndexOfMLastVisit)) {
          _tmpMLastVisit = null;
        } else {
          _tmpMLastVisit = _result.getString(_cursorIndexOfMLastVisit);
        }
        _result_1.lastVisit = _tmpMLastVisit;
        final String _tmpMMerchWorkingDay;
        if (_result.isNull(_cursorIndexOfMMerchWorkingDay)) {
          _tmpMMerchWorkingDay = null;
        } else {
          _tmpMMerchWorkingDay = _result.getString(_cursorIndexOfMMerchWorkingDay);
        }
        _result_1.merchWorkingDay = _tmpMMerchWorkingDay;
        // Coordinates are boxed Doubles so a missing location stays null; unboxing either one
        // without a check would throw NullPointerException.
        final Double _tmpMLatitude;
        if (_result.isNull(_cursorIndexOfMLatitude)) {
          _tmpMLatitude = null;
        } else {
          _tmpMLatitude = _result.getDouble(_cursorIndexOfMLatitude);
        }
        _result_1.latitude = _tmpMLatitude;
        final Double _tmpMLongitude;
        if (_result.isNull(_cursorIndexOfMLongitude)) {
          _tmpMLongitude = null;
        } else {
          _tmpMLongitude = _result.getDouble(_cursorIndexOfMLongitude);
        }
        _result_1.longitude = _tmpMLongitude;
        // lastSold keeps null the same way, unlike mLastSold in the outlets list query, which is
        // read with getInt and no null check.
        final Integer _tmpMLastSold;
        if (_result.isNull(_cursorIndexOfMLastSold)) {
          _tmpMLastSold = null;
        } else {
          _tmpMLastSold = _result.getInt(_cursorIndexOfMLastSold);
        }
        _result_1.lastSold = _tmpMLastSold;
        return _result_1;
      } else {
        // No rows: callers get null, not an empty Outlet, and must check for it.
        return null;
      }
    }
  }
}
