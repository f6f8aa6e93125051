/*
 * Holds one row of a task list, combining the template, its outlet, the user's roles and the
 * execution and confirmation state, each field filled from its annotated column.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import com.solroren.sw.corelib.db.collection.Column;

public class TasksListModel {

    @Column(name = "TaskTemplateId")
    public String mTaskTemplateId;

    @Column(name = "Name")
    public String mName;

    /**
     * Read as text rather than a number, so it holds whatever form the query produces.
     */
    @Column(name = "CreationDate")
    public String mCreationDate;

    @Column(name = "SyncStatus")
    public int mSyncStatus;

    @Column(name = "isExecutor")
    public boolean isExecutor;

    @Column(name = "isConfirmator")
    public boolean isConfirmator;

    @Column(name = "isOwner")
    public boolean isOwner;

    /**
     * Executed and Confirmed are int codes, not booleans, despite the is prefix on the field
     * names.
     */
    @Column(name = "Executed")
    public int isExecuted;

    @Column(name = "Confirmed")
    public int isConfirmed;

    /**
     * The outlet id, together with the template id, identifies which task at which outlet a row
     * refers to.
     */
    @Column(name = "OL_Id")
    public long mOLId;

    @Column(name = "OLName")
    public String mOLName;

    @Column(name = "OLAddress")
    public String mOLAddress;

    @Column(name = "HasContent")
    public boolean mHasContent;

    @Column(name = "HasExecutionContent")
    public boolean mHasExecutionContent;

    @Column(name = "ExecutedSynced")
    public int mExecutedSynced;

    @Column(name = "ExecutionComment")
    public String mExecutionComment;

    @Column(name = "ConfirmationComment")
    public String mConfirmationComment;

}
