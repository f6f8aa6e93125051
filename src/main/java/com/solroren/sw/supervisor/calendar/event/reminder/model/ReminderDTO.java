/*
 * A parcelable pair of a display label and a nullable Long time value. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReminderDTO implements Parcelable {

    private String mLabel;
    private Long mTime;

    public ReminderDTO(String label, Long time) {
        mLabel = label;
        mTime = time;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

   public Long getTime() {
        return mTime;
    }

    public void setTime(Long time) {
        mTime = time;
    }

    protected ReminderDTO(Parcel in) {
        mLabel = in.readString();
        // A marker byte comes before the long so that a null time survives the round trip: 0 means
        // null, and 1 means a long follows.
        if (in.readByte() == 0) {
            mTime = null;
        } else {
            mTime = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        if (mTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mTime);
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<ReminderDTO> CREATOR = new Creator<ReminderDTO>() {
        @Override
        public ReminderDTO createFromParcel(Parcel in) {
            return new ReminderDTO(in);
        }
    
        @Override
        public ReminderDTO[] newArray(int size) {
            return new ReminderDTO[size];
        }
    };
}
