/*
 * Runs a caller-built SQL string through MainDbProvider and maps each result row to a
 * PriceCutModel. The query is refused while it still holds a :name: style placeholder, so callers
 * must substitute all of them first. Column positions are looked up by name once, and then the
 * cursor is walked row by row. Text columns keep SQL NULL as Java null, and integer flag columns
 * become booleans. The finished list is returned read-only, and the cursor is closed when the try
 * block exits.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PriceCutDao_Impl extends PriceCutDao {
  /**
   * Package-private, so code outside this package reaches it through PriceCutDao.get().
   */
  PriceCutDao_Impl() {
  }

  /**
   * Every call runs the SQL again and builds new model objects; nothing is cached between calls.
   */
  @Override
  public List<PriceCutModel> getPriceCutList(String query) {
    // The whole query must match, so any colon, letter, one or more word characters and another
    // colon rejects it: "WHERE Id = :itemId:" throws, while ":a:" passes because one letter alone
    // is too short.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    else {
      // Try-with-resources closes the cursor on the normal return and also when reading a row
      // throws.
      try (Cursor _cursor = MainDbProvider.query(query)) {
        final List<PriceCutModel> _result = new ArrayList<PriceCutModel>();
        // Indexes are resolved once before the loop, so each row is read by position and the
        // column order of the SELECT does not matter, only the column names.
        final int _cursorIndexOfuplId = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "UPL_Id");
        final int _cursorIndexOfitemId = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Item_Id");
        final int _cursorIndexOfitemName = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Name");
        final int _cursorIndexOfminPrice = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "MinPrice");
        final int _cursorIndexOfmaxPrice = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "MaxPrice");
        final int _cursorIndexOfpriceInit = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PriceInit");
        final int _cursorIndexOfpriceOut = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PriceOut");
        final int _cursorIndexOfsalOutQty = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "SalOut_Qty");
        final int _cursorIndexOfisConcurent = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "IsConcurrent");
        final int _cursorIndexOfisProductWeight = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "IsProductWeight");
        final int _cursorIndexOfobjectType = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "ObjectType");
        final int _cursorIndexOfpriceTypeId = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PriceTypeID");
        final int _cursorIndexOfpriceTypeName = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PriceTypeName");
        final int _cursorIndexOfcomment = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Comment");
        final int _cursorIndexOfhasContent = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "HasContent");
        // moveToNext starts before the first row; an empty result skips the loop and gives an
        // empty list.
        while(_cursor.moveToNext()) {
          final PriceCutModel _item;
          _item = new PriceCutModel();
          // Numeric columns are read without an isNull check, unlike the text columns below.
          _item.uplId = _cursor.getInt(_cursorIndexOfuplId);
          // The isNull check keeps a missing value apart from an empty string, so callers can tell
          // the two apart.
          if (_cursor.isNull(_cursorIndexOfitemId)) {
            _item.itemId = null;
          } else {
            _item.itemId = _cursor.getString(_cursorIndexOfitemId);
          }
          if (_cursor.isNull(_cursorIndexOfitemName)) {
            _item.itemName = null;
          } else {
            _item.itemName = _cursor.getString(_cursorIndexOfitemName);
          }
          _item.minPrice = _cursor.getDouble(_cursorIndexOfminPrice);
          _item.maxPrice = _cursor.getDouble(_cursorIndexOfmaxPrice);
          _item.priceInit = _cursor.getDouble(_cursorIndexOfpriceInit);
          _item.priceOut = _cursor.getDouble(_cursorIndexOfpriceOut);
          _item.salOutQty = _cursor.getDouble(_cursorIndexOfsalOutQty);
          // A flag is true for any nonzero value, so 1, 2 and -1 all give true and only 0 gives
          // false.
          _item.isConcurent = _cursor.getLong(_cursorIndexOfisConcurent) != 0L;
          _item.isProductWeight = _cursor.getLong(_cursorIndexOfisProductWeight) != 0L;
          _item.objectType = _cursor.getInt(_cursorIndexOfobjectType);
          if (_cursor.isNull(_cursorIndexOfpriceTypeId)) {
            _item.priceTypeId = null;
          } else {
            _item.priceTypeId = _cursor.getString(_cursorIndexOfpriceTypeId);
          }
          if (_cursor.isNull(_cursorIndexOfpriceTypeName)) {
            _item.priceTypeName = null;
          } else {
            _item.priceTypeName = _cursor.getString(_cursorIndexOfpriceTypeName);
          }
          if (_cursor.isNull(_cursorIndexOfcomment)) {
            _item.comment = null;
          } else {
            _item.comment = _cursor.getString(_cursorIndexOfcomment);
          }
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfhasContent);
          _item.hasContent = _tmp != 0L;
          _result.add(_item);
        }
        // The wrapper stops callers from adding or removing rows, but each PriceCutModel in it can
        // still be changed.
        return Collections.unmodifiableList(_result);
      }
    }
  }
}
