/*
 * Adds Parcelable to SparseIntArray so the map can sit in a saved-state Bundle, written as a count
 * followed by key-value pairs.
 */
package com.solroren.sw.SWE.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * An int-to-int map (list position to id) that can be kept in a saved-state Bundle.
 */
public class SparseIntegerArrayParcelable extends SparseIntArray implements Parcelable {

    public static final Creator<SparseIntegerArrayParcelable> CREATOR = new Creator<SparseIntegerArrayParcelable>() {
        @Override
        public SparseIntegerArrayParcelable createFromParcel(Parcel in) {
            SparseIntegerArrayParcelable array = new SparseIntegerArrayParcelable();
            for (int i = in.readInt(); i > 0; i--)
                array.put(in.readInt(), in.readInt());
            return array;
        }

        @Override
        public SparseIntegerArrayParcelable[] newArray(int size) {
            return new SparseIntegerArrayParcelable[size];
        }
    };

    /**
     * A name for SparseIntArray.delete.
     */
    public void remove(int key) {
        delete(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is written first so createFromParcel knows how many pairs follow. The pairs
        // come in ascending key order.
        dest.writeInt(size());
        for (int i = 0; i < size(); i++) {
            dest.writeInt(keyAt(i));
            dest.writeInt(valueAt(i));
        }
    }
}
