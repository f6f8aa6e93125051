/*
 * Mutable holder for one personal task row, filled field by field by the DAO mapper; fields keep
 * Java defaults until set, and nothing is validated.
 */
package com.solroren.dbProviders.mainDb.personal_task;

public class PersonalTaskItem {
    public String mTaskId;
    public String mPersonalTaskId;
    public String mTaskName;
    public boolean mIsRequired;
    public int mTaskTypeId;
    public String mTaskTypeName;
    public String mCreatorName;
    public String mDescription;
    public double mStartDate;
    public double mEndDate;

    public String mExecutorId;
    public String mExecutorName;
    public String mExecutionComment;
    public int mExecutionStatus;
    /**
     * Boxed so a NULL execution date can stay null, which the primitive date fields cannot hold.
     */
    public Double mExecutionDate;

    public String mConfirmationComment;
    public int mConfirmationStatus;
    public boolean mConfirmationRequired;

    public boolean mHasContent;
    public boolean mInstantNotificationEnabled;
    public boolean mIsRepeated;
    public boolean mIsSynced;
    public boolean mIsOverdue;
    public int mTaskSource;
}
