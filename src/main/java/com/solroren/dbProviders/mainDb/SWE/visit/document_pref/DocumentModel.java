/*
 * Holds one document row as public fields that DocumentDao_Impl fills column by column; each
 * m-prefixed name mirrors a query label, for example mOlCode from Ol_Code and mPaymentId from
 * PaymentID.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

public class DocumentModel {
    public long mOrderNo;

    public int mEdit;

    public String mComment;

    public String mWarehouseName;

    public String mPayFormName;

    public String mOrderTypeName;

    public String mOperationName;

    public boolean mHaveOrders;

    public boolean mIsReturn;

    public int mIsTaxFormPrinted;

    public String mPaymentId;

    public double mOrderSum;

    public boolean mWasPromoApplied;

    public String mOlCode;

    public String mOlName;

    public String mOlAddress;

    public String mDeliveryDate;
}
