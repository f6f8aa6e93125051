/*
 * Parcelable holder for a single flag: whether the information area of the distribution detail
 * screen is visible. The flag defaults to true and travels through a Parcel as one byte.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailState implements Parcelable
{
    private boolean mInformationAreaVisible = true;

    public DetailState()
    {
    }

    protected DetailState(Parcel p)
    {
        // Any non-zero byte means visible, matching the 1/0 that writeToParcel writes.
        mInformationAreaVisible = (p.readByte() != 0);
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeByte((byte) (mInformationAreaVisible ? 1 : 0));
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<DetailState> CREATOR = new Parcelable.Creator<DetailState>()
    {
        public DetailState createFromParcel(Parcel source)
        {
            return new DetailState(source);
        }

        public DetailState[] newArray(int size)
        {
            return new DetailState[size];
        }
    };

    /**
     * @param visible - set visibility for information area on the distribution detail fragment
     */
    public void setInformationAreaVisible(boolean visible)
    {
        mInformationAreaVisible = visible;
    }

    public boolean getInformationAreaVisible()
    {
        return mInformationAreaVisible;
    }

    /**
     * Resets the flag to its default, true.
     */
    public void cleanState()
    {
        // use this method in case when we need delete all data
        mInformationAreaVisible = true;
    }
}
