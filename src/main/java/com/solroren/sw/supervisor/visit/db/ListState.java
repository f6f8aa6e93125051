/*
 * Holds the filter, search and sort settings of a visit list so that they can be kept across
 * screen recreation by passing them through an Android Parcel. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them. resetFilters clears only the filter part and
 * leaves search and ordering alone. mInitialRespPersons, mInitialOutletsScope,
 * mInitialGeographyOls, mPlannedInitScope and mVisitedInitScope are not written to the parcel, so
 * a restored copy has them null.
 */
package com.solroren.sw.supervisor.visit.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;

public class ListState implements Parcelable
{
    public String mFilterSyncPoint;
    public String mRespPerson;
    public String mNetworkTypes;
    public String mNetwork;
    public String mFormat;
    public String mStatus;
    public String mExternalFormat = null;
    public String mPlanned;
    /**
     * A new instance starts at -1, and resetFilters sets the same value back.
     */
    public int mVisitState = -1;
    public String mSearchString;
    public String mInitialRespPersons;
    public String mInitialOutletsScope;
    public String mInitialGeographyOls;
    public String mPlannedInitScope;
    public String mVisitedInitScope;
    public String mOrderSql;
    public String mOrderMerchOutletSql;
    public TreeListValueModel mClassification;
    public TreeListValueModel mAltClassification;
    public TreeListValueModel mGeographyGuide;
    public String mLatitudeSearch;

    public String mMerchWithVisits;
    public String mLastSold;

    public ListState()
    {

    }

    protected ListState(Parcel in)
    {
        // A Parcel is read by position only, so each read here must match the write at the same
        // step in writeToParcel; adding a field means adding it at the same spot in both.
        mSearchString = in.readString();
        mOrderSql = in.readString();
        mOrderMerchOutletSql = in.readString();
        mFilterSyncPoint = in.readString();
        mRespPerson = in.readString();
        mNetworkTypes = in.readString();
        mNetwork = in.readString();
        mFormat = in.readString();
        mStatus = in.readString();
        mExternalFormat = in.readString();
        mPlanned = in.readString();
        mVisitState = in.readInt();
        // A null written by writeParcelable reads back as null, so unset tree filters survive the
        // round trip.
        mClassification = in.readParcelable(TreeListValueModel.class.getClassLoader());
        mAltClassification = in.readParcelable(TreeListValueModel.class.getClassLoader());
        mGeographyGuide = in.readParcelable(TreeListValueModel.class.getClassLoader());
        mLatitudeSearch = in.readString();
        mMerchWithVisits = in.readString();
        mLastSold = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and it delegates to the
     * Parcel constructor.
     */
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

    /**
     * Clears every filter but keeps mSearchString, the two ordering SQL strings and the initial
     * scope fields.
     */
    public void resetFilters()
    {
        mFilterSyncPoint = null;
        mRespPerson = null;
        mNetworkTypes = null;
        mNetwork = null;
        mFormat = null;
        mStatus = null;
        mExternalFormat = null;
        mPlanned = null;
        mClassification = null;
        mAltClassification = null;
        mGeographyGuide = null;
        mVisitState = -1;
        mLatitudeSearch = null;

        mMerchWithVisits = null;
        mLastSold = null;
    }

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order here defines the layout that the Parcel constructor reads back.
        dest.writeString(mSearchString);
        dest.writeString(mOrderSql);
        dest.writeString(mOrderMerchOutletSql);
        dest.writeString(mFilterSyncPoint);
        dest.writeString(mRespPerson);
        dest.writeString(mNetworkTypes);
        dest.writeString(mNetwork);
        dest.writeString(mFormat);
        dest.writeString(mStatus);
        dest.writeString(mExternalFormat);
        dest.writeString(mPlanned);
        dest.writeInt(mVisitState);
        dest.writeParcelable(mClassification, flags);
        dest.writeParcelable(mAltClassification, flags);
        dest.writeParcelable(mGeographyGuide, flags);
        dest.writeString(mLatitudeSearch);
        dest.writeString(mMerchWithVisits);
        dest.writeString(mLastSold);
    }
}
