/*
 * Represents an order-bound payment. prepare stores the common payment fields and keeps the order
 * number, then fills the partial-payment table for that order before calling calculatePartialQty.
 * save writes the payment row and, for a bound order, the link between payment and order. An order
 * number of -1 marks a payment that is bound to no order.
 */
package com.solroren.sw.SWE.payment;

import com.solroren.sw.SWE.payment.db.DbOrderPayments;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.logback.Log;

public class OrderPayment extends Payment {

    private static final String TAG = OrderPayment.class.getSimpleName();
    /**
     * -1 means unbound; callers pass -1L when binding is off.
     */
    private Long mOrderNo;


    @Override
    public void prepare(Object orderNo, long olId, double paymentAmount, double datetime, String reason, int vatType, double sumWithVAT, PaymentType paymentType, String pCompId, boolean isPrintCkeck, String activityType, String debtDocId) {
        super.prepare(olId, paymentAmount, datetime, reason, vatType, sumWithVAT, paymentType, pCompId, isPrintCkeck, activityType, debtDocId);
        // The generic Object parameter is cast to Long, so callers must pass a boxed long such as
        // -1L.
        mOrderNo = ((Long) orderNo);
        // Fills the partial-payment table for this order before calculatePartialQty runs.
        DbPartialPayment.init(DbOrderPayments.getFillTableQuery(mOrderNo));
        calculatePartialQty(mAmountToPay);
    }

    @Override
    public void save() {
        String guid = Commons.makeNewGuidForDB();
        // A bound order with no unbound order payment and no ordered product missing from products
        // saves getPaymentAmount(). Every other case, including an unbound payment, saves
        // mAmountToPay.
        double amountToSave = (mOrderNo != -1L && (!DbPayments.hasUnboundOrderPayment(mOrderNo)
                        && !DbPayments.hasOutletOrderDProductNotInProducts(mOrderNo))) ?
                getPaymentAmount() : mAmountToPay;
        Log.d(TAG, "Order payment is " + (mOrderNo != -1L ? "binded" : "not binded"));
        Log.d(TAG, mPaymentType + "; amountToSave: " + amountToSave);
        // The unbound branch writes 0 for VAT mode and payment type id and 0.0 for the VAT sum,
        // and creates no order link.
        if (mOrderNo == -1L) {
            DbPayments.setPayment(guid, mOlId, amountToSave, mPaymentDate, mReason, 0, 0, 0.0, mPCompId, mActivityType, mDebtId, mIsPrintCheck);
        } else {
            DbPayments.setPayment(guid, mOlId, amountToSave, mPaymentDate, mReason, mVatCalcMode, mPaymentType.getId(), mVatSum, mPCompId, mActivityType, mDebtId, mIsPrintCheck);
            DbOrderPayments.setOrderPayment(guid, mOrderNo, mPaymentType);
        }
    }
}
