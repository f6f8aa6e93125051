/*
 * Row shape for a task list entry tied to an outlet. Compared with the class of the same name in
 * the db package, it adds the outlet id, owner and task source, and drops the amounts, the
 * description and Status.
 */
package com.solroren.sw.general.outlets_task.tasks_list.model;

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

    @Column(name = "Ol_Id")
    public Long mOl_Id;

    @Column(name = "ExecutionComment")
    public String mExecutionComment;

    /**
     * This is a primitive int, unlike the nullable Integer in the db package class, so the field
     * cannot hold null.
     */
    @Column(name = "ExecutionObligation")
    public int executionObligation;

    @Column(name = "SyncStatus")
    public int mSyncStatus;

    @Column(name = "TaskSource")
    public int mSource;

    @Column(name = "HasContent")
    public boolean mHasContent;

    @Column(name = "CanBeConfirmed")
    public boolean mCanBeConfirmed;

    @Column(name = "CanBeExecuted")
    public boolean mCanBeExecuted;

    @Column(name = "Owner")
    public String mOwner;
}
