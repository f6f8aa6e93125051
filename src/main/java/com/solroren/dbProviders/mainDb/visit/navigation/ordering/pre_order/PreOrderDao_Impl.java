/*
 * Runs a caller-built SQL string against the main database and maps result rows onto PreOrder
 * objects by column name. Both methods first refuse a query that still carries a colon-wrapped
 * placeholder, then open a cursor through MainDbProvider, resolve the nine column positions from
 * the cursor's column names and copy values field by field. The list method collects every row,
 * while the single-item method reads only the first. Each cursor is opened in try-with-resources,
 * so it is closed on a normal return and when a read throws.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PreOrderDao_Impl extends PreOrderDao {
  @Override
  public List<PreOrder> getPreOrderList(String query) {
    // Guards against an unsubstituted placeholder: the pattern needs a colon, a letter, at least
    // one more word character and a closing colon, so ":Client:" is rejected while ":a:" (one
    // character only) passes through.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<PreOrder> _result = new ArrayList<PreOrder>();
      // Column positions are looked up once per query from the cursor's header, so the SELECT may
      // list its columns in any order as long as the aliases match these names.
      final String[] _cursorIndices = _cursor.getColumnNames();
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_cursorIndices, "ID");
      // The product name comes from the column aliased OutProductName, not ProductName.
      final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_cursorIndices, "OutProductName");
      final int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_cursorIndices, "Price");
      final int _cursorIndexOfQuantity = MainDbProvider.getColumnIndex(_cursorIndices, "Quantity");
      final int _cursorIndexOfUnits = MainDbProvider.getColumnIndex(_cursorIndices, "Units");
      final int _cursorIndexOfProductCode = MainDbProvider.getColumnIndex(_cursorIndices, "ProductCode");
      final int _cursorIndexOfEANCode = MainDbProvider.getColumnIndex(_cursorIndices, "EANCode");
      final int _cursorIndexOfProductVolume = MainDbProvider.getColumnIndex(_cursorIndices, "ProductVolume");
      final int _cursorIndexOfRecommendQty = MainDbProvider.getColumnIndex(_cursorIndices, "Recommend_qty");
      // An empty result skips the loop and yields an empty list, not null.
      while (_cursor.moveToNext()) {
        final PreOrder _item;
        _item = new PreOrder();
        // Id and price are read straight into primitives with no isNull check, whereas each text
        // column below keeps SQL NULL as Java null.
        _item.mId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.mProductName = null;
        } else {
          _item.mProductName = _cursor.getString(_cursorIndexOfProductName);
        }
        _item.mPrice = _cursor.getDouble(_cursorIndexOfPrice);
        if (_cursor.isNull(_cursorIndexOfQuantity)) {
          _item.mQuantity = null;
        } else {
          _item.mQuantity = _cursor.getString(_cursorIndexOfQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfUnits)) {
          _item.mUnits = null;
        } else {
          _item.mUnits = _cursor.getString(_cursorIndexOfUnits);
        }
        if (_cursor.isNull(_cursorIndexOfProductCode)) {
          _item.mProductCode = null;
        } else {
          _item.mProductCode = _cursor.getString(_cursorIndexOfProductCode);
        }
        if (_cursor.isNull(_cursorIndexOfEANCode)) {
          _item.mEANCode = null;
        } else {
          _item.mEANCode = _cursor.getString(_cursorIndexOfEANCode);
        }
        if (_cursor.isNull(_cursorIndexOfProductVolume)) {
          _item.mProductVolume = null;
        } else {
          _item.mProductVolume = _cursor.getString(_cursorIndexOfProductVolume);
        }
        if (_cursor.isNull(_cursorIndexOfRecommendQty)) {
          _item.mRecommend_qty = null;
        } else {
          _item.mRecommend_qty = _cursor.getString(_cursorIndexOfRecommendQty);
        }
        _result.add(_item);
      }
      // The wrapper makes the returned list read-only, so a caller that needs to add or remove
      // items must copy it first.
      return Collections.unmodifiableList(_result);
    }
  }

  @Override
  public PreOrder getPreOrder(String query) {
    // Same placeholder guard as in getPreOrderList.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(query)) {
      // Only the first row is mapped; any further rows the query returns are ignored.
      if (_cursor.moveToFirst()) {
        // Columns are resolved only once a row exists, so an empty result never reads the header.
        final String[] _cursorIndices = _cursor.getColumnNames();
        final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_cursorIndices, "ID");
        final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_cursorIndices, "OutProductName");
        final int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_cursorIndices, "Price");
        final int _cursorIndexOfQuantity = MainDbProvider.getColumnIndex(_cursorIndices, "Quantity");
        final int _cursorIndexOfUnits = MainDbProvider.getColumnIndex(_cursorIndices, "Units");
        final int _cursorIndexOfProductCode = MainDbProvider.getColumnIndex(_cursorIndices, "ProductCode");
        final int _cursorIndexOfEANCode = MainDbProvider.getColumnIndex(_cursorIndices, "EANCode");
        final int _cursorIndexOfProductVolume = MainDbProvider.getColumnIndex(_cursorIndices, "ProductVolume");
        final int _cursorIndexOfRecommendQty = MainDbProvider.getColumnIndex(_cursorIndices, "Recommend_qty");
        final PreOrder _result;
        _result = new PreOrder();
        _result.mId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _result.mProductName = null;
        } else {
          _result.mProductName = _cursor.getString(_cursorIndexOfProductName);
        }
        _result.mPrice = _cursor.getDouble(_cursorIndexOfPrice);
        if (_cursor.isNull(_cursorIndexOfQuantity)) {
          _result.mQuantity = null;
        } else {
          _result.mQuantity = _cursor.getString(_cursorIndexOfQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfUnits)) {
          _result.mUnits = null;
        } else {
          _result.mUnits = _cursor.getString(_cursorIndexOfUnits);
        }
        if (_cursor.isNull(_cursorIndexOfProductCode)) {
          _result.mProductCode = null;
        } else {
          _result.mProductCode = _cursor.getString(_cursorIndexOfProductCode);
        }
        if (_cursor.isNull(_cursorIndexOfEANCode)) {
          _result.mEANCode = null;
        } else {
          _result.mEANCode = _cursor.getString(_cursorIndexOfEANCode);
        }
        if (_cursor.isNull(_cursorIndexOfProductVolume)) {
          _result.mProductVolume = null;
        } else {
          _result.mProductVolume = _cursor.getString(_cursorIndexOfProductVolume);
        }
        if (_cursor.isNull(_cursorIndexOfRecommendQty)) {
          _result.mRecommend_qty = null;
        } else {
          _result.mRecommend_qty = _cursor.getString(_cursorIndexOfRecommendQty);
        }
        return _result;
      } else {
        // No matching row is reported as null rather than as an exception.
        return null;
      }
    }
  }
}
