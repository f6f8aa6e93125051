/*
 * Builds and runs SQL for the payment screens: whether and how a receipt may be printed for an
 * outlet order or sales invoice, whether unbound payments are allowed, whether a document has
 * lines whose product is missing from tblProducts, and inserts or updates rows in tblPayments.
 * Every method is static and fills a placeholder template or concatenated string before passing it
 * to MainDbProvider. Order queries key on the numeric OrderNo; invoice queries key on the quoted
 * Invoice_Id string. The class holds no state, so calls need no particular order.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.payment.PaymentFragment;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbPayments {

    // outlet orders
    private static final String SQL_IS_PRINT_CHECK_ALLOW = "SELECT pf.PrintCheck, pf.PrintCheckOnly FROM tblPayForms pf INNER JOIN tblOutletOrderH o ON o.PayForm_Id = pf.PayForm_Id WHERE o.OrderNo = [ORDER_NO] ";
    /**
     * Aggregates without GROUP BY always return one row. coalesce picks, in turn: 1 if any header
     * for the order has HasUnboundPayments=1; else the minimum flag over headers that have payment
     * rows (NULL when there are none); else whether preference 71 equals 0. The caller treats only
     * 1 as true.
     */
    private static final String SQL_OUTLET_ORDER_UNBOUND_PAYMENT = "SELECT coalesce((SELECT min(HasUnboundPayments) FROM tblOutletOrderH WHERE OrderNo = [ORDER_NO] AND HasUnboundPayments=1), min(oh.HasUnboundPayments), (SELECT prefValue FROM tblPreferences WHERE pref_Id=71)=0) FROM tblOutletOrderH oh INNER JOIN tblOrderPayments op ON op.OrderNo = oh.OrderNo WHERE oh.OrderNo = [ORDER_NO] ";
    /**
     * count(*) counts every detail line while count(p.Product_Id) skips lines the LEFT JOIN left
     * unmatched: 3 lines with 2 known products give 3 - 2 = 1 > 0, so the query returns 1.
     */
    private static final String SQL_OUTLET_ORDER_D_PRODUCT_NOY_IN_PRODUCTS = "SELECT (count(*) - count(p.Product_Id)) > 0 FROM tblOutletOrderD ood LEFT JOIN tblProducts p ON ood.Product_Id = p.Product_Id WHERE ood.OrderNo = [ORDER_NO]";

    // sal out invoices
    private static final String SQL_SAL_OUT_UNBOUND_PAYMENT = "SELECT coalesce((SELECT min(HasUnboundPayments) FROM tblSalOutH WHERE Invoice_Id = '[INVOICE_ID]' AND HasUnboundPayments=1), min(oh.HasUnboundPayments), (SELECT prefValue FROM tblPreferences WHERE pref_Id=71)=0) FROM tblSalOutH oh INNER JOIN tblInvoicePayments ip ON ip.Invoice_Id = oh.Invoice_Id WHERE oh.Invoice_Id = '[INVOICE_ID]' ";
    private static final String SQL_SAL_OUT_D_PRODUCT_NOY_IN_PRODUCTS = "SELECT (count(*) - count(p.Product_Id)) > 0 FROM tblSalOutD sod LEFT JOIN tblProducts p ON sod.Product_Id = p.Product_Id WHERE sod.Invoice_Id = '[INVOICE_ID]'";

    private static final String SQL_PAYMENT = "INSERT INTO tblPayments (PaymentID, Merch_Id, OrgStructureID, Ol_Id, PaymentDate, TotalSum, Reason, VatCalcMode, PaymentType, VAT_Sum, Pcomp_id, ActivityType, Debt_id, DLM, SyncStatus, PaymentReceivedDate, PlannedPayment, EncashmentCompleted) VALUES ('[PAYMENT_ID]', (SELECT Merch_Id FROM tblMobileModuleUser LIMIT 1), (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), [OL_ID], [PAYMENT_DATE], [TOTAL_SUM], [REASON], [VAT_CALC_MODE], [PAYMENT_TYPE], [VAT_SUM], nullif([PCOMP_ID],'-'), [ACTIVITY_TYPE], '[DEBT_TYPE_ID]', julianday('now','localtime'), [SYNC_STATUS], julianday('now','localtime','start of day'), [PLANNED_PAYMENT], 0)";
    private static final String SQL_GET_ACTIVITY_TYPES = "SELECT null ID, '[noSelectedLabel]' Name UNION ALL SELECT ID, Name FROM (SELECT ActivityType ID, ActivityTypeName Name FROM tblActivityTypes ORDER BY ActivityTypeName COLLATE LOCALIZED )";
    private static final String SQL_GET_PCOMP_ID_FROM_ORDER = "SELECT PComp_id FROM tblOutletOrderH WHERE OrderNo = [ORDER_NO]";


    private DbPayments() {
    }

    /**
     * Return codes of both isPrintCheck overloads.
     */
    public static final int PRINT_CHECK = 0;
    public static final int PRINT_CHECK_ONLY = 1;
    public static final int PRINT_DISABLED = -1;


    /**
     * PrintCheckOnly wins over PrintCheck; when neither flag is 1, or the order has no pay form
     * row, the result stays PRINT_DISABLED.
     */
    public static int isPrintCheck(long orderNo) {
        String selectStr = SQL_IS_PRINT_CHECK_ALLOW.replace("[ORDER_NO]", String.valueOf(orderNo));
        int result = PRINT_DISABLED;
        try (Cursor c = MainDbProvider.query(selectStr)) {
            if (c.moveToFirst()) {
                if (c.getInt(1) == 1) {
                    result = PRINT_CHECK_ONLY;
                } else if (c.getInt(0) == 1) {
                    result = PRINT_CHECK;
                }
            }
        }
        return result;
    }

    /**
     * Same precedence as the order overload, but both flags are read straight from the invoice
     * header with no pay form join.
     */
    public static int isPrintCheck(String invoiceId) {
        String selectStr = String.format("SELECT PrintCheck, PrintCheckOnly FROM tblSalOutH WHERE Invoice_Id = '%s'", Utils.fixField(invoiceId));
        int result = PRINT_DISABLED;
        try (Cursor c = MainDbProvider.query(selectStr)) {
            if (c.moveToFirst()) {
                if (c.getInt(1) == 1) {
                    result = PRINT_CHECK_ONLY;
                } else if (c.getInt(0) == 1) {
                    result = PRINT_CHECK;
                }
            }
        }
        return result;
    }

    public static boolean hasUnboundOrderPayment(long orderNo) {
        String qr = SQL_OUTLET_ORDER_UNBOUND_PAYMENT
                .replace("[ORDER_NO]", String.valueOf(orderNo));
        return MainDbProvider.queryForInt(qr) == 1;
    }

    public static String getPCompIdFromOrder(long orderNo) {
        String qr = SQL_GET_PCOMP_ID_FROM_ORDER
                .replace("[ORDER_NO]", String.valueOf(orderNo));
        // A NULL PComp_id is returned as an empty string so callers can test with isEmpty instead
        // of null.
        String pcompId = MainDbProvider.queryForString(qr);
        return pcompId == null ? "" : pcompId;
    }

    public static boolean hasUnboundSalOutPayment(String invoiceId) {
        String qr = SQL_SAL_OUT_UNBOUND_PAYMENT
                .replace("[INVOICE_ID]", Utils.fixField(invoiceId));
        return MainDbProvider.queryForInt(qr) == 1;
    }

    public static boolean hasOutletOrderDProductNotInProducts(long orderNo) {
        String qr = SQL_OUTLET_ORDER_D_PRODUCT_NOY_IN_PRODUCTS
                .replace("[ORDER_NO]", String.valueOf(orderNo));
        return MainDbProvider.queryForInt(qr) == 1;
    }

    public static boolean hasSalOutDProductNotInProducts(String invoiceId) {
        String qr = SQL_SAL_OUT_D_PRODUCT_NOY_IN_PRODUCTS
                .replace("[INVOICE_ID]", Utils.fixField(invoiceId));
        return MainDbProvider.queryForInt(qr) == 1;
    }

    /**
     * Records a regular payment: PlannedPayment is written as 0.
     */
    public static void setPayment(String paymentId, long olId, double totalSum, double paymentDate,
                                  String reason, int vatCalcMode, int paymentType, double vatSum,
                                  String pCompId, String activityType, String debtTypeId, boolean isOrder) {
        setPayment(paymentId, olId, totalSum, paymentDate, reason, vatCalcMode, paymentType, vatSum,
                pCompId, activityType, debtTypeId, isOrder, false);
    }

    public static void setPayment(String paymentId, long olId, double totalSum, double paymentDate,
                                  String reason, int vatCalcMode, int paymentType, double vatSum,
                                  String pCompId, String activityType, String debtTypeId, boolean isOrder, boolean isEncashment) {
        // Merch_Id and OrgStructureID come from the first tblMobileModuleUser row, DLM is the
        // current local time and PaymentReceivedDate is the start of today, both as Julian day
        // numbers; EncashmentCompleted always starts at 0.
        String qr = SQL_PAYMENT.replace("[PAYMENT_ID]", Utils.fixField(paymentId))
                .replace("[OL_ID]", String.valueOf(olId))
                .replace("[PAYMENT_DATE]", String.valueOf(paymentDate))
                .replace("[TOTAL_SUM]", String.valueOf(totalSum))
                .replace("[REASON]", TextUtils.isEmpty(reason) ? "NULL" : String.format("'%s'", Utils.fixField(reason)))
                .replace("[VAT_CALC_MODE]", String.valueOf(vatCalcMode))
                .replace("[PAYMENT_TYPE]", String.valueOf(paymentType))
                .replace("[VAT_SUM]", String.valueOf(vatSum))
                .replace("[PCOMP_ID]", TextUtils.isEmpty(pCompId) ? "null" : String.format("'%s'", Utils.fixField(pCompId)))
                .replace("[ACTIVITY_TYPE]", TextUtils.isEmpty(activityType) ? "null" : activityType)
                .replace("[DEBT_TYPE_ID]", debtTypeId == null ? "" : Utils.fixField(debtTypeId))
                .replace("[PLANNED_PAYMENT]", isEncashment ? "1" : "0")
                .replace("[SYNC_STATUS]", String.valueOf(isOrder ? 3 : 1));
        MainDbProvider.execSQL(qr);
    }

    /**
     * The first row has a NULL ID and the localized "not selected" label, followed by the activity
     * types sorted by name under the LOCALIZED collation, for use as a picker list.
     */
    public static List<PaymentFragment.ActivityTypeModel> getActivityTypes() {
        String qr = SQL_GET_ACTIVITY_TYPES
                .replace("[noSelectedLabel]", SalesWorksApplication.getContext().getString(R.string.svm_label_not_selected));
        return MainDbProvider.queryForList(PaymentFragment.ActivityTypeModel::new, qr);
    }

    /**
     * Sums TotalSum plus VAT_Sum over the outlet's planned payments and formats it with two
     * decimals: rows of 10.5 + 2.1 and 4 + 0 give "16.60". With no rows sum is NULL and ifnull
     * yields "0.00".
     */
    public static String getPlannedPayment(long olId) {
        return MainDbProvider.queryForString(
                "SELECT ifnull(printf('%.2f', sum(TotalSum + VAT_Sum)), '0.00') FROM tblPayments WHERE PlannedPayment = 1 AND Ol_Id=" + olId
        );
    }

    public static void setEncashmentCompleted(String paymentId, boolean isCompleted) {
        // Besides the flag, DLM is set to the current local time and SyncStatus to 1, the value
        // setPayment uses for non-order payments.
        MainDbProvider.execSQL("UPDATE tblPayments SET EncashmentCompleted=" + (isCompleted ? "1" : "0") + ", DLM=julianday('now','localtime'), SyncStatus=1 WHERE PaymentId='" + Utils.fixField(paymentId) + "'");
    }

}
