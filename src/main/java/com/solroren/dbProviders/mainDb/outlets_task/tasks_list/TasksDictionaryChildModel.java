/*
 * One child row of the task dictionary as filled by TasksDictionaryChildDao_Impl; strings may be
 * null, numeric fields are primitives, and the three booleans come from nonzero tests.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class TasksDictionaryChildModel {
    public String mTaskTemplateId;//id
    public long mOlId;//id
    public String mName;
    public String mOwnerOrAddress;
    public int isExecuted;
    public int executionStatus;
    public int isConfirmed;
    public String mExecutionComment;
    public String mConfirmationComment;
    public boolean mHasContent;
    public int mExecutionObligation;
    public boolean isOwner;
    public boolean isNew;
    public int mSource;
    public String mStartDate;
    public String mEndDate;
    public int mLastSold;

}
