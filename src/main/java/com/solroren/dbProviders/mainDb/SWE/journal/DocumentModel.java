/*
 * Plain row holder filled by DocumentDao_Impl, one instance per query row, with public fields
 * assigned directly and no validation.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

public class DocumentModel {
    /**
     * Filled from the '_ID' column of the query.
     */
    public long mOrderNo;
    public int mSyncStatus;
    /**
     * Dates are kept as the database text, not parsed.
     */
    public String mActionDate;
    /**
     * Boolean fields hold true when their integer column was nonzero.
     */
    public boolean mIsPayed;
    public boolean mIsPrintable;
    public boolean mHasOrder;
    public int mVatCalcMode;
    public String mCurrencyShortName;
    public boolean mIsOrderReturn;
    public String mComments;
    public String mExecutionDate;
    public double mPayedAmountSum;
    public double mDocumentSumInclVat;
    public double mDocumentSumWithoutVat;
    public double mDocumentTareSum;
    /**
     * Filled from the 'Product_qtyBaseUnit' column.
     */
    public double mDocumentQty;
    public boolean mIsFullyPayed;
    public boolean mIsVisitDraft;
    public String mPayFormName;
    public String mOrderTypeName;
    public String mResponsiblePerson;
    public String mOperationName;
    public String mDenialName;
    public String mDenialColour;
    public boolean isDraft;
    public String draftId;
    public String draftName;
    public boolean mIsTaxFormPrinted;
    public boolean mEdit;
    public boolean mVanReturnAllowed;
    public boolean mHasVanReturnOrder;
    public boolean mCanBeMarked;
    public String mOl_Code;
}
