/*
 * A payment that may be bound to an invoice whose id arrives as the Object in prepare. prepare
 * fills the partial-payment table from that invoice and spreads the amount over its products. save
 * writes one payment row under a fresh GUID and, when an invoice is bound, links the payment to
 * it.
 */
package com.solroren.sw.SWE.payment;

import android.text.TextUtils;

import com.solroren.sw.SWE.payment.db.DbInvoicePayments;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.logback.Log;

public class SalOutPayment extends Payment {

    private static final String TAG = "SalOutPayment";
    private String mInvoiceId;

    public void prepare(Object objectId, long olId, double amountToPay,
                        double paymentDate, String reason, int vatCalcMode, double vatSum,
                        PaymentType paymentType, String PCompId, boolean isPrintCheck,
                        String activityType, String debtId) {
        super.prepare(olId, amountToPay, paymentDate, reason, vatCalcMode, vatSum,
                paymentType, PCompId, isPrintCheck, activityType, debtId);
        // The cast throws if the object is not a String. A null or empty id means the payment is
        // not bound to an invoice.
        mInvoiceId = (String) objectId;

        String fillPartialTableQuery = DbInvoicePayments.getFillTableQuery(mInvoiceId);
        DbPartialPayment.init(fillPartialTableQuery);
        calculatePartialQty(mAmountToPay);
    }

    public void save() {
        String payId = Commons.makeNewGuidForDB();
        // The full requested amount is saved when no invoice is bound, when it already has an
        // unbound payment, or when it has products that the products check does not find.
        // Otherwise the sum comes from the partial table through getPaymentAmount.
        double amountToSave = TextUtils.isEmpty(mInvoiceId) || DbPayments.hasUnboundSalOutPayment(mInvoiceId) ||
                DbPayments.hasSalOutDProductNotInProducts(mInvoiceId) ?
                mAmountToPay : getPaymentAmount();
        // An unbound payment is saved with VAT mode and VAT sum both 0.
        int vatCalcMode = TextUtils.isEmpty(mInvoiceId) ? 0 : mVatCalcMode;
        double vatSum = TextUtils.isEmpty(mInvoiceId) ? 0 : mVatSum;
        Log.d(TAG, "Invoice payment is " + (TextUtils.isEmpty(mInvoiceId) ? "not binded" : "binded"));
        Log.d(TAG, String.valueOf(mPaymentType + "; " + "amountToSave: " + amountToSave));

        DbPayments.setPayment(payId, mOlId, amountToSave, mPaymentDate, mReason, vatCalcMode,
                mPaymentType.getId(), vatSum, mPCompId, mActivityType, mDebtId, mIsPrintCheck);
        // The invoice link is written only for a bound payment and reuses the same payId.
        if (!TextUtils.isEmpty(mInvoiceId)) {
            DbInvoicePayments.setInvoicePayment(payId, mInvoiceId, mPaymentType);
        }
    }
}
