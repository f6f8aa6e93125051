/*
 * One group row of the task dictionary as filled by TasksDictionaryGroupDao_Impl; the boxed mOlId,
 * mChildCount and mExecutionObligation keep SQL NULL as null, while the executed and not-executed
 * counts are plain ints.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class  TasksDictionaryGroupModel {
    public String mTaskTemplateId;//id
    public Long mOlId;//id
    public String mName;//Имя группы
    public int mSource;
    public Integer mChildCount;
    public Integer mExecutionObligation;
    public String mOwnerOrAddress;//Владелец
    public boolean isOwner;

    public boolean isNew;
    public int mExecutedCount;
    public int mNotExecutedCount;

    public boolean mHasContent;

    public String mTaskType;

    public String mStartDate;
    public String mEndDate;

    public int mLastSold;
}
