/*
 * Turns one caller-built SQL query into a read-only list of ProductTotalListModel, one per result
 * row, in cursor order. The query is first checked for leftover :name: placeholders and then run
 * through MainDbProvider.query. Column positions are looked up by name once, and each row is
 * copied field by field. Text columns and ExpirationDate keep SQL NULL as Java null, flag columns
 * become booleans, and the other numeric columns are read as int, long or double. The cursor is
 * closed whether mapping succeeds or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProductTotalDao_Impl extends ProductTotalDao {
    @Override
    public List<ProductTotalListModel> getProductTotalList(String query) {
        // A placeholder such as ":outletId:" left in the text throws here, before any database
        // access. It needs a letter plus at least one more word character between two colons, so
        // ":x:" passes the check.
        if(query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor cursor = MainDbProvider.query(query);
        try {
            final List<ProductTotalListModel> result = new ArrayList<ProductTotalListModel>();
            // Each index is resolved by name once, before the loop, so the query's column order
            // does not matter. The aliases must match these literals exactly, for example "sum_",
            // "IsBonuse" and "Product_qty".
            final String[] _columnNames = cursor.getColumnNames();
            final int _cursorIndexOfMProductId = MainDbProvider.getColumnIndex(_columnNames, "Product_Id");
            final int _cursorIndexOfMProductShortName = MainDbProvider.getColumnIndex(_columnNames, "ShortName");
            final int _cursorIndexOfMProductName = MainDbProvider.getColumnIndex(_columnNames, "FullName");
            final int _cursorIndexOfMOrderPrice = MainDbProvider.getColumnIndex(_columnNames, "Price");
            final int _cursorIndexOfMIsReturnable = MainDbProvider.getColumnIndex(_columnNames, "IsReturnable");
            final int _cursorIndexOfMProductIsWeight = MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
            final int _cursorIndexOfMProductStockValue = MainDbProvider.getColumnIndex(_columnNames, "Stock");
            final int _cursorIndexOfMProductQty = MainDbProvider.getColumnIndex(_columnNames, "Product_qty");
            final int _cursorIndexOfMProductDiscountValue = MainDbProvider.getColumnIndex(_columnNames, "Discount");
            final int _cursorIndexOfMOrderSumValue = MainDbProvider.getColumnIndex(_columnNames, "sum_");
            final int _cursorIndexOfMManufactureDate = MainDbProvider.getColumnIndex(_columnNames, "ExpirationDate");
            final int _cursorIndexOfMEANCode = MainDbProvider.getColumnIndex(_columnNames, "EANCode");
            final int _cursorIndexOfMHasContent = MainDbProvider.getColumnIndex(_columnNames, "HasContent");
            final int _cursorIndexOfMProductIsTare = MainDbProvider.getColumnIndex(_columnNames, "IsTare");
            final int _cursorIndexOfMProductVat = MainDbProvider.getColumnIndex(_columnNames, "VAT");
            final int _cursorIndexOfMIsBonus = MainDbProvider.getColumnIndex(_columnNames, "IsBonuse");
            final int _cursorIndexOfMPromoActivityId = MainDbProvider.getColumnIndex(_columnNames, "PromoActivities_ID");
            final int _cursorIndexOfMPromoStockBounded = MainDbProvider.getColumnIndex(_columnNames, "PricingPromoStockBounded");
            final int _cursorIndexOfMBonusOrderedQty = MainDbProvider.getColumnIndex(_columnNames, "BonusOrderedQty");
            final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
            final int _cursorIndexOfMConsumerUnitId = MainDbProvider.getColumnIndex(_columnNames, "ConsumerUnitId");
            final int _cursorIndexOfMBasicUnitQtyCurr = MainDbProvider.getColumnIndex(_columnNames, "BasicUnitQtyCurr");
            final int _cursorIndexOfMConsumerUnitShortName = MainDbProvider.getColumnIndex(_columnNames, "ConsumerUnitShortName");
            final int _cursorIndexOfMQuantQty = MainDbProvider.getColumnIndex(_columnNames, "QuantQty");
            final int _cursorIndexOfMStockNegative = MainDbProvider.getColumnIndex(_columnNames, "StockNegative");
            final int _cursorIndexOfMStockAccounting = MainDbProvider.getColumnIndex(_columnNames, "StockAccounting");
            final int _cursorIndexOfMReturnReasonId = MainDbProvider.getColumnIndex(_columnNames, "ReturnReasonId");
            final int _cursorIndexOfPlacementInOutlet = MainDbProvider.getColumnIndex(_columnNames, "placementInOutlet");
            final int _cursorIndexOfSpecialPrice = MainDbProvider.getColumnIndex(_columnNames, "specialPrice");
            // A new model is built for every row, so no state is carried from one row to the next.
            while(cursor.moveToNext()) {
                final ProductTotalListModel _item;
                _item = new ProductTotalListModel();
                // Product_Id and the other primitive columns are read with no isNull check, unlike
                // the String fields below.
                _item.mProductId = cursor.getInt(_cursorIndexOfMProductId);
                // Only text columns get an isNull branch, so SQL NULL stays distinct from an empty
                // string for them.
                if (cursor.isNull(_cursorIndexOfMProductShortName)) {
                    _item.mProductShortName = null;
                } else {
                    _item.mProductShortName = cursor.getString(_cursorIndexOfMProductShortName);
                }
                if (cursor.isNull(_cursorIndexOfMProductName)) {
                    _item.mProductName = null;
                } else {
                    _item.mProductName = cursor.getString(_cursorIndexOfMProductName);
                }
                if (cursor.isNull(_cursorIndexOfMOrderPrice)) {
                    _item.mOrderPrice = null;
                } else {
                    _item.mOrderPrice = cursor.getString(_cursorIndexOfMOrderPrice);
                }
                _item.mIsReturnable = cursor.getInt(_cursorIndexOfMIsReturnable);
                // A flag column becomes true for any nonzero integer, so 1 or 2 gives true and 0
                // gives false.
                _item.mProductIsWeight = cursor.getLong(_cursorIndexOfMProductIsWeight) != 0;
                _item.mProductStockValue = cursor.getDouble(_cursorIndexOfMProductStockValue);
                _item.mProductQty = cursor.getDouble(_cursorIndexOfMProductQty);
                _item.mProductDiscountValue = cursor.getDouble(_cursorIndexOfMProductDiscountValue);
                _item.mOrderSumValue = cursor.getDouble(_cursorIndexOfMOrderSumValue);
                // ExpirationDate is read as a double into the boxed mManufactureDate, so SQL NULL
                // can stay null here instead of becoming a number.
                if (cursor.isNull(_cursorIndexOfMManufactureDate)) {
                    _item.mManufactureDate = null;
                } else {
                    _item.mManufactureDate = cursor.getDouble(_cursorIndexOfMManufactureDate);
                }
                if (cursor.isNull(_cursorIndexOfMEANCode)) {
                    _item.mEANCode = null;
                } else {
                    _item.mEANCode = cursor.getString(_cursorIndexOfMEANCode);
                }
                _item.mHasContent = cursor.getLong(_cursorIndexOfMHasContent) != 0;
                _item.mProductIsTare = cursor.getLong(_cursorIndexOfMProductIsTare) != 0;
                _item.mProductVat = cursor.getInt(_cursorIndexOfMProductVat);
                _item.mIsBonus = cursor.getLong(_cursorIndexOfMIsBonus) != 0;
                // PromoActivities_ID is read as a long into a long field, keeping its full 64-bit
                // range.
                _item.mPromoActivityId = cursor.getLong(_cursorIndexOfMPromoActivityId);
                _item.mPromoStockBounded = cursor.getLong(_cursorIndexOfMPromoStockBounded) != 0;
                _item.mBonusOrderedQty = cursor.getDouble(_cursorIndexOfMBonusOrderedQty);
                _item.mLastSold = cursor.getInt(_cursorIndexOfMLastSold);
                _item.mConsumerUnitId = cursor.getInt(_cursorIndexOfMConsumerUnitId);
                _item.mBasicUnitQtyCurr = cursor.getDouble(_cursorIndexOfMBasicUnitQtyCurr);
                if (cursor.isNull(_cursorIndexOfMConsumerUnitShortName)) {
                    _item.mConsumerUnitShortName = null;
                } else {
                    _item.mConsumerUnitShortName = cursor.getString(_cursorIndexOfMConsumerUnitShortName);
                }
                _item.mQuantQty = cursor.getInt(_cursorIndexOfMQuantQty);
                _item.mStockNegative = cursor.getLong(_cursorIndexOfMStockNegative) != 0;
                _item.mStockAccounting = cursor.getLong(_cursorIndexOfMStockAccounting) != 0;
                _item.mReturnReasonId = cursor.getInt(_cursorIndexOfMReturnReasonId);
                // placementInOutlet and specialPrice are the two inputs to
                // ProductTotalListModel.getElfaParam.
                if (cursor.isNull(_cursorIndexOfPlacementInOutlet)) {
                    _item.placementInOutlet = null;
                } else {
                    _item.placementInOutlet = cursor.getString(_cursorIndexOfPlacementInOutlet);
                }
                if (cursor.isNull(_cursorIndexOfSpecialPrice)) {
                    _item.specialPrice = null;
                } else {
                    _item.specialPrice = cursor.getString(_cursorIndexOfSpecialPrice);
                }
                result.add(_item);
            }
            // Wrapping the list makes add or remove calls by callers throw. A query with no rows
            // gives an empty list, never null.
            return Collections.unmodifiableList(result);
        } finally {
            // The cursor is released here even if the check passes and a column read then throws
            // partway through the loop.
            cursor.close();
        }
    }
}
