/*
 * Row shape for one outlet's copy of a task template, carrying the outlet id and address alongside
 * its execution and confirmation state.
 */
package com.solroren.sw.general.outlets_task.tasks_list.model;

import com.solroren.sw.corelib.db.collection.Column;

public class OutletModel {
    @Column(name = "TaskTemplateId")
    public String mTaskTemplateId;

    @Column(name = "Name")
    public String mName;

    @Column(name = "OL_Id")
    public Long mOl_Id;

    @Column(name = "CreationDate")
    public String mCreationDate;

    @Column(name = "ExecutionComment")
    public String mExecutionComment;

    @Column(name = "Executed")
    public int isExecuted;

    @Column(name = "ExecutedSynced")
    public int mExecutedSynced;

    @Column(name = "ConfirmationComment")
    public String mConfirmationComment;

    @Column(name = "Confirmed")
    public int isConfirmed;

    @Column(name = "CanBeConfirmed")
    public boolean mCanBeConfirmed;

    @Column(name = "CanBeExecuted")
    public boolean mCanBeExecuted;

    @Column(name = "SyncStatus")
    public int mSyncStatus;

    /**
     * Bound to the OLAddress column, not to a column called Address.
     */
    @Column(name = "OLAddress")
    public String mAddress;

    public int mExecutionObligation = 1;
}
