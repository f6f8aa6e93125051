/*
 * Holds one row of the event recurrence table as a mutable value object and carries it between
 * Android components through a Parcel. The column-name constants are the keys the DAO uses to find
 * cursor columns. Columns that may be NULL map to boxed fields, while the start date and sync
 * status are primitives. writeToParcel and the Parcel constructor must handle the fields in the
 * same order with matching methods, and CREATOR is how the framework reaches that constructor.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic;

import android.os.Parcel;
import android.os.Parcelable;

public class Recurrence implements Parcelable {
    // tblEventRecurrences Fields
    public static final String RECURRENCE_ID = "Recurrence_ID";
    /**
     * Each constant must equal the column name exactly as the DAO query selects it, because
     * indexes are looked up by this string.
     */
    public static final String NUMBER_OF_OCCURRENCES = "NumberOfOccurences";
    public static final String START_DATE = "StartDate";
    public static final String END_DATE = "EndDate";
    public static final String RECURRENCE_TYPE = "RecurrenceType";
    public static final String MONTH = "Month";
    public static final String INTERVAL = "Interval";
    public static final String INDEX_OF_WEEK = "IndexOfWeek";
    public static final String DAYS_OF_WEEK = "DaysOfWeek";
    public static final String DAY_OF_MONTH = "DayOfMonth";
    public static final String SYNC_STATUS = "SyncStatus";

    public String id;
    public Integer numberOfOccurences;
    /**
     * Primitive on purpose: it is written with writeDouble and read without a null check, so it
     * can never be null here.
     */
    public double startDate;
    public Double endDate;
    public Integer recurrenceType;
    public Integer month;
    public Integer interval;
    public Integer indexOfWeek;
    public String daysOfWeekStr;
    public Integer dayOfMonth;
    public int syncStatus;

    public Recurrence() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeValue stores a type tag before the value, so a null boxed field survives the round
        // trip and readValue gives back null.
        dest.writeValue(this.numberOfOccurences);
        dest.writeDouble(this.startDate);
        dest.writeValue(this.endDate);
        dest.writeValue(this.recurrenceType);
        dest.writeValue(this.month);
        dest.writeValue(this.interval);
        dest.writeValue(this.indexOfWeek);
        dest.writeString(this.daysOfWeekStr);
        dest.writeValue(this.dayOfMonth);
        dest.writeInt(this.syncStatus);
    }

    /**
     * Reads must mirror writeToParcel step for step; swapping two reads would shift every later
     * field onto the wrong bytes.
     */
    protected Recurrence(Parcel in) {
        this.id = in.readString();
        this.numberOfOccurences = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startDate = in.readDouble();
        this.endDate = (Double) in.readValue(Double.class.getClassLoader());
        this.recurrenceType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.month = (Integer) in.readValue(Integer.class.getClassLoader());
        this.interval = (Integer) in.readValue(Integer.class.getClassLoader());
        this.indexOfWeek = (Integer) in.readValue(Integer.class.getClassLoader());
        this.daysOfWeekStr = in.readString();
        this.dayOfMonth = (Integer) in.readValue(Integer.class.getClassLoader());
        this.syncStatus = in.readInt();
    }

    public static final Parcelable.Creator<Recurrence> CREATOR = new Parcelable.Creator<Recurrence>() {
        @Override
        public Recurrence createFromParcel(Parcel source) {
            return new Recurrence(source);
        }

        @Override
        public Recurrence[] newArray(int size) {
            return new Recurrence[size];
        }
    };
}
