/*
 * Holder for one task with a clock-based local id and an equality check over destination, name,
 * comment, dates and period.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.util.Calendar;

public class TaskModel {
    public long mId;
    public String mTaskID;
    public String mDestinationID;
    public String mDestinationName;
    public int mDestinationType;
    public String mTaskName;
    public Double mStartDate;
    public Double mEndDate;
    public Integer mPeriod;
    public String mComment;
    public boolean mCanEdit;
    public boolean mCanCompletion;
    public Boolean mCompletion;

    public TaskModel() {
        mId = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Ignores mId, mTaskID, mDestinationName and the three flags. Each date matches when both are
     * null or Double.compare finds them equal. mPeriod must be non-null on the argument and equal
     * to this one, so two null periods make the result false.
     */
    public boolean equalsTask(TaskModel model) {
        return  TextUtils.equals(model.mDestinationID, this.mDestinationID) &&
                model.mDestinationType == this.mDestinationType &&
                TextUtils.equals(model.mTaskName, this.mTaskName) &&
                TextUtils.equals(model.mComment, this.mComment) &&
                (model.mStartDate == null && this.mStartDate == null ||
                        (model.mStartDate != null && this.mStartDate != null &&
                                Double.compare(model.mStartDate, this.mStartDate) == 0)) &&
                (model.mEndDate == null && this.mEndDate == null ||
                        (model.mEndDate != null && this.mEndDate != null &&
                                Double.compare(model.mEndDate, this.mEndDate) == 0)) &&
                model.mPeriod != null && model.mPeriod.equals(this.mPeriod);
    }
}
