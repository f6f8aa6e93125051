/*
 * One group row: the template and outlet it belongs to, outlet name and address, end date,
 * ownership and content flags, and execution counters.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

public class GroupModel {
    public String mTaskTemplateId;

    public long mOLId;

    public String mName;

    public String mOLAddress;

    public double mEndDate;

    public boolean isOwner;

    public boolean hasContent;

    public int mChildCount;

    public int mExecutedCount;

    public int mNotExecutedCount;

    public int mExecutionObligation;

    public int mStatusChanged;

    public int mLastSold;
}
