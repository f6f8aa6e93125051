/*
 * Row shape for an outlet task list query: each public field is filled from the result column
 * named in its @Column annotation. Executed, ExecutedSynced and Confirmed arrive as int flags,
 * while CanBeConfirmed, CanBeExecuted and HasContent map to booleans.
 */
package com.solroren.sw.general.outlets_task.tasks_list.db;

import com.solroren.sw.corelib.db.collection.Column;

public class OutletTasksListModel {
    @Column(name = "TaskTemplateId")
    public String mTaskTemplateId;

    @Column(name = "Name")
    public String mName;

    @Column(name = "CreationDate")
    public String mCreationDate;

    @Column(name = "ConfirmationComment")
    public String mConfirmationComment;

    @Column(name = "Executed")
    public int isExecuted;

    @Column(name = "ExecutedSynced")
    public int mExecutedSynced;

    @Column(name = "Confirmed")
    public int isConfirmed;

    @Column(name = "ExecutionComment")
    public String mExecutionComment;

    @Column(name = "SyncStatus")
    public int mSyncStatus;

    @Column(name = "CanBeConfirmed")
    public boolean mCanBeConfirmed;

    @Column(name = "CanBeExecuted")
    public boolean mCanBeExecuted;

    @Column(name = "HasContent")
    public boolean mHasContent;

    @Column(name = "Description")
    public String mDescription;

    /**
     * The boxed Integer and Float types let ExecutionObligation and the two amounts stay null when
     * the column has no value, which a primitive field could not hold.
     */
    @Column(name = "ExecutionObligation")
    public Integer mExecutionObligation;

    @Column(name = "ActualAmount")
    public Float mActualAmount;

    @Column(name = "PlannedAmount")
    public Float mPlannedAmount;

    @Column(name = "Status")
    public int mStatus;
}
