/*
 * Holds every filter, selection, sort and expansion setting that shapes the outlet list or tree,
 * and saves and restores it through a Parcel. The public constructor creates an empty expanded-id
 * set and sets the selection flags. It then has DbTerritory initialise the outlet scope, using the
 * supervisor variant or the regular one depending on the mobile module mode preference.
 * filterStateReset clears only the filters. The Parcel constructor and writeToParcel must handle
 * the fields in exactly the same order.
 */
package com.solroren.sw.general.territory;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;

import java.util.HashSet;

/***
 * A class to cover all possible switches that can affect the list/tree of outlets, like mode change,
 * region selection. This class facilitates control over the list updates.
 */
public class ListState implements Parcelable {
    public HashSet<Long> mExpandedIdsSet;
    public boolean mIsSelectingEnabled;
    public boolean mSortByDistance;
    public int mNetworkId;
    public int mSegmentId;
    public int mTypeId;
    public int mSubTypeId;
    public String mTerritoryId;
    public String mSubordinateIds;
    public String mSubordinateRouteId;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mStatus;
    public String mExternalFormats;
    public boolean mIsActionMode;
    public boolean mUseMapFilter;
    public String mLastSoldFilter;
    public String mLastSubordinateId;
    public String mNetworkType;
    public String mFormats;
    public String mGeography;
    public String mMerchWithVisitsId;
    public boolean isLimitedOutlets;
    /**
     * Starts non-null, unlike the other strings. setSearchString may still store null, and a null
     * written to a Parcel reads back as null.
     */
    private String mSearchText = "";
    public MultiSelectValue promo;
    public CustomFieldFilterModel mCustomFiledModel;
    public String mSortString;

    public ListState(boolean isSelectingEnabled) {
        mExpandedIdsSet = new HashSet<>();
        mIsSelectingEnabled = isSelectingEnabled;
        mIsActionMode = false;
        // DbTerritory is called with this from inside the constructor, so it sees the expanded set
        // and the flags assigned above, while every other field still holds its default value.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor)
            DbTerritory.initOutletIdsScope(this);
        else
            DbTerritory.initOutletIdsScopeSW(this);
    }

    /**
     * Resets this state to it's default (Outlet list has initial appearance)
     */
    public void filterStateReset() {
        // Clears the type, segment, network, territory, custom, favourites, subordinate, status,
        // format, geography, promo, merch, last-sold and map filters. It leaves the expanded ids,
        // search text, sort string, sort-by-distance, action mode, selection flag,
        // isLimitedOutlets and mLastSubordinateId as they are.
        mTypeId = 0;
        mSubTypeId = 0;
        mSegmentId = 0;
        mNetworkId = 0;
        mTerritoryId = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mSubordinateIds = null;
        mSubordinateRouteId = null;
        mStatus = null;
        mExternalFormats = null;
        mFormats = null;
        mNetworkType = null;
        mUseMapFilter = false;
        mCustomFiledModel = null;
        mGeography = null;
        promo = null;
        mMerchWithVisitsId = null;
        mLastSoldFilter = null;
    }

    public void setSearchString(String searchString) {
        mSearchText = searchString;
    }

    public String getSearchString() {
        return mSearchText;
    }

    /**
     * Restores every field in the order writeToParcel wrote them, and booleans come back from
     * bytes as non-zero. Unlike the public constructor it does not call DbTerritory, so the scope
     * fields come only from the parcel. Adding a field means reading it here at the same position
     * it is written.
     */
    protected ListState(Parcel in) {
        mExpandedIdsSet = (HashSet<Long>)in.readSerializable();
        mIsActionMode = in.readByte() != 0;
        mTypeId = in.readInt();
        mSubTypeId = in.readInt();
        mSegmentId = in.readInt();
        mNetworkId = in.readInt();
        mSubordinateIds = in.readString();
        mSubordinateRouteId = in.readString();
        mLastSubordinateId = in.readString();
        mTerritoryId = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mUseMapFilter = in.readByte() != 0;
        mLastSoldFilter = in.readString();
        mSearchText = in.readString();
        mSortString = in.readString();
        mNetworkType = in.readString();
        mFormats = in.readString();
        mStatus = in.readString();
        mExternalFormats = in.readString();
        mGeography = in.readString();
        // readParcelable returns null when null was written, so a missing custom-field model or
        // promo value survives the round trip as null.
        mCustomFiledModel = in.readParcelable(CustomFieldFilterModel.class.getClassLoader());
        promo = in.readParcelable(MultiSelectValue.class.getClassLoader());
        mMerchWithVisitsId = in.readString();
        mSortByDistance = in.readByte() != 0;
        isLimitedOutlets = in.readByte() != 0;
        mIsSelectingEnabled = in.readByte() != 0;
    }

    public static final Creator<ListState> CREATOR = new Creator<ListState>() {
        @Override
        public ListState createFromParcel(Parcel in) {
            return new ListState(in);
        }

        @Override
        public ListState[] newArray(int size) {
            return new ListState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field for field. A swapped pair of
        // same-typed writes would restore values into the wrong fields without any error.
        dest.writeSerializable(mExpandedIdsSet);
        // Booleans are stored as a byte: 1 for true and 0 for false.
        dest.writeByte((byte) (mIsActionMode ? 1 : 0));
        dest.writeInt(mTypeId);
        dest.writeInt(mSubTypeId);
        dest.writeInt(mSegmentId);
        dest.writeInt(mNetworkId);
        dest.writeString(mSubordinateIds);
        dest.writeString(mSubordinateRouteId);
        dest.writeString(mLastSubordinateId);
        dest.writeString(mTerritoryId);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeByte((byte) (mUseMapFilter ? 1 : 0));
        dest.writeString(mLastSoldFilter);
        dest.writeString(mSearchText);
        dest.writeString(mSortString);
        dest.writeString(mNetworkType);
        dest.writeString(mFormats);
        dest.writeString(mStatus);
        dest.writeString(mExternalFormats);
        dest.writeString(mGeography);
        // writeParcelable accepts null here, which matches the null-tolerant reads in the Parcel
        // constructor.
        dest.writeParcelable(mCustomFiledModel, flags);
        dest.writeParcelable(promo, flags);
        dest.writeString(mMerchWithVisitsId);
        dest.writeByte((byte) (mSortByDistance ? 1 : 0));
        dest.writeByte((byte) (isLimitedOutlets ? 1 : 0));
        dest.writeByte((byte) (mIsSelectingEnabled ? 1 : 0));
    }
}
