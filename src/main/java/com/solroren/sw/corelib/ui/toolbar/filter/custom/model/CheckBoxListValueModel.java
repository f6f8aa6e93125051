/*
 * Represents one entry of a checkbox list: an integer id, its text and a checked flag. An instance
 * is built from a cursor row, from a Parcel, or directly. The @Column annotations name the
 * matching columns and mark FilterIntId as the id. toStringFromChecked turns a list into a
 * comma-joined string of the checked ids. Equality ignores the flag, so a toggled item still
 * equals its untoggled copy.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.Objects;

public class CheckBoxListValueModel implements Parcelable {

    @Column(id = true, name = "FilterIntId")
    public int filterIntId;
    @Column(name = "FilterValue")
    public String filterValue;
    @Column(name = "Checked")
    public boolean mChecked;

    public CheckBoxListValueModel() {
        mChecked = false;
    }

    /**
     * Expects the FilterIntId, FilterValue and Checked columns; Checked is read as a number, and
     * any non-zero value means checked.
     */
    public CheckBoxListValueModel(Cursor cursor) {
        filterIntId = cursor.getInt(cursor.getColumnIndex("FilterIntId"));
        filterValue = cursor.getString(cursor.getColumnIndex("FilterValue"));
        mChecked = cursor.getLong(cursor.getColumnIndex("Checked")) != 0;
    }

    public CheckBoxListValueModel(int filterIntId, String filterValue, boolean checked) {
        this.filterIntId = filterIntId;
        this.filterValue = filterValue;
        mChecked = checked;
    }

    public void toggle(){
        mChecked = !mChecked;
    }

    /**
     * Only checked items add their ids, in list order; e.g. items 3 and 7 checked with 5 unchecked
     * give "3,7". A null list, or one with nothing checked, gives an empty string.
     */
    public static String toStringFromChecked(ArrayList<CheckBoxListValueModel> items){
        ArrayList<String> strings = new ArrayList<>();
        if (items != null) {
            for (CheckBoxListValueModel values : items) {
                if (values.mChecked) {
                    strings.add(Integer.toString(values.filterIntId));
                }
            }
        }
        return TextUtils.join(",",strings.toArray());
    }

    /**
     * Only id and text are compared, with mChecked left out, so contains or indexOf finds an item
     * whatever its state. hashCode uses the same two fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CheckBoxListValueModel that = (CheckBoxListValueModel) o;
        return filterIntId == that.filterIntId &&
                Objects.equals(filterValue, that.filterValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterIntId, filterValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.filterIntId);
        dest.writeString(this.filterValue);
        // The flag is written as one byte, 1 or 0, and the Parcel constructor reads the three
        // fields back in this same order.
        dest.writeByte(this.mChecked ? (byte) 1 : (byte) 0);
    }

    protected CheckBoxListValueModel(Parcel in) {
        this.filterIntId = in.readInt();
        this.filterValue = in.readString();
        this.mChecked = in.readByte() != 0;
    }

    public static final Creator<CheckBoxListValueModel> CREATOR = new Creator<CheckBoxListValueModel>() {
        @Override
        public CheckBoxListValueModel createFromParcel(Parcel source) {
            return new CheckBoxListValueModel(source);
        }

        @Override
        public CheckBoxListValueModel[] newArray(int size) {
            return new CheckBoxListValueModel[size];
        }
    };
}
