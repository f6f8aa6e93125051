/*
 * A checkbox list entry with a fixed id, name and untyped data object and a mutable checked flag,
 * which can be passed through a Parcel. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order.
 */
package com.solroren.sw.SWE.other_model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckBoxListModel implements Parcelable {

    private final int mId;
    private final String mName;
    private boolean mChecked;
    private final Object mData;

    public CheckBoxListModel(int id, String name, Object data, boolean checked) {
        mId = id;
        mName = name;
        mChecked = checked;
        mData = data;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean check) {
        this.mChecked = check;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Object getData() {
    	return mData;
    }
    
    public void toggle() {
        mChecked = !mChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeValue(mData);
        // A boolean is stored as a byte, 1 for checked and 0 for unchecked.
        dest.writeByte(mChecked ? (byte) 1 : (byte) 0);
    }

    private CheckBoxListModel(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        // This class's loader is used so the class of a Parcelable or Serializable data value can
        // be resolved.
        mData = in.readValue(CheckBoxListModel.class.getClassLoader());
        mChecked = in.readByte() == 1;
    }

    public static final Parcelable.Creator<CheckBoxListModel> CREATOR = new Parcelable.Creator<CheckBoxListModel>() {
        public CheckBoxListModel createFromParcel(Parcel in) {
            return new CheckBoxListModel(in);
        }

        public CheckBoxListModel[] newArray(int size) {
            return new CheckBoxListModel[size];
        }
    };

}
