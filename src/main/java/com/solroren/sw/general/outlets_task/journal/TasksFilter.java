/*
 * Builds the SQL condition fragments for the task journal query from the chosen filter values and
 * carries them through a Parcel. Each setter stores the chosen code or raw value and at once turns
 * it into a fragment that is empty or starts with " AND ", so getComplexFilter only joins the
 * fragments in a fixed order. Integer.MIN_VALUE marks an unset code, and resetFilters puts the
 * codes, date and custom strings back into that state. When unparcelled, the type, date and actual
 * fragments are rebuilt from their raw values, while the status and execution fragments arrive as
 * finished strings.
 */
package com.solroren.sw.general.outlets_task.journal;

import android.os.Parcel;
import android.os.Parcelable;

public class TasksFilter implements Parcelable
{
    /**
     * Selected codes, where Integer.MIN_VALUE means nothing is selected; setTaskType(-1) instead
     * selects tasks that have no type.
     */
    private int mTaskTypeInt;
    private int mTaskStatusInt;
    private int mExecutionStatusInt;
    /**
     * Raw date exactly as passed to setTaskCreationDate; it is kept so that writeToParcel can send
     * it and the fragment can be rebuilt from it.
     */
    private String mTaskCreationDateStr;

    /**
     * Finished SQL fragments that getComplexFilter joins; it treats null and "" alike.
     */
    private String mTaskActual;
    private String mTaskType;
    private String mTaskStatus;
    private String mExecutionStatus;
    private String mTaskCreationDate;
    private boolean mTaskActualBoolean;

    /**
     * Codes 1, 6 and 7 set the task status fragment in setTaskStatus, and codes 2 to 5 set the
     * execution fragment. ALL (-1) has no case of its own, so it reaches the default branch and
     * clears both fragments.
     */
    public static final int TASK_STATUS_FILTER_ALL = -1;
    public static final int TASK_STATUS_FILTER_DRAFT = 1;
    public static final int TASK_STATUS_FILTER_NOT_EXECUTED = 2;
    public static final int TASK_STATUS_FILTER_EXECUTED = 3;
    public static final int TASK_STATUS_FILTER_NOT_CONFIRMED = 4;
    public static final int TASK_STATUS_FILTER_CONFIRMED = 5;
    public static final int TASK_STATUS_FILTER_ACTIVE = 6;
    public static final int TASK_STATUS_FILTER_INACTIVE = 7;

    /**
     * In setTaskStatus this clears only the execution fragment and leaves both stored codes as
     * they were.
     */
    public static final int TASK_STATUS_EXECUTION_FILTER_ALL = 0;

    /**
     * Custom and favorites strings are added after a single space, not " AND ", so any joining
     * word has to be part of the value. The rules filter is only stored and returned, and
     * getComplexFilter leaves it out.
     */
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mRulesFilter;

    public TasksFilter()
    {
        resetFilters();
    }

    /**
     * Checks only the three codes and the custom and favorites strings, so a filter with just a
     * creation date, the actual flag or a rules filter still counts as empty.
     */
    public boolean isEmpty()
    {
        return mTaskStatusInt == Integer.MIN_VALUE
                && mExecutionStatusInt == Integer.MIN_VALUE
                && mTaskTypeInt == Integer.MIN_VALUE
                && mCustomFilter == null
                && mFavoritesFilter == null;
    }

    public void resetFilters()
    {
        mTaskStatusInt = Integer.MIN_VALUE;
        mExecutionStatusInt = Integer.MIN_VALUE;
        mTaskCreationDateStr = null;
        mTaskTypeInt = Integer.MIN_VALUE;
        // With every code at Integer.MIN_VALUE, setTaskType yields "" and both setTaskStatus calls
        // reach the default branch, which sets the task and execution fragments to ""; the actual
        // fragment is left as it was.
        setTaskType(mTaskTypeInt);
        setTaskStatus(mTaskStatusInt);
        setTaskStatus(mExecutionStatusInt);
        setTaskCreationDate(mTaskCreationDateStr);
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilter = null;
    }

    /**
     * Clears both status codes and fragments. getComplexFilter treats the null fragments as empty,
     * so its output matches having no status selected.
     */
    public void resetStatusForEvent()
    {
        mExecutionStatusInt = Integer.MIN_VALUE;
        mExecutionStatus = null;
        mTaskStatusInt = Integer.MIN_VALUE;
        mTaskStatus = null;
    }

    public String getCustomFilter()
    {
        return mCustomFilter;
    }

    /**
     * Example: with only type 4 and DRAFT set, this returns " AND tt.TaskType_ID = 4 AND tt.Status
     * = 1". The order is actual, type, status, execution, date, custom, favorites.
     */
    public String getComplexFilter()
    {
        return (mTaskActual != null ? mTaskActual : "")
                + (mTaskType != null ? mTaskType : "")
                + (mTaskStatus != null ? mTaskStatus : "")
                + (mExecutionStatus != null ? mExecutionStatus : "")
                + (mTaskCreationDate != null ? mTaskCreationDate : "")
                + (mCustomFilter != null ? " " + mCustomFilter : "")
                + (mFavoritesFilter != null ? " " + mFavoritesFilter : "");
    }


    public String getRulesFilter()
    {
        return mRulesFilter;
    }

    public void setRulesFilter(String rulesFilter)
    {
        this.mRulesFilter = rulesFilter;
    }

    public void setTaskType(int index)
    {
        mTaskTypeInt = index;
        // MIN_VALUE adds no condition, -1 matches tasks without a type, and any other value is
        // compared directly; for example, 7 gives " AND tt.TaskType_ID = 7".
        mTaskType = index == Integer.MIN_VALUE ? ""
                : index == -1 ? " AND tt.TaskType_ID ISNULL "
                : " AND tt.TaskType_ID = " + mTaskTypeInt;
    }

    public void setTaskActual(boolean index)
    {
        mTaskActualBoolean = index;
        // When true, keeps tasks that can still be executed (Executed not 2) or still confirmed
        // (Confirmed not 1); ifnull makes a missing tc value count as 0.
        mTaskActual = index
                ? " AND (CanBeExecuted=1 AND ifnull(tc.Executed, 0)<>2 OR CanBeConfirmed=1 AND ifnull(tc.Confirmed, 0)<>1) "
                : "";
    }

    public void setTaskCreationDate(String taskCreationDate)
    {
        // The value is compared as text with CreationDate formatted by strftime '%d.%m.%Y', so it
        // must use two-digit day and month and a four-digit year, separated by dots. A null or
        // empty value removes the condition.
        mTaskCreationDateStr = taskCreationDate;
        // Quotes are doubled so the value stays inside the SQL string literal
        mTaskCreationDate = taskCreationDate != null && !taskCreationDate.isEmpty()
                ? " AND strftime('%d.%m.%Y', tt.CreationDate) = '" + mTaskCreationDateStr.replace("'", "''") + "'"
                : "";
    }

    public void setCustomFilter(String customFilter)
    {
        mCustomFilter = customFilter;
    }

    public void setFavoritesFilter(String customFilter)
    {
        mFavoritesFilter = customFilter;
    }

    /**
     * A code is stored only by the cases that set a fragment; the default and execution-ALL
     * branches leave both codes unchanged.
     */
    public void setTaskStatus(int index)
    {
        switch (index)
        {
            case TASK_STATUS_FILTER_DRAFT:
                mTaskStatus = " AND tt.Status = 1";
                mTaskStatusInt = index;
                break;
            case TASK_STATUS_FILTER_ACTIVE:
                mTaskStatus = " AND tt.Status = 2";
                mTaskStatusInt = index;
                break;
            case TASK_STATUS_FILTER_NOT_EXECUTED:
                // Every execution fragment also requires Status = 2, so it narrows the same tasks
                // that ACTIVE selects. NOT_EXECUTED also matches rows whose Executed is null.
                mExecutionStatus = " AND tt.Status = 2 AND (tc.Executed != 2 OR tc.Executed ISNULL)";
                mExecutionStatusInt = index;
                break;
            case TASK_STATUS_FILTER_EXECUTED:
                mExecutionStatus = " AND tt.Status = 2 AND tc.Executed = 2 AND tc.Confirmed = 0";
                mExecutionStatusInt = index;
                break;
            case TASK_STATUS_FILTER_NOT_CONFIRMED:
                mExecutionStatus =  " AND tt.Status = 2 AND tc.Executed = 2 AND tc.Confirmed = 2";
                mExecutionStatusInt = index;
                break;
            case TASK_STATUS_FILTER_CONFIRMED:
                mExecutionStatus =  " AND tt.Status = 2 AND tc.Executed = 2 AND tc.Confirmed = 1";
                mExecutionStatusInt = index;
                break;
            case TASK_STATUS_FILTER_INACTIVE:
                mTaskStatus =  " AND tt.Status = 9";
                mTaskStatusInt = index;
                break;
            case TASK_STATUS_EXECUTION_FILTER_ALL:
                mExecutionStatus =  "";
                break;
            default:
                mTaskStatus = "";
                mExecutionStatus = "";
        }
    }

    /**
     * Parcelable requires this; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public TasksFilter createFromParcel(Parcel source)
        {
            return new TasksFilter(source);
        }

        @Override
        public TasksFilter[] newArray(int size)
        {
            return new TasksFilter[size];
        }
    };

    /**
     * Read order must match writeToParcel: the three-int array, then the custom, favorites and
     * rules strings, then the status and execution fragments (their codes are not cleared when a
     * status is deselected), the creation date string and the "actual" flag.
     */
    public TasksFilter(Parcel in)
    {
        int intParams[] = new int[3];
        in.readIntArray(intParams);
        mTaskTypeInt = intParams[0];
        mTaskStatusInt = intParams[1];
        mExecutionStatusInt = intParams[2];
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mRulesFilter = in.readString();
        // The type fragment is not parcelled; it is regenerated from the type code read above.
        setTaskType(mTaskTypeInt);
        mTaskStatus = in.readString();
        mExecutionStatus = in.readString();
        setTaskCreationDate(in.readString());
        setTaskActual(in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here is the order TasksFilter(Parcel) reads back. Changing either side
        // alone shifts every later value into the wrong field.
        int intParams[] = new int[3];
        intParams[0] = mTaskTypeInt;
        intParams[1] = mTaskStatusInt;
        intParams[2] = mExecutionStatusInt;
        dest.writeIntArray(intParams);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mRulesFilter);
        dest.writeString(mTaskStatus);
        dest.writeString(mExecutionStatus);
        // The raw date is written instead of its fragment, so the reader rebuilds the fragment
        // through setTaskCreationDate.
        dest.writeString(mTaskCreationDateStr);
        dest.writeInt(mTaskActualBoolean ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
