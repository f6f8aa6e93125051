/*
 * Builds the cursor request for the point-of-sale brands that have equipment.
 */
package com.solroren.sw.SWE.pos.db;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PosBrandsCursorProvider {

    /**
     * The row with id -1 sorts first because the expression POSBrand_Id!=-1 gives 0 for it; other
     * rows sort by name.
     */
    private static final String POS_BRANDS_CURSOR_SQL = "SELECT POSBrand_Id, POSBrand_Name" +
            " FROM tblPOSBrands" +
            " WHERE HasEquipment" +
            " ORDER BY POSBrand_Id!=-1, POSBrand_Name COLLATE LOCALIZED";

    public static CursorOrder getPosBrandsCursorOrder() {
        return new CursorOrder(new SqlCommand(POS_BRANDS_CURSOR_SQL));
    }
}
