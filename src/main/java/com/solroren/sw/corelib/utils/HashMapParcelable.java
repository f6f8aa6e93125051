/*
 * Carries a String-to-String map through an Android Parcel. writeToParcel writes the entry count,
 * then each key followed by its value. readFromParcel reads that many pairs back in the same
 * order.
 */
package com.solroren.sw.corelib.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HashMapParcelable implements Parcelable {
    private HashMap<String, String> mHashMap = new HashMap<String, String>();

    public static final Parcelable.Creator<HashMapParcelable> CREATOR
            = new Parcelable.Creator<HashMapParcelable>() {
        public HashMapParcelable createFromParcel(Parcel in) {
            return new HashMapParcelable(in);
        }

        public HashMapParcelable[] newArray(int size) {
            return new HashMapParcelable[size];
        }
    };

    public HashMapParcelable() {
    }

    public HashMapParcelable(Parcel in) {
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mHashMap.size());
        Set<String> keys = mHashMap.keySet();
        for (String key : keys) {
            out.writeString(key);
            out.writeString(mHashMap.get(key));
        }
    }

    public String get(String key) {
        return mHashMap.get(key);
    }

    public void put(String key, String value) {
        mHashMap.put(key, value);
    }

    /**
     * Returns the map's live entry set, so changes made through it reach the stored map.
     */
    public Set<Map.Entry<String, String>> getEntrySet() {
        return mHashMap.entrySet();
    }

    public void readFromParcel(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the key is read before its value; entries
            // are added to whatever the map already holds.
            mHashMap.put(in.readString(), in.readString());
        }
    }
}
