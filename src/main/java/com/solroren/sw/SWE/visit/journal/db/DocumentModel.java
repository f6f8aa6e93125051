/*
 * Holds one journal document row as public fields bound to result column names through @Column. It
 * covers the order number, return and draft flags, VAT-inclusive totals, payment state, currency,
 * sync status and print flags. It also holds the same detail names that DbJournalDetails aliases:
 * OrderTypeName, PayFormName, ResponsiblePerson, OperationName and DenialName.
 */
package com.solroren.sw.SWE.visit.journal.db;

import com.solroren.sw.corelib.db.collection.Column;

/**
 * just grouping all variables together
 */
public class DocumentModel {
    /**
     * The _ID column maps to the order number here, so any query feeding this model must alias its
     * order number as _ID.
     */
    @Column(name = "_ID")
    public long mOrderNo;
    @Column(name = "IsOrderReturn")
    public boolean mIsOrderReturn;
    @Column(name = "OrderTypeName")
    public String mOrderTypeName;
    @Column(name = "ActionDate")
    public String mActionDate;
    @Column(name = "VatCalcMode")
    public int mVatCalcMode;
    @Column(name = "DocumentSumInclVat")
    public double mDocumentSumInclVat;
    @Column(name = "IsPayed")
    public boolean mIsPayed;
    @Column(name = "IsFullyPayed")
    public boolean mIsFullyPayed;
    @Column(name = "PayedAmountSum")
    public double mPayedAmountSum;
    @Column(name = "CurrencyShortName")
    public String mCurrencyShortName;
    @Column(name = "IsVisitDraft")
    public boolean mIsVisitDraft;
    @Column(name = "SyncStatus")
    public int mSyncStatus;
    @Column(name = "isPrintable")
    public boolean mIsPrintable;
    @Column(name = "ExecutionDate")
    public String mExecutionDate;
    @Column(name = "PayFormName")
    public String mPayFormName;
    @Column(name = "ResponsiblePerson")
    public String mResponsiblePerson;
    @Column(name = "OperationName")
    public String mOperationName;
    @Column(name = "DenialName")
    public String mDenialName;
    @Column(name = "IsTaxFormPrinted")
    public boolean mIsTaxFormPrinted;
    @Column(name = "HasOrder")
    public boolean mHasOrder;
    @Column(name = "DraftId")
    public String draftId;
    @Column(name = "DraftName")
    public String draftName;
    @Column(name = "IsDraft")
    public boolean isDraft;
}
