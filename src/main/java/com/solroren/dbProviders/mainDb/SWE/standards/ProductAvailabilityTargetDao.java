/*
 * Builds the target query for one outlet by appending the quoted outlet id to a fixed SELECT. The
 * subclass then runs it and maps each row to a ProductAvailabilityTargetModel.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.database.DatabaseUtils;

import java.util.List;

public abstract class ProductAvailabilityTargetDao {

    /**
     * Selects the five columns the implementation reads by name; the text ends at '=' so the
     * quoted id completes it.
     */
    private static final String sql = "SELECT Ol_ID, ShelfStandardID, ShelfStandardName, Product_ID, Qty FROM tblProductAvailabilityTarget WHERE Ol_ID = ";

    public static ProductAvailabilityTargetDao get() {
        return new ProductAvailabilityTargetDao_Impl();
    }

    public abstract List<ProductAvailabilityTargetModel> sqlProductAvailabilityTargetModels(String sql);

    public List<ProductAvailabilityTargetModel> getProductAvailabilityTargetModels(String outletId) {
        // sqlEscapeString quotes the id and doubles inner quotes, so 12'3 becomes '12''3'.
        return sqlProductAvailabilityTargetModels(sql + DatabaseUtils.sqlEscapeString(outletId));
    }
}
