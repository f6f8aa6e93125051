/*
 * Holds the shared data of one payment and the helpers that spread a paid sum over ordered
 * products. A subclass's prepare(Object, ...) copies the shared values through the protected
 * prepare, fills the DbPartialPayment table, then calls calculatePartialQty. Its save() later
 * reads the amount through getPaymentAmount, so that table must already be filled when save runs.
 */
package com.solroren.sw.SWE.payment;

import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsModel;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;

public abstract class Payment {

    protected long mOlId;
    protected String mDebtId;
    protected String mPCompId;
    protected double mAmountToPay;
    protected double mPaymentDate;
    protected String mReason;
    protected int mVatCalcMode;
    protected double mVatSum;
    protected PaymentType mPaymentType;
    protected boolean mIsPrintCheck;
    protected String mActivityType;

    /**
     * Stores every value as given, with no checks; SalOutPayment calls this before it touches
     * DbPartialPayment.
     */
    protected void prepare(long olId, double amountToPay, double paymentDate,
                           String reason, int vatCalcMode, double vatSum,
                           PaymentType paymentType, String PCompId, boolean isPrintCheck,
                           String activityType, String debtId) {
        this.mOlId = olId;
        this.mPCompId = PCompId;
        this.mAmountToPay = amountToPay;
        this.mPaymentDate = paymentDate;
        this.mReason = reason;
        this.mVatCalcMode = vatCalcMode;
        this.mVatSum = vatSum;
        this.mPaymentType = paymentType;
        this.mIsPrintCheck = isPrintCheck;
        this.mActivityType = activityType;
        this.mDebtId = debtId;
    }

    abstract void prepare(Object objectId, long olId, double amountToPay, double paymentDate,
                          String reason, int vatCalcMode, double vatSum, PaymentType paymentType,
                          String PCompId, boolean isPrintCheck, String activityType, String debtId);

    abstract void save();

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    /**
     * A PARTIAL payment takes the partial amount from DbPartialPayment and any other type takes
     * the ordered amount, so both depend on the table that prepare filled.
     */
    protected double getPaymentAmount() {
        return mPaymentType.getId() == PaymentType.PARTIAL.getId() ?
                DbPartialPayment.getPartialAmount() : DbPartialPayment.getOrderedAmount();
    }

    /**
     * Greedy split over the rows in DbPartialPayment order. Each row gets as many whole units of
     * its price as the remaining sum covers, capped at the ordered quantity. For example, 25 over
     * a row at price 10 with 2 ordered gives 2 and leaves 5. A next row at price 3 with 5 ordered
     * then gives 1 and leaves 2.
     */
    protected void calculatePartialQty(double partialAmount) {
        double remains = partialAmount;
        int qty = 0;
        int size = DbPartialPayment.count();
        for (int i = 0; i < size; i++) {
            PartialPaymentsModel product = DbPartialPayment.get(i);
            qty = (int) (remains / product.price);
            // Rows that cannot take even one unit are not updated, so they keep the quantity they
            // had.
            if (qty == 0) continue;
            qty = Math.min(qty, product.ordered);
            DbPartialPayment.update(product.productId, String.valueOf(qty));
            remains -= (qty) * product.price;
        }
    }
}
