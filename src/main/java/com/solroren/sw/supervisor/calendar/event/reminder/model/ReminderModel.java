/*
 * Builds the fixed list of reminder options, each one a localized label from string resources
 * paired with a time value, and turns a stored time back into a list index. The class is
 * Parcelable so it can travel in a fragment's argument Bundle. Only the list is written to the
 * parcel; the Context is used only to resolve labels during construction.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class ReminderModel implements Parcelable {

    private ArrayList<ReminderDTO> mReminderModelList;
    /**
     * Used only by initValues; the Parcel constructor leaves it unset.
     */
    private Context mContext;

    public ReminderModel(Context context) {
        mContext = context;
        mReminderModelList = new ArrayList<>();
        initValues();
    }

    /**
     * The order here defines the positions used by the dialog and by getPositionByMinutes. Index 0
     * holds the entry stored with 1, index 1 holds the one with 0, and the values rise from there.
     * A saved index refers to this order, so inserting or reordering entries changes which option
     * an existing index selects.
     */
    private void initValues() {
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_no), 1L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_0_minutes), 0L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_5_minutes), 5L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_10_minutes), 10L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_15_minutes), 15L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_30_minutes), 30L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_1_hour), 60L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_2_hours), 120L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_3_hours), 180L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_4_hours), 240L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_5_hours), 300L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_6_hours), 360L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_7_hours), 420L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_8_hours), 480L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_9_hours), 540L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_10_hours), 600L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_11_hours), 660L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_12_hours), 720L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_18_hours), 1080L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_1_day), 1440L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_2_days), 2880L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_3_days), 4320L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_4_days), 5760L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_1_week), 10080L));
        mReminderModelList.add(new ReminderDTO(mContext.getString(R.string.reminder_value_2_weeks), 20160L));
    }

    /**
     * Returns the index of the first entry whose time equals searchedValue, comparing with equals
     * so boxed Longs match by value. If nothing matches, including a null searchedValue, the
     * result is 0, the same index as a stored value of 1. For example, 60 returns 6 and 61 returns
     * 0.
     */
    public int getPositionByMinutes(Long searchedValue) {
        int position = 0;
        int size = mReminderModelList.size();

        for (int i = 0; i < size; i++) {
            if (mReminderModelList.get(i).getTime().equals(searchedValue)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public ArrayList<ReminderDTO> getReminderModelList() {
        return mReminderModelList;
    }

    protected ReminderModel(Parcel in) {
        // The leading byte records whether a list was written: 0x01 means a list follows, and any
        // other value restores a null list.
        if (in.readByte() == 0x01) {
            mReminderModelList = new ArrayList<>();
            in.readList(mReminderModelList, ReminderDTO.class.getClassLoader());
        } else {
            mReminderModelList = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mReminderModelList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each ReminderDTO as a Parcelable, and readList needs ReminderDTO's
            // class loader to rebuild them.
            dest.writeList(mReminderModelList);
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<ReminderModel> CREATOR = new Creator<ReminderModel>() {
        @Override
        public ReminderModel createFromParcel(Parcel in) {
            return new ReminderModel(in);
        }
    
        @Override
        public ReminderModel[] newArray(int size) {
            return new ReminderModel[size];
        }
    };
}
