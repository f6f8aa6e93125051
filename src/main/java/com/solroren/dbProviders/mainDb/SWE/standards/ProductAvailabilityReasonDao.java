/*
 * Builds the reason query for one outlet by appending the quoted outlet id to a fixed SELECT. It
 * then hands the full string to the subclass method, which runs it and maps the rows.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.database.DatabaseUtils;

import java.util.List;

public abstract class ProductAvailabilityReasonDao {

    /**
     * The text ends at '=', so the escaped outlet id completes the WHERE clause.
     */
    private static final String sql = "SELECT Ol_ID, ShelfStandardID, ShelfStandardName, ReasonId, ReasonName FROM tblProductAvailabilityReason WHERE Ol_ID = ";

    public static ProductAvailabilityReasonDao get() {
        return new ProductAvailabilityReasonDao_Impl();
    }

    public abstract List<ProductAvailabilityReasonModel> sqlProductAvailabilityReasonModels(String sql);

    public List<ProductAvailabilityReasonModel> getProductAvailabilityReasonModels(String outletId) {
        // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so O'K
        // becomes 'O''K'.
        return sqlProductAvailabilityReasonModels(sql + DatabaseUtils.sqlEscapeString(outletId));
    }
}
