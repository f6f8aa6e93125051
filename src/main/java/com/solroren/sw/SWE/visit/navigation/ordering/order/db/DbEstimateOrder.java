/*
 * Manages estimated order quantities through a working copy. initWorkingSet copies the rows of the
 * outlet card being edited into tblOutletEstimateOrder_E, and set writes single values there.
 * saveWorkingSet merges the copy back and deleteWorkingSet discards it, either of which ends the
 * edit. The ...Queries methods return the same SQL for a caller to run in its own batch.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.MainDbProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class DbEstimateOrder {
    private static final String SQL_INIT =
            "REPLACE INTO tblOutletEstimateOrder_E (OLCard_Id, Product_Id, Estimate_qty) " +
            "SELECT OLCard_Id, Product_Id, Estimate_qty FROM tblOutletEstimateOrder " +
            "WHERE OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit = 1) ";

    private static final String SQL_CANCEL =
            "DELETE FROM tblOutletEstimateOrder_E ";

    /**
     * Order matters here. Rows zeroed in the copy are first deleted from the main table and only
     * then dropped from the copy. The remaining rows then replace their main counterparts, and the
     * copy is cleared. Dropping the zero rows first would leave their old main rows in place.
     */
    private static final String[] SQL_SAVE = new String[] {
            "DELETE FROM tblOutletEstimateOrder WHERE OLCard_Id = (SELECT OLCard_Id FROM tblOutletEstimateOrder_E) " +
            "AND Product_Id IN ( SELECT Product_Id FROM tblOutletEstimateOrder_E WHERE Estimate_qty = 0) ",
            "DELETE FROM tblOutletEstimateOrder_E WHERE Estimate_qty = 0 ",
            "REPLACE INTO tblOutletEstimateOrder (OLCard_Id, Product_Id, Estimate_qty) " +
            "SELECT OLCard_Id, Product_Id, Estimate_qty FROM tblOutletEstimateOrder_E ",
            SQL_CANCEL
    };

    private static final String SQL_SET_VALUE =
            "REPLACE INTO tblOutletEstimateOrder_E (OLCard_Id, Product_Id, Estimate_qty)" +
            " VALUES((SELECT OlCard_Id FROM tblOutletCardH WHERE Edit = 1), [PRODUCT_ID], [ESTIMATE_ORDER]) ";

    public static void initWorkingSet() {
        MainDbProvider.execSQL(SQL_INIT);
    }

    public static ArrayList<String> deleteWorkingSetQueries() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(SQL_CANCEL);
        return strings;
    }

    public static void deleteWorkingSet() {
        MainDbProvider.execSQL(SQL_CANCEL);
    }

    public static ArrayList<String> saveWorkingSetQueries() {
        ArrayList<String> strings = new ArrayList<>();
        Collections.addAll(strings, SQL_SAVE);
        return strings;
    }

    public static void saveWorkingSet() {
        MainDbProvider.execBlock(SQL_SAVE);
    }

    /**
     * Replaces any existing row for this product in the card being edited.
     */
    public static void set(String productId, String value) {
        MainDbProvider.execSQL(SQL_SET_VALUE
                .replace("[PRODUCT_ID]", numericLiteral(productId))
                .replace("[ESTIMATE_ORDER]", numericLiteral(value)));
    }

    /**
     * Parsing through BigDecimal lets only numeric text into the SQL and writes it without an
     * exponent, so " 1E+3 " becomes 1000. Any other text throws NumberFormatException.
     */
    private static String numericLiteral(String number) {
        return new BigDecimal(number.trim()).toPlainString();
    }
}
