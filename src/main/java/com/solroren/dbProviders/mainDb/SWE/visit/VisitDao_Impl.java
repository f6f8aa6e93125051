/*
 * Runs a finished summary query and copies its first row into a new OrderTotalSummaryModel,
 * looking each column up by name in the cursor's column list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class VisitDao_Impl extends VisitDao {


    @Override
    public OrderTotalSummaryModel getOrderTotalSummaryModel(String visitSummarySql) {
        // Rejects SQL that still holds a ":Name:" placeholder, i.e. a letter followed by at least
        // one word character between colons. For example, "WHERE Ol_Id=:OlId:" throws, while ":a:"
        // passes because it has only one character.
        if (visitSummarySql.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        // Try-with-resources closes the cursor on both returns and on any exception thrown while
        // reading.
        try (Cursor visitSummaryCursor = MainDbProvider.query(visitSummarySql)) {
            // Only the first row is read; a query that returns no rows yields null instead of a
            // model.
            if (visitSummaryCursor.moveToFirst()) {
                String[] listCol = visitSummaryCursor.getColumnNames();
                // Looking indexes up by name means the SELECT may list these aliases in any order.
                int idx_mTotalInclVatInclDiscount = MainDbProvider.getColumnIndex(listCol, "TotalInclVatInclDiscount");
                int idx_mVatInclDiscount = MainDbProvider.getColumnIndex(listCol, "VatInclDiscount");
                int idx_mTotalInclVatNoDiscount = MainDbProvider.getColumnIndex(listCol, "TotalInclVatNoDiscount");
                int idx_mVatNoDiscount = MainDbProvider.getColumnIndex(listCol, "VatNoDiscount");
                int idx_mTareTotalInclVatInclDiscount = MainDbProvider.getColumnIndex(listCol, "TareTotalInclVatInclDiscount");
                int idx_mTareVatInclDiscount = MainDbProvider.getColumnIndex(listCol, "TareVatInclDiscount");
                int idx_mTotalInclVatInclDiscountCoveredWithStocks = MainDbProvider.getColumnIndex(listCol, "TotalInclVatInclDiscountCoveredWithStocks");
                int idx_mTotalQtyCoveredWithStocks = MainDbProvider.getColumnIndex(listCol, "TotalQtyCoveredWithStocks");
                int idx_mTotalQtyRows = MainDbProvider.getColumnIndex(listCol, "TotalQtyRows");
                int idx_mPromotionsCurrentLimit = MainDbProvider.getColumnIndex(listCol, "PromotionsCurrentLimit");
                OrderTotalSummaryModel _result = new OrderTotalSummaryModel();
                _result.mTotalInclVatInclDiscount = visitSummaryCursor.getDouble(idx_mTotalInclVatInclDiscount);
                _result.mVatInclDiscount = visitSummaryCursor.getDouble(idx_mVatInclDiscount);
                _result.mTotalInclVatNoDiscount = visitSummaryCursor.getDouble(idx_mTotalInclVatNoDiscount);
                _result.mVatNoDiscount = visitSummaryCursor.getDouble(idx_mVatNoDiscount);
                _result.mTareTotalInclVatInclDiscount = visitSummaryCursor.getDouble(idx_mTareTotalInclVatInclDiscount);
                // The TareVatInclDiscount column fills the field mTareVatTotalInclDiscount, whose
                // name differs from the column's.
                _result.mTareVatTotalInclDiscount = visitSummaryCursor.getDouble(idx_mTareVatInclDiscount);
                _result.mTotalInclVatInclDiscountCoveredWithStocks = visitSummaryCursor.getDouble(idx_mTotalInclVatInclDiscountCoveredWithStocks);
                _result.mTotalQtyCoveredWithStocks = visitSummaryCursor.getDouble(idx_mTotalQtyCoveredWithStocks);
                // Unlike the other columns, which are read as doubles, the row count is read as an
                // int.
                _result.mTotalQtyRows = visitSummaryCursor.getInt(idx_mTotalQtyRows);
                _result.mPromotionsCurrentLimit = visitSummaryCursor.getDouble(idx_mPromotionsCurrentLimit);

                return _result;
            } else {
                return null;
            }
        }
    }


}
