/*
 * One item row: identifiers, outlet name and address, end date, execution and confirmation state
 * as ints or flags, both comments, role flags, obligation, status and expiry, matching the columns
 * ItemListDao_Impl reads.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

public class ItemModel {
    public String mTaskTemplateId;

    public String mName;

    public long mOLId;

    public String mOLAddress;

    public double mEndDate;

    public int isExecuted;

    public int executionStatus;

    public int isConfirmed;

    public String mExecutionComment;

    public String mConfirmationComment;

    public boolean hasExecutionContent;

    public boolean isExecutor;

    public boolean isConfirmator;

    public int mExecutionObligation;

    public boolean isOwner;

    public int mStatus;

    public boolean isExpired;

    public int mStatusChanged;

    public int mLastSold;
}
