/*
 * Field-only payment row filled by PaymentsDao_Impl; the date stays a raw double and the four
 * flags come from integer columns.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

public class PaymentsModel {
    public String paymentId;
    public String invoiceNo;
    public double paymentDateJulian;
    public double totalSum;
    public short syncStatus;
    public boolean hasUnboundPayments;
    public long orderNo;

    public boolean mCanBeMarked;
    public boolean mPlannedPayment;
    public boolean mEncashmentCompleted;
}
