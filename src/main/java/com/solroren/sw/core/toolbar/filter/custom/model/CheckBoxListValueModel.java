/*
 * Represents one row of a checkbox list: an integer id, its text and a checked flag. Its fields
 * map to storage columns through @Column, and the row travels between components as a Parcelable.
 * The static helper turns a list of rows into a comma-separated string of the checked ids.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

public class CheckBoxListValueModel implements Parcelable {

    /**
     * Marked as the id column; it is also the value that toStringFromChecked emits for checked
     * rows.
     */
    @Column(id = true, name = "FilterIntId")
    public int filterIntId;

    @Column(name = "FilterValue")
    public String filterValue;

    @Column(name = "Checked")
    public boolean mChecked;

    public static final Creator<CheckBoxListValueModel> CREATOR = new Creator<CheckBoxListValueModel>() {
        public CheckBoxListValueModel createFromParcel(Parcel source) {
            return new CheckBoxListValueModel(source);
        }

        public CheckBoxListValueModel[] newArray(int size) {
            return new CheckBoxListValueModel[size];
        }
    };

    public CheckBoxListValueModel(){
        mChecked = false;
    }

    public CheckBoxListValueModel(int filterIntId, String filterValue, boolean isChecked){
        this.filterIntId = filterIntId;
        this.filterValue = filterValue;
        this.mChecked = isChecked;
    }

    /**
     * Flips the flag in place, so calling it twice restores the original state.
     */
    public void toggle(){
        mChecked = !mChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterIntId);
        dest.writeString(filterValue);
        // The flag travels as a single byte, 1 or 0, and is read back by comparing with 1.
        dest.writeByte(mChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Keeps list order and skips unchecked rows. For example, ids 3 checked, 5 unchecked and 7
     * checked give "3,7"; with no checked rows the result is an empty string.
     */
    public static String toStringFromChecked(final ArrayList<CheckBoxListValueModel> values){
        ArrayList<String> res = new ArrayList<>();
        for(CheckBoxListValueModel cb: values){
            if(cb.mChecked)
                res.add(Integer.toString(cb.filterIntId));
        }
        return TextUtils.join(",", res.toArray());
    }

    /**
     * Reads int, string, then byte, in the order writeToParcel writes them.
     */
    private CheckBoxListValueModel(Parcel in){
        filterIntId = in.readInt();
        filterValue = in.readString();
        mChecked = in.readByte() == 1;
    }

}
