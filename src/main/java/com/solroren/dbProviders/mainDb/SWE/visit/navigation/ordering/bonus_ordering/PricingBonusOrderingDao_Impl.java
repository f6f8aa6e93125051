/*
 * Runs a fully substituted SQL string through MainDbProvider and turns each result row into a
 * PricingBonusOrderingModel. Column positions are looked up by name once, before the row loop, and
 * reused for every row. Integer flags become booleans and nullable text stays null. The cursor is
 * closed by try-with-resources, and the caller receives a read-only list, which is empty when the
 * query returns no rows.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PricingBonusOrderingDao_Impl extends PricingBonusOrderingDao {

  @Override
  public List<PricingBonusOrderingModel> getPricingBonusOrderingList(String query) {
    // Rejects a query that still holds a placeholder: a colon, a letter, one or more word
    // characters, then a colon. For example "... WHERE Id = :visitId:" throws, while ":a:" passes
    // because at least two characters must sit between the colons. The check runs before any
    // database access.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    else {
      // try-with-resources closes the cursor on the normal return and on any exception thrown
      // while reading rows.
      try (Cursor cursor = MainDbProvider.query(query)) {
        List<PricingBonusOrderingModel> _pricingBonusOrderingModelsList = new ArrayList<PricingBonusOrderingModel>();
        String[] columnNames = cursor.getColumnNames();
        // The BonuseId column fills mProductId, and several other column names differ from the
        // fields they fill, so renaming a column in the query means changing the matching name
        // string here.
        int _cursorIndexOfBonuseId = MainDbProvider.getColumnIndex(columnNames, "BonuseId");
        int _cursorIndexOfQuantQty = MainDbProvider.getColumnIndex(columnNames, "Quant_Qty");
        int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(columnNames, "ProductName");
        int _cursorIndexOfProductQty = MainDbProvider.getColumnIndex(columnNames, "Product_Qty");
        int _cursorIndexOfBonusOrderedQty = MainDbProvider.getColumnIndex(columnNames, "BonusOrderedQty");
        int _cursorIndexOfStock = MainDbProvider.getColumnIndex(columnNames, "Stock");
        int _cursorIndexOfBonusStock = MainDbProvider.getColumnIndex(columnNames, "BonusStock");
        int _cursorIndexOfVAT = MainDbProvider.getColumnIndex(columnNames, "VAT");
        int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(columnNames, "Price");
        int _cursorIndexOfPackageQty = MainDbProvider.getColumnIndex(columnNames, "Package_Qty");
        int _cursorIndexOfIsTare = MainDbProvider.getColumnIndex(columnNames, "IsTare");
        int _cursorIndexOfIsReturnable = MainDbProvider.getColumnIndex(columnNames, "IsReturnable");
        int _cursorIndexOfStockAccounting = MainDbProvider.getColumnIndex(columnNames, "StockAccounting");
        int _cursorIndexOfStockNegative = MainDbProvider.getColumnIndex(columnNames, "StockNegative");
        int _cursorIndexOfIsProductWeight = MainDbProvider.getColumnIndex(columnNames, "IsProductWeight");
        while(cursor.moveToNext()) {
          final PricingBonusOrderingModel _item;
          _item = new PricingBonusOrderingModel();
          // Each row gets a new model instance, so items in the returned list never share field
          // values by reference.
          _item.mProductId = cursor.getInt(_cursorIndexOfBonuseId);
          _item.mQuantQTY = cursor.getInt(_cursorIndexOfQuantQty);

          if (cursor.isNull(_cursorIndexOfProductName)) {
              _item.mProductName = null;
          } else {
              _item.mProductName = cursor.getString(_cursorIndexOfProductName);
          }
          _item.mOrderedQtyFld = cursor.getDouble(_cursorIndexOfProductQty);
          _item.mBonusOrderedQtyFld = cursor.getDouble(_cursorIndexOfBonusOrderedQty);
          _item.mStockQtyFld = cursor.getDouble(_cursorIndexOfStock);
          _item.mBonusStockQtyFld = cursor.getDouble(_cursorIndexOfBonusStock);
          _item.mBonusVatFld = cursor.getDouble(_cursorIndexOfVAT);
          _item.mBonusPriceFld = cursor.getDouble(_cursorIndexOfPrice);
          _item.mPackageQtyFld = cursor.getDouble(_cursorIndexOfPackageQty);
          // Each flag column is read as a long and any non-zero value counts as true, so 1 and -1
          // both give true and only 0 gives false.
          final long _tmp;
          _tmp = cursor.getLong(_cursorIndexOfIsTare);
          _item.mIsTareFld = _tmp != 0;
          final long _tmp_1;
          _tmp_1 = cursor.getLong(_cursorIndexOfIsReturnable);
          _item.mIsReturnableFld = _tmp_1 != 0;
          final long _tmp_2;
          _tmp_2 = cursor.getLong(_cursorIndexOfStockAccounting);
          _item.mStockAccountingFld = _tmp_2 != 0;
          final long _tmp_3;
          _tmp_3 = cursor.getLong(_cursorIndexOfStockNegative);
          _item.mStockNegativeFld = _tmp_3 != 0;
          final long _tmp_4;
          _tmp_4 = cursor.getLong(_cursorIndexOfIsProductWeight);
          _item.mProductIsWeight = _tmp_4 != 0;
          _pricingBonusOrderingModelsList.add(_item);
        }
        // The list is wrapped after the loop, so callers can read it but any add or remove call
        // throws UnsupportedOperationException.
        return Collections.unmodifiableList(_pricingBonusOrderingModelsList);
      }
    }
  }
}
