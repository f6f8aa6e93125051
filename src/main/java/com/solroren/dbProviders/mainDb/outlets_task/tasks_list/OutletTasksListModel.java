/*
 * One row of the outlet task list, filled column by column by
 * OutletTasksListDao_Impl.getOutletTasksList. Strings and the boxed mExecutionObligation may be
 * null, the flag fields come from a nonzero test, and isExecuted, executionStatus and isConfirmed
 * keep the raw integers.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class OutletTasksListModel
{
    public String mTaskTemplateId;//id 
    public String mName;
    public String mDescription;
    public String mCreationDate;
    public String mEndDate;
    public boolean isExpired;
    public int isExecuted;
    public int executionStatus;
    public int isConfirmed;
    public String mExecutionComment;
    public String mConfirmationComment;
    public boolean mHasContent;
    public boolean mCanBeExecuted;
    public boolean mCanBeConfirmed;
    public int mSyncStatus;//Статус синхронизации
    public int mExecutedSynced;//Выполнена и синхронизирована
    public int mStatus;
    public Integer mExecutionObligation;//Обязательно для выполнения или нет, задание

    public float mActualAmount;//Актуальная сумма
    public float mPlannedAmount;//Запланированная сумма
    public boolean isNew;
    public boolean mStatusChanged;
    public boolean mIncompleteByReason;
}
