/*
 * Wraps a String-to-String HashMap so it can be written to a Parcel. writeToParcel writes the
 * entry count followed by alternating keys and values, and readFromParcel reads back the same
 * layout in the same order.
 */
package com.solroren.sw.SWE.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HashMapParcelable implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator                CREATOR  = new Creator() {
                                                            @Override
                                                            public HashMapParcelable createFromParcel(Parcel in) {
                                                                return new HashMapParcelable(in);
                                                            }

                                                            @Override
                                                            public HashMapParcelable[] newArray(int size) {
                                                                return new HashMapParcelable[size];
                                                            }
                                                        };

    private HashMap<String, String>   mHashMap = new HashMap<String, String>();

    public HashMapParcelable() {
    }

    public HashMapParcelable(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reader knows how many key and value pairs follow.
        dest.writeInt(mHashMap.size());
        Set<String> keySet = mHashMap.keySet();
        for (String key : keySet) {
            dest.writeString(key);
            dest.writeString(mHashMap.get(key));
        }
    }

    public void readFromParcel(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Java evaluates the arguments left to right, so the key is read before its value;
            // entries are added to whatever the map already holds.
            mHashMap.put(in.readString(), in.readString());
        }
    }

    public String get(String aKey) {
        return mHashMap.get(aKey);
    }

    public void put(String aKey, String aValue) {
       mHashMap.put(aKey, aValue);
    }

    /**
     * The entry set is a live view, so changes made through it alter the map.
     */
    public Set<Map.Entry<String, String>> getEntrySet() {
        return mHashMap.entrySet();
    }
}
