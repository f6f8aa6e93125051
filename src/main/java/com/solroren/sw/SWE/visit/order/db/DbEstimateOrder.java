/*
 * Keeps an editable copy of the per-product estimate quantities for the outlet card whose header
 * row has Edit = 1. initWorkingSet copies that card's rows from tblOutletEstimateOrder into
 * tblOutletEstimateOrder_E, and set then writes single values into the copy. saveWorkingSet moves
 * the copy back and empties it, while deleteWorkingSet empties it without saving. The methods
 * ending in Queries return the same SQL as lists rather than running it.
 */
package com.solroren.sw.SWE.visit.order.db;

import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;

public class DbEstimateOrder {
    private static final String SQL_INIT = "REPLACE INTO tblOutletEstimateOrder_E" +
            " (OLCard_Id, Product_Id, Estimate_qty)" +
            " SELECT OLCard_Id, Product_Id, Estimate_qty" +
            " FROM tblOutletEstimateOrder" +
            " WHERE OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit = 1) ";

    private static final String SQL_CANCEL = "DELETE FROM tblOutletEstimateOrder_E ";

    /**
     * The four statements must run in this order. The first reads the zero-quantity rows of the
     * copy to delete those products from the main table, so it must run before the second removes
     * them. The third copies what remains, and the fourth empties the copy. The scalar subquery
     * yields a single OLCard_Id, so the copy is expected to hold rows for one card.
     */
    private static final String[] SQL_SAVE = {"DELETE FROM tblOutletEstimateOrder" +
            " WHERE OLCard_Id = (SELECT OLCard_Id FROM tblOutletEstimateOrder_E)" +
            " AND Product_Id IN (" +
            " SELECT Product_Id" +
            " FROM tblOutletEstimateOrder_E" +
            " WHERE Estimate_qty = 0) ",
            "DELETE FROM tblOutletEstimateOrder_E" +
                    " WHERE Estimate_qty = 0 ",
            "REPLACE INTO tblOutletEstimateOrder" +
                    " (OLCard_Id, Product_Id, Estimate_qty)" +
                    " SELECT OLCard_Id, Product_Id, Estimate_qty" +
                    " FROM tblOutletEstimateOrder_E ",
            "DELETE FROM tblOutletEstimateOrder_E "};

    /**
     * [PRODUCT_ID] and [ESTIMATE_ORDER] are filled in by set; the card id always comes from the
     * header row with Edit = 1.
     */
    private static final String SQL_SET_VALUE = "REPLACE INTO tblOutletEstimateOrder_E" +
            " (OLCard_Id, Product_Id, Estimate_qty)" +
            " VALUES((SELECT OlCard_Id FROM tblOutletCardH WHERE Edit = 1),"
            + " [PRODUCT_ID], [ESTIMATE_ORDER]) ";

    public static void initWorkingSet() {
        DbBase.execute(SQL_INIT);
    }

    public static ArrayList<String> deleteWorkingSetQueries() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(SQL_CANCEL);
        return result;
    }

    public static void deleteWorkingSet() {
        DbBase.execute(SQL_CANCEL);
    }

    public static ArrayList<String> saveWorkingSetQueries() {
        ArrayList<String> result = new ArrayList<String>();
        // Copies the array into a new list, so a caller can change the list without touching
        // SQL_SAVE.
        for (String item : SQL_SAVE) {
            result.add(item);
        }
        return result;
    }

    public static void saveWorkingSet() {
        DbBase.executeBlock(SQL_SAVE);
    }

    public static void set(String productId, String value) {
        // Parsing before substitution means only numeric text reaches the SQL; blank or
        // non-numeric input throws NumberFormatException. For example, productId " 42 " and value
        // "3" produce 42 and 3.0.
        String SQL = SQL_SET_VALUE
                .replace("[PRODUCT_ID]", String.valueOf(Long.parseLong(productId.trim())))
                .replace("[ESTIMATE_ORDER]", String.valueOf(Double.parseDouble(value.trim())));
        DbBase.execute(SQL);
    }
}
