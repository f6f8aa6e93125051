/*
 * Loads every shelf standard photo record with a fixed query that has no filter, and lets the
 * subclass map each row to a ShelfStandardsPhotoModel.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import java.util.List;

public abstract class ShelfStandardsPhotoDao {

    /**
     * There is no WHERE clause, so rows for every outlet come back.
     */
    private static final String sql = "SELECT * FROM tblShelfStandardsPhoto";

    public static ShelfStandardsPhotoDao get() {
        return new ShelfStandardsPhotoDao_Impl();
    }

    public abstract List<ShelfStandardsPhotoModel> sqlShelfStandardsPhotoModels(String sql);

    public List<ShelfStandardsPhotoModel> getShelfStandardsPhotoModels() {
        // No value is appended, so this query has no escaping step.
        return sqlShelfStandardsPhotoModels(sql);
    }
}
