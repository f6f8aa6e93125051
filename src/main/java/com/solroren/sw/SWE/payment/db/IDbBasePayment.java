/*
 * Holds SQL for filling tmpPartialPaymentDetails from a caller-supplied select that replaces
 * SEL_CLAUSE.
 */
package com.solroren.sw.SWE.payment.db;

public interface IDbBasePayment {

    public static final String SEL_CLAUSE = "[select_clause]";

    /**
     * Picks the full or short product name by preference 350, zeroes Product_qty, and keeps only
     * rows where Ordered is non-zero.
     */
    public static final String BASE_CREATE_SQL_CREATE_SQL =
            "INSERT INTO tmpPartialPaymentDetails " +
                    "(Product_Id, ProductName, BasePrice, Price, Product_qty, Ordered, VAT, Discount ) " +
                    "SELECT Product_Id, " +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProductName ELSE ProductShortName END) ProductName, " +
                    "BasePrice, Price, 0, Ordered, VAT, Discount " +
                    "FROM ( " + SEL_CLAUSE +
                    " ) WHERE Ordered <> 0 ";

}
