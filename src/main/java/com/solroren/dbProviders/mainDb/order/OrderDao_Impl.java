/*
 * Loads one payform by id from tblPayforms through MainDbProvider and returns it as a Payform, or
 * null when no row matches. The query also reports whether tblDiscounts holds any row for that
 * payform. It may replace the stored type with the caller's value, and it turns integer flag
 * columns into booleans.
 */
package com.solroren.dbProviders.mainDb.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class OrderDao_Impl extends OrderDao {

    @SuppressWarnings("squid:S1192")
    @Override
    public Payform getPayform(int payformId, int payFormType) {
        // Numbered placeholders let ?1 (payformId) and ?2 (payFormType) each appear twice. The
        // CASE returns the stored PayFormType only when payFormType is positive. For 0 or a
        // negative value that value itself comes back, so passing 0 yields type 0 and passing 3
        // yields the table's type. HasDiscounts is the EXISTS result, 1 or 0.
        try (Cursor _cursor = MainDbProvider.query("SELECT PayForm_Id,PricePrecision,AllowPredefinedDiscounts,IsProductDiscount,IsAllowedToTakePayment,(CASE WHEN ?2>0 THEN PayFormType ELSE ?2 END) PayFormType, VatCalcMode, (SELECT EXISTS (SELECT 1 FROM tblDiscounts WHERE PayForm_Id=?1)) HasDiscounts FROM tblPayforms WHERE PayForm_Id=?1",payformId,payFormType)) {
            final String[] columnNames = _cursor.getColumnNames();
            // Indexes are looked up by alias, so renaming a column in the SELECT needs the
            // matching name changed here.
            final int _cursorIndexOfPayfromId = MainDbProvider.getColumnIndex(columnNames, "PayForm_Id");
            final int _cursorIndexOfPayformType = MainDbProvider.getColumnIndex(columnNames, "PayFormType");
            final int _cursorIndexOfPricePrecision = MainDbProvider.getColumnIndex(columnNames, "PricePrecision");
            final int _cursorIndexOfAllowPredefinedDiscount = MainDbProvider.getColumnIndex(columnNames, "AllowPredefinedDiscounts");
            final int _cursorIndexOfIsProductDiscount = MainDbProvider.getColumnIndex(columnNames, "IsProductDiscount");
            final int _cursorIndexOfIsAllowedToTakePayment = MainDbProvider.getColumnIndex(columnNames, "IsAllowedToTakePayment");
            final int _cursorIndexOfVatCalcMode = MainDbProvider.getColumnIndex(columnNames, "VatCalcMode");
            final int _cursorIndexOfHasDiscounts = MainDbProvider.getColumnIndex(columnNames, "HasDiscounts");
            Payform _item;
            // Only the first row is read; any further rows are ignored, and an empty result gives
            // null.
            if (_cursor.moveToFirst()) {
                _item = new Payform();
                final int _tmpPayformId;
                _tmpPayformId = _cursor.getInt(_cursorIndexOfPayfromId);
                _item.mPayformId = _tmpPayformId;
                final int _tmpPayformType;
                _tmpPayformType = _cursor.getInt(_cursorIndexOfPayformType);
                _item.mPayFormType = _tmpPayformType;
                final int _tmpPricePrecision;
                _tmpPricePrecision = _cursor.getInt(_cursorIndexOfPricePrecision);
                _item.mPricePrecision = _tmpPricePrecision;
                final boolean _tmpAllowPredefinedDiscount;
                final long _tmp;
                // Flag columns are read as long and any non-zero value maps to true, for example 1
                // or 2 gives true and 0 gives false.
                _tmp = _cursor.getLong(_cursorIndexOfAllowPredefinedDiscount);
                _tmpAllowPredefinedDiscount = _tmp != 0;
                _item.mAllowPredefinedDiscount = _tmpAllowPredefinedDiscount;
                final boolean _tmpIsProductDiscount;
                final long _tmp_1;
                _tmp_1 = _cursor.getLong(_cursorIndexOfIsProductDiscount);
                _tmpIsProductDiscount = _tmp_1 != 0;
                _item.mIsProductDiscount = _tmpIsProductDiscount;
                final boolean _tmpIsAllowedToTakePayment;
                final long _tmp_2;
                _tmp_2 = _cursor.getLong(_cursorIndexOfIsAllowedToTakePayment);
                _tmpIsAllowedToTakePayment = _tmp_2 != 0;
                _item.mIsAllowedToTakePayment = _tmpIsAllowedToTakePayment;
                final boolean _tmpVatCalcMode;
                final long _tmp_3;
                _tmp_3 = _cursor.getLong(_cursorIndexOfVatCalcMode);
                _tmpVatCalcMode = _tmp_3 != 0;
                _item.mVatCalcMode = _tmpVatCalcMode;
                final boolean _tmpHasDiscounts;
                final long _tmp_4;
                _tmp_4 = _cursor.getLong(_cursorIndexOfHasDiscounts);
                _tmpHasDiscounts = _tmp_4 != 0;
                _item.mHasDiscounts = _tmpHasDiscounts;
            } else {
                _item = null;
            }
            return _item;
        }
    }
}
