/*
 * Plain holder for the single task template row that OutletTasksListDao_Impl fills from a query's
 * first result, with dates held as doubles and text fields that may be null.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class OutletTaskTemplateModel
{
    public String mTaskTemplateId;//id
    public String mTitle;
    public String mDescription;
    public double mTaskDate;
    public double mStartDate;
    public double mEndDate;
    public int mStatus;
    public boolean mDayIndicator;
    public String mPlannedAmount;
    public String mTaskSource;
    public String mAuthor;
    public String mOrgStrLvl;
    public int mTaskType;
    public int mExecutionObligation;
}
