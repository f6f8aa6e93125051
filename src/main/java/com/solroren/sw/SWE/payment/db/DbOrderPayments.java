/*
 * Builds and runs raw SQL for payments against outlet orders, keyed by a numeric order number that
 * is written into SQL unquoted. setOrderPayment links the payment to the order and stores the
 * order's unbound-payment flag. When no unbound payment existed, it also copies quantities from
 * tmpPartialPaymentDetails into the payment details. That temp table is filled beforehand by the
 * statement getFillTableQuery returns, which picks how the outstanding quantity is computed from
 * two preferences. No order status is recomputed here.
 */
package com.solroren.sw.SWE.payment.db;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.payment.PaymentType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

/**
 * A list of SQL queries to work with order payment tables
 */
public class DbOrderPayments implements IDbBasePayment {
    private static final String TAG = "DbOrderPayments";

    /**
     * [ORDER_NO] stays unquoted because it is filled from a long, so only the payment id needs
     * escaping.
     */
    private static final String SQL_ORDER_PAYMENT =
            "INSERT INTO tblOrderPayments (PaymentId, OrderNo)" +
                    " VALUES ('[PAYMENT_ID]', [ORDER_NO])";

    /**
     * Takes every row of the temp table with a non-zero chosen quantity, whatever order it was
     * filled for. [QTY_TO_SAVE] becomes the column Ordered or Product_qty.
     */
    private static final String SQL_ORDER_PAYMENT_DETAILS =
            "INSERT INTO tblOrderPaymentsDetails(PaymentId, Product_Id, Product_qty, Price, VAT)" +
                    " SELECT '[PAYMENT_ID]' AS PaymentId, " +
                    "tmpod.Product_Id AS Product_Id, " +
                    "tmpod.[QTY_TO_SAVE] AS Product_qty, " +
                    "tmpod.BasePrice AS Price, " +
                    "tmpod.VAT AS VAT " +
                    "FROM tmpPartialPaymentDetails tmpod " +
                    "WHERE tmpod.[QTY_TO_SAVE] <> 0 ";

    private static final String SQL_SET_UNBOUND_STATE =
            "UPDATE tblOutletOrderH SET HasUnboundPayments = [UNBOUND] WHERE OrderNo = [ORDER_NO] ";

    /**
     * Price is rounded twice to the pay form's PricePrecision: first the base price with VAT, then
     * that figure after applying the line and header discounts combined as (100 - line) * (100 -
     * header) / 10000. Earlier payment details are matched on product only, not on price.
     * [calculate] must expand to an expression ending in a comma, since the VAT column follows
     * directly.
     */
    private static final String SQL_SELECTION =
            "SELECT o.Product_id AS Product_Id, " +
                    "(CASE WHEN loc_n.useLocalNames THEN lp.LocalProductName ELSE p.ProductName END) ProductName, " +
                    "(CASE WHEN loc_n.useLocalNames THEN lp.LocalProductShortName ELSE p.ProductShortName END) ProductShortName, " +
                    "o.BasePrice BasePrice, " +
                    "round(round(o.BasePrice * (1 + p.VAT / 100),pf.PricePrecision) " +
                    "* (1.0 - (1 - (100 - o.Discount) * (100 - oh.Discount) / 10000)),pf.PricePrecision) Price, " +
                    "[calculate] " +
                    "o.VAT AS VAT, " +
                    "oh.Discount " +
                    "FROM tblOutletOrderD o " +
                    "INNER JOIN tblOutletOrderH oh ON oh.OrderNo = o.OrderNo " +
                    "INNER JOIN tblPayForms pf ON pf.PayForm_Id = oh.PayForm_Id " +
                    "INNER JOIN tblProducts p ON p.Product_id = o.Product_id " +
                    "LEFT JOIN tblOrderPayments op ON o.OrderNo = op.OrderNo " +
                    "LEFT JOIN tblOrderPaymentsDetails d ON op.PaymentID = d.PaymentID " +
                    "AND d.Product_id = o.Product_id " +
                    "LEFT JOIN (SELECT SUM(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) loc_n " +
                    "LEFT JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id " +
                    "LEFT JOIN tblLocalProducts lp ON lp.Product_Id = p.Product_Id AND lp.Cust_Id = ch.Cust_Id " +
                    "WHERE o.OrderNo = [ORDER_NO] " +
                    "GROUP BY p.SortOrder, p.ProductShortName, o.Product_id, o.BasePrice, o.Product_qty, o.Discount , p.IsTare, o.IsReturnable , o.VAT " +
                    "ORDER BY p.SortOrder ";

    /**
     * Product_qty is seeded with 0, and lines whose Ordered is 0 are dropped, so only outstanding
     * lines appear.
     */
    private static final String SQL_CREATE_PRODUCT_LIST_SQL =
            "INSERT INTO tmpPartialPaymentDetails " +
                    "(Product_Id, ProductName, BasePrice, Price, Product_qty, Ordered, VAT, Discount ) " +
                    "SELECT Product_Id, " +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProductName ELSE ProductShortName END) ProductName, BasePrice, " +
                    "Price, 0, Ordered, VAT, Discount " +
                    "FROM ( " +
                    SQL_SELECTION +
                    " ) " +
                    "WHERE Ordered <> 0 ";

    /**
     * Tare variant: lines with IsReturnable 0 get the remaining quantity, while any other line
     * reports its IsReturnable value, or 0 when NULL, as Ordered.
     */
    private static final String SQL_USE_TARE_CALCULATE =
            "CASE WHEN o.IsReturnable = 0 " +
                    "THEN (o.Product_qty - CASE WHEN SUM(d.Product_qty) IS NULL THEN 0 ELSE SUM(d.Product_qty) END ) " +
                    "ELSE ( CASE WHEN o.IsReturnable IS NULL THEN 0 ELSE o.IsReturnable END ) " +
                    "END AS Ordered, ";

    /**
     * Line quantity minus all earlier detail quantities, with no details counting as 0; for
     * example, 10 ordered and 6 paid gives 4.
     */
    private static final String SQL_DEFAULT_CALCULATE = " o.Product_qty - CASE WHEN SUM(d.Product_qty) IS NULL THEN 0 ELSE SUM(d.Product_qty) END AS Ordered, ";

    private DbOrderPayments() {
        // empty private constructor to prevent instances creation
    }

    private static String escapeLiteral(@NonNull String value) {
        return value.replace("'", "''");
    }

    /**
     * Uses the tare expression only when both preferences are true; otherwise the default
     * remaining-quantity expression is used.
     */
    @SuppressLint("SqlNoFromClause")
    static public String getFillTableQuery(long orderNo) {

        final boolean useTarePriceToSumm = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();

        return SQL_CREATE_PRODUCT_LIST_SQL.replace("[ORDER_NO]", String.valueOf(orderNo))
                .replace("[calculate]", useTarePriceToSumm ? SQL_USE_TARE_CALCULATE : SQL_DEFAULT_CALCULATE);
    }

    /**
     * Add new order payment and order payment details if this order has no others payments
     *
     * @param paymentID   the id of the order payment
     * @param orderNo     id of the order
     * @param paymentType define the set full or partial amount of payment
     */
    public static void setOrderPayment(@NonNull String paymentID,
                                       long orderNo,
                                       @NonNull PaymentType paymentType) {
        // Checked before the insert, so the answer reflects payments that existed before this one.
        final boolean hasOtherPayment = DbPayments.hasUnboundOrderPayment(orderNo);

        Log.d(TAG, "Order payment is " + ((hasOtherPayment) ? "unbounded" : "bounded"));

        // insert order payment
        final String query =
                SQL_ORDER_PAYMENT.replace("[PAYMENT_ID]", escapeLiteral(paymentID))
                        .replace("[ORDER_NO]", String.valueOf(orderNo));

        MainDbProvider.execSQL(query);

        // store whether the order has unbound payments
        setUnboundState(orderNo, hasOtherPayment);

        // When an unbound payment is already present, only the order-level link is kept and no
        // product details are written.
        if (!hasOtherPayment) {
            // set order payment product details
            setOrderPaymentsDetails(paymentID, paymentType);
        }
    }

    private static void setOrderPaymentsDetails(@NonNull String paymentID,
                                                @NonNull PaymentType paymentType) {
        // FULL stores each line's outstanding Ordered quantity; other types store the Product_qty
        // chosen in the temp table.
        final String qtyField =
                (paymentType == PaymentType.FULL)
                        ? "Ordered"
                        : "Product_qty";

        final String query =
                SQL_ORDER_PAYMENT_DETAILS
                        .replace("[PAYMENT_ID]", escapeLiteral(paymentID))
                        .replace("[QTY_TO_SAVE]", qtyField);

        MainDbProvider.execSQL(query);
    }

    /**
     * Writes 1 or 0 into HasUnboundPayments of the order header.
     */
    private static void setUnboundState(long orderNo,
                                        boolean hasOtherPayment) {
        final String query =
                SQL_SET_UNBOUND_STATE
                        .replace("[ORDER_NO]", String.valueOf(orderNo))
                        .replace("[UNBOUND]", hasOtherPayment ? "1" : "0");

        MainDbProvider.execSQL(query);
    }
}
