/*
 * Parcelable snapshot of the local POS list's state: the category, group and type filter model,
 * the brand id, and the search, sort, custom, favorites and rules-filter strings. writeToParcel
 * and the parcel constructor use one shared field order; changing one without the other would
 * shift every value read back.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.visit.navigation.local_pos.LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel;

public class ListStateHolder implements Parcelable {
    public LocalPosFiltersMLValueModel mFilterLocalPosInfo;
    /**
     * Starts at -1, but reset sets it to null; writeValue and readValue carry both values.
     */
    public Integer mBrandId = -1;
    public String mSearchString;
    public String mSortString;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mRulesFilter;

    /**
     * Clears the filters but keeps the search and sort strings. The filter model object is kept
     * and its three ids are set to -1 instead of being dropped.
     */
    public void reset() {
        if (mFilterLocalPosInfo != null) {
            mFilterLocalPosInfo.categoryId = -1L;
            mFilterLocalPosInfo.groupId = -1L;
            mFilterLocalPosInfo.typeId = -1L;
        }
        mBrandId = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilter = null;
    }

    public ListStateHolder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null filter model is written as null and read back as null.
        dest.writeParcelable(this.mFilterLocalPosInfo, 0);
        dest.writeValue(this.mBrandId);
        dest.writeString(this.mSearchString);
        dest.writeString(this.mSortString);
        dest.writeString(this.mCustomFilter);
        dest.writeString(this.mFavoritesFilter);
        dest.writeString(this.mRulesFilter);
    }

    protected ListStateHolder(Parcel in) {
        this.mFilterLocalPosInfo = in.readParcelable(LocalPosFiltersMLValueModel.class.getClassLoader());
        this.mBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mSearchString = in.readString();
        this.mSortString = in.readString();
        this.mCustomFilter = in.readString();
        this.mFavoritesFilter = in.readString();
        this.mRulesFilter = in.readString();
    }

    public static final Creator<ListStateHolder> CREATOR = new Creator<ListStateHolder>() {
        @Override
        public ListStateHolder createFromParcel(Parcel source) {
            return new ListStateHolder(source);
        }

        @Override
        public ListStateHolder[] newArray(int size) {
            return new ListStateHolder[size];
        }
    };
}
