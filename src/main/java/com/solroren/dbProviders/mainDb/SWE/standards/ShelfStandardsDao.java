/*
 * Builds the shelf standard detail query for one outlet and lets the subclass run it and map each
 * row to a ShelfStandardsModel.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.database.DatabaseUtils;

import java.util.List;

public abstract class ShelfStandardsDao {

    /**
     * SELECT * works because the implementation reads only the eight columns it looks up by name.
     */
    private static final String sql = "SELECT * FROM tblShelfStandardDetails WHERE Ol_ID = ";

    public static ShelfStandardsDao get() {
        return new ShelfStandardsDao_Impl();
    }

    public abstract List<ShelfStandardsModel> sqlShelfStandardsModels(String sql);

    public List<ShelfStandardsModel> getShelfStandardsModels(String outletId) {
        // The outlet id is quoted and its inner quotes doubled, so A'1 becomes 'A''1'.
        return sqlShelfStandardsModels(sql + DatabaseUtils.sqlEscapeString(outletId));
    }
}
