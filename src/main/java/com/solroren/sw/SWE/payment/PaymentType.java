package com.solroren.sw.SWE.payment;

/**
 * Whether a payment covers the whole document or a part of it; the id is stored in
 * tblPayments.PaymentType.
 */
public enum PaymentType {
    FULL(0), PARTIAL(1);

    private final int mId;

    PaymentType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
