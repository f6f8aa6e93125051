/*
 * Executes a caller-built query, after rejecting one with an unresolved :name: placeholder. It
 * copies each row's analog id, two text columns and stock into an AnalogsProductModel, then
 * returns a read-only list once the cursor is closed.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AnalogsProductDao_Impl extends AnalogsProductDao {

  @Override
  public List<AnalogsProductModel> getAnalogsProductList(String query) {
    // A leftover placeholder such as ":productId:" throws here, before any cursor is opened.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    else {
      try (Cursor cursor = MainDbProvider.query(query)) {
        List<AnalogsProductModel> _analogsProductModelsList = new ArrayList<AnalogsProductModel>();
        String[] columnNames = cursor.getColumnNames();
        int _cursorIndexOfAnalogProductId = MainDbProvider.getColumnIndex(columnNames, "AnalogProductId");
        int _cursorIndexOfToProducts = MainDbProvider.getColumnIndex(columnNames, "ToProducts");
        int _cursorIndexOfToProductsSortOrder = MainDbProvider.getColumnIndex(columnNames, "ToProductsSortOrder");
        // The RealStock column fills mStock, so the query must expose that alias.
        int _cursorIndexOfStock = MainDbProvider.getColumnIndex(columnNames, "RealStock");
        while(cursor.moveToNext()) {
          final AnalogsProductModel _item;
          _item = new AnalogsProductModel();
          _item.mAnalogProductId = cursor.getInt(_cursorIndexOfAnalogProductId);

          if (cursor.isNull(_cursorIndexOfToProducts)) {
              _item.mToProducts = null;
          } else {
              _item.mToProducts = cursor.getString(_cursorIndexOfToProducts);
          }

          // ToProductsSortOrder is kept as text, not a number, and stays null when the column is
          // SQL NULL.
          if (cursor.isNull(_cursorIndexOfToProductsSortOrder)) {
              _item.mToProductsSortOrder = null;
          } else {
              _item.mToProductsSortOrder = cursor.getString(_cursorIndexOfToProductsSortOrder);
          }
          // Read with getDouble, so fractional stock values such as 2.5 are kept.
          _item.mStock = cursor.getDouble(_cursorIndexOfStock);
          _analogsProductModelsList.add(_item);
        }
        // An empty result gives an empty unmodifiable list rather than null.
        return Collections.unmodifiableList(_analogsProductModelsList);
      }
    }
  }
}
