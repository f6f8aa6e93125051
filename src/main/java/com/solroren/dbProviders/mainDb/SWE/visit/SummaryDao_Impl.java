/*
 * Runs caller-supplied SQL text through MainDbProvider and maps the first result row onto one of
 * three summary models by column alias. All three methods follow the same order: reject text that
 * still contains a :name: marker, open a cursor, return null when the result is empty, resolve
 * column indices by name, copy the values, and let try-with-resources close the cursor. Rows after
 * the first are ignored, so the SQL is expected to aggregate to a single row. The SQL must expose
 * exactly the aliases each method looks up, and these differ between the methods, for example
 * realOrderedVolume for orders and orderedVolume for routes.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Has no fields, so each method depends only on its argument and on the database it queries.
 */
final class SummaryDao_Impl extends SummaryDao {
    @Override
    public OrderTotalSummaryModel getOrderTotalSummaryModel(String nameQuery) {
        // The argument is the SQL text itself; a leftover marker such as ":OrderId:" causes an
        // IllegalArgumentException before any query runs, while a one-letter marker like ":x:"
        // does not match, because the pattern needs at least two characters between the colons.
        if (nameQuery.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // The cursor is closed on every exit, including the null return below.
        try (Cursor cursor = MainDbProvider.query(nameQuery)) {
            // An empty result gives null rather than a model with zeros, so callers have to check
            // for null before reading any field.
            if(!cursor.moveToFirst()) {
                return null;
            }
            // Column names are fetched once and shared by every index lookup that follows.
            final String[] columnNames = cursor.getColumnNames();
            final int column1 = MainDbProvider.getColumnIndex(columnNames, "TotalInclVatInclDiscount");
            final int column2 = MainDbProvider.getColumnIndex(columnNames, "VatInclDiscount");
            final int column3 = MainDbProvider.getColumnIndex(columnNames, "TotalInclVatNoDiscount");
            final int column4 = MainDbProvider.getColumnIndex(columnNames, "VatNoDiscount");
            final int column5 = MainDbProvider.getColumnIndex(columnNames, "TareTotalInclVatInclDiscount");
            final int column6 = MainDbProvider.getColumnIndex(columnNames, "TareReturnableInclVatInclDiscount");
            final int column7 = MainDbProvider.getColumnIndex(columnNames, "TareVatTotalInclDiscount");
            final int column8 = MainDbProvider.getColumnIndex(columnNames, "TareVatReturnableInclDiscount");
            final int column9 = MainDbProvider.getColumnIndex(columnNames, "TotalInclVatInclDiscountCoveredWithStocks");
            final int column10 = MainDbProvider.getColumnIndex(columnNames, "TotalQtyCoveredWithStocks");
            // Read with getInt, unlike the other numeric totals, so a fractional value in
            // TotalQtyRows is not kept as a fraction.
            final int column11 = MainDbProvider.getColumnIndex(columnNames, "TotalQtyRows");
            final int column12 = MainDbProvider.getColumnIndex(columnNames, "PromotionsCurrentLimit");
            final int column13 = MainDbProvider.getColumnIndex(columnNames, "OrderDiscount");
            final int column14 = MainDbProvider.getColumnIndex(columnNames, "DiscountContractTermMoney");
            final int column15 = MainDbProvider.getColumnIndex(columnNames, "CombiningUnitsInfo");
            OrderTotalSummaryModel _item;
                _item = new OrderTotalSummaryModel();
                // Numeric columns are read without a null check, so a SQL NULL yields whatever the
                // cursor returns for getDouble, not a Java null.
                _item.mTotalInclVatInclDiscount = cursor.getDouble(column1);
                _item.mVatInclDiscount = cursor.getDouble(column2);
                _item.mTotalInclVatNoDiscount = cursor.getDouble(column3);
                _item.mVatNoDiscount = cursor.getDouble(column4);
                _item.mTareTotalInclVatInclDiscount = cursor.getDouble(column5);
                _item.mTareReturnableInclVatInclDiscount = cursor.getDouble(column6);
                _item.mTareVatTotalInclDiscount = cursor.getDouble(column7);
                _item.mTareVatReturnableInclDiscount = cursor.getDouble(column8);
                _item.mTotalInclVatInclDiscountCoveredWithStocks = cursor.getDouble(column9);
                _item.mTotalQtyCoveredWithStocks = cursor.getDouble(column10);
                _item.mTotalQtyRows = cursor.getInt(column11);
                _item.mPromotionsCurrentLimit = cursor.getDouble(column12);
                _item.mOrderDiscount = cursor.getDouble(column13);
                _item.mDiscountContractTermMoney = cursor.getDouble(column14);
                // Only the text column is null-checked, which keeps a SQL NULL as null instead of
                // depending on what getString returns for it.
                if (cursor.isNull(column15)) {
                    _item.mCombiningUnitsInfo = null;
                } else {
                    _item.mCombiningUnitsInfo = cursor.getString(column15);
                }
            return _item;
        }
    }

    @Override
    public OrderSummaryModel getOrderSummaryModel(String nameQuery) {
        // Same marker check as the other methods: a colon, a letter, at least one further word
        // character, and a colon anywhere in the text.
        if (nameQuery.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(nameQuery)) {
            // With an aggregate-only SELECT the result usually has exactly one row, so null here
            // generally means the SQL returned no rows at all.
            if(!cursor.moveToFirst()) {
                return null;
            }
            final String[] columnNames = cursor.getColumnNames();
            // Twenty-six aliases are expected; they are matched by name, so their order in the
            // SELECT does not need to follow the order of these lookups.
            final int column1 = MainDbProvider.getColumnIndex(columnNames, "planVolume");
            final int column2 = MainDbProvider.getColumnIndex(columnNames, "orderedQty");
            // The volume comes from the realOrderedVolume alias, not orderedVolume as in the route
            // summary, so the SQL for each method must use its own alias.
            final int column3 = MainDbProvider.getColumnIndex(columnNames, "realOrderedVolume");
            final int column4 = MainDbProvider.getColumnIndex(columnNames, "orderedWeight");
            final int column5 = MainDbProvider.getColumnIndex(columnNames, "orderedPackagesFull");
            final int column6 = MainDbProvider.getColumnIndex(columnNames, "orderedPackagesRest");
            final int column7 = MainDbProvider.getColumnIndex(columnNames, "planVolumeRecalc");
            final int column8 = MainDbProvider.getColumnIndex(columnNames, "sumOrderSum");
            final int column9 = MainDbProvider.getColumnIndex(columnNames, "tareDepositSum");
            final int column10 = MainDbProvider.getColumnIndex(columnNames, "tareReturnableSum");
            final int column11 = MainDbProvider.getColumnIndex(columnNames, "tareDepositSumWithoutVat");
            final int column12 = MainDbProvider.getColumnIndex(columnNames, "sumOrderSumWithoutVat");
            final int column13 = MainDbProvider.getColumnIndex(columnNames, "orderSumCoveredWithStocks");
            final int column14 = MainDbProvider.getColumnIndex(columnNames, "qtyCoveredWithStocks");
            final int column15 = MainDbProvider.getColumnIndex(columnNames, "orderSumNotCoveredWithStocks");
            final int column16 = MainDbProvider.getColumnIndex(columnNames, "qtyNotCoveredWithStocks");
            // The four credit columns Debt, CurrentDelay, MaximalDebt and MaximalDelay fill
            // mDebtSum, mDebtDelay, mDebtLimit and mDebtLimitDelay in that pairing, so the column
            // names and field names do not match word for word.
            final int column17 = MainDbProvider.getColumnIndex(columnNames, "Debt");
            final int column18 = MainDbProvider.getColumnIndex(columnNames, "CurrentDelay");
            final int column19 = MainDbProvider.getColumnIndex(columnNames, "MaximalDebt");
            final int column20 = MainDbProvider.getColumnIndex(columnNames, "MaximalDelay");
            // Row count and the two package counts are read as ints, and all other numbers are
            // read as doubles.
            final int column21 = MainDbProvider.getColumnIndex(columnNames, "RowsQuantity");
            final int column22 = MainDbProvider.getColumnIndex(columnNames, "OrderSumDisc");
            final int column23 = MainDbProvider.getColumnIndex(columnNames, "PromotionsCurrentLimit");
            final int column24 = MainDbProvider.getColumnIndex(columnNames, "OrderDiscount");
            final int column25 = MainDbProvider.getColumnIndex(columnNames, "DiscountContractTermMoney");
            final int column26 = MainDbProvider.getColumnIndex(columnNames, "CombiningUnitsInfo");
            OrderSummaryModel _item;
                _item = new OrderSummaryModel();
                _item.mPlanVolume = cursor.getDouble(column1);
                _item.mOrderedQty = cursor.getDouble(column2);
                // The value is stored under the generic field name mOrderedVolume even though it
                // comes from realOrderedVolume.
                _item.mOrderedVolume = cursor.getDouble(column3);
                _item.mOrderedWeight = cursor.getDouble(column4);
                _item.mOrderedPackagesFull = cursor.getInt(column5);
                _item.mOrderedPackagesRest = cursor.getInt(column6);
                _item.mPlanVolumeRecalc = cursor.getDouble(column7);
                _item.mSumOrderSum = cursor.getDouble(column8);
                _item.mTareDepositSum = cursor.getDouble(column9);
                _item.mTareReturnableSum = cursor.getDouble(column10);
                _item.mTareDepositSumWithoutVat = cursor.getDouble(column11);
                _item.mSumOrderSumWithoutVAT = cursor.getDouble(column12);
                _item.mOrderSumCoveredWithStock = cursor.getDouble(column13);
                _item.mQtyCoveredWithStocks = cursor.getDouble(column14);
                _item.mOrderSumNotCoveredWithStocks = cursor.getDouble(column15);
                _item.mQtyNotCoveredWithStocks = cursor.getDouble(column16);
                _item.mDebtSum = cursor.getDouble(column17);
                _item.mDebtDelay = cursor.getDouble(column18);
                _item.mDebtLimit = cursor.getDouble(column19);
                _item.mDebtLimitDelay = cursor.getDouble(column20);
                _item.mRowsQuantity = cursor.getInt(column21);
                _item.mOrderSumDisc = cursor.getDouble(column22);
                _item.mPromotionsCurrentLimit = cursor.getDouble(column23);
                _item.mOrderDiscount = cursor.getDouble(column24);
                _item.mDiscountContractTermMoney = cursor.getDouble(column25);
                // The only nullable field in this model; every numeric field gets a primitive
                // value.
                if (cursor.isNull(column26)) {
                    _item.mCombiningUnitsInfo = null;
                } else {
                    _item.mCombiningUnitsInfo = cursor.getString(column26);
                }
            return _item;
        }
    }

    /**
     * Expects nine aliases, including sumOrderCount, which is read as text.
     */
    @Override
    public RouteSummaryModel getRouteSummaryModel(String nameQuery) {
        // Rejects unresolved :name: markers in the same way before the database is touched.
        if (nameQuery.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(nameQuery)) {
            // No row gives null, the same contract as the two order methods.
            if(!cursor.moveToFirst()) {
                return null;
            }
            final String[] columnNames = cursor.getColumnNames();
            final int column1 = MainDbProvider.getColumnIndex(columnNames, "planVolume");
            final int column2 = MainDbProvider.getColumnIndex(columnNames, "orderedQty");
            // The route query supplies orderedVolume, which also lands in a field of that name.
            final int column3 = MainDbProvider.getColumnIndex(columnNames, "orderedVolume");
            // Read from orderedWeight but stored in mOrderWeight, so a search for the field name
            // will not find the alias.
            final int column4 = MainDbProvider.getColumnIndex(columnNames, "orderedWeight");
            final int column5 = MainDbProvider.getColumnIndex(columnNames, "orderedPackagesFull");
            final int column6 = MainDbProvider.getColumnIndex(columnNames, "orderedPackagesRest");
            final int column7 = MainDbProvider.getColumnIndex(columnNames, "planVolumeRecalc");
            // The order count is read as a String, so the SQL may return it in any form the cursor
            // can convert to text.
            final int column8 = MainDbProvider.getColumnIndex(columnNames, "sumOrderCount");
            final int column9 = MainDbProvider.getColumnIndex(columnNames, "sumOrderSum");
            RouteSummaryModel _item;
                _item = new RouteSummaryModel();
                _item.mPlanVolume = cursor.getDouble(column1);
                _item.mOrderedQty = cursor.getDouble(column2);
                _item.mOrderedVolume = cursor.getDouble(column3);
                _item.mOrderWeight = cursor.getDouble(column4);
                _item.mOrderedPackagesFull = cursor.getInt(column5);
                _item.mOrderedPackagesRest = cursor.getInt(column6);
                _item.mPlanVolumeRecalc = cursor.getDouble(column7);
                // Keeps a NULL count as null so callers can tell "no value" apart from a count of
                // zero.
                if (cursor.isNull(column8)) {
                    _item.mOrderCount = null;
                } else {
                    _item.mOrderCount = cursor.getString(column8);
                }
                // Read after the order count, but column position does not matter here because
                // every index was resolved by name above.
                _item.mSumOrderSum = cursor.getDouble(column9);
            return _item;
        }
    }
}
