/*
 * Parcelable state of the distribution list for one outlet: its filters, search text, sort types
 * and quantity and facing flags. The constructor loads the outlet's default UPL ids and their
 * label and reads whether contract-matrix filtering is enforced. resetFilter clears the filters,
 * but when filtering is enforced it puts the UPL filter back to the default. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.general.pos.db.DbUPLFiltering;

public class DistributionListState implements Parcelable
{
    //filters
    public ProductFiltersTreeAdapter.ProductInfoModel mFilterProductInfo;
    public AltClassificationFiltersTreeAdapter.AltClassificationInfoModel mFilterAltClassificationInfo;
    /**
     * 0 is the value resetFilter returns this to.
     */
    public int mSubCategoryId = 0;
    public MultiSelectValue mBrandId;
    public int mUnitId = 0;
    public String mUPLFilter;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mRulesFilterExpression;
    public String mLastSoldFilter;
    public String mSearchText = null;
    public eSortType mUplSortType = eSortType.eOff;
    public eSortType mSortType = eSortType.eOff;
    private boolean mIsQuantityFilterEnabled = false;
    private boolean mIsFacingFilterEnabled = false;
    public long mOutletId;
    public String mDefaultUPL;
    public String mUplDefaultLabel;
    /**
     * Read once, from preferences in the constructor; the parcel carries it afterwards. It decides
     * what resetFilter gives mUPLFilter.
     */
    private boolean mIsContractMatrixForced;

    /**
     * Leaves the search text, both sort types, the quantity and facing flags, the outlet and the
     * UPL defaults unchanged.
     */
    public void resetFilter()
    {
        mFilterProductInfo = null;
        mFilterAltClassificationInfo = null;
        mSubCategoryId = 0;
        mBrandId = null;
        mUnitId = 0;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
        mLastSoldFilter = null;
        // When enforced, the UPL filter returns to mDefaultUPL. Otherwise it becomes an empty
        // string, not null.
        mUPLFilter = mIsContractMatrixForced ? mDefaultUPL : "";
    }

    public void setIsQuantityFilterEnabled(boolean mIsQuantityFilterEnabled)
    {
        this.mIsQuantityFilterEnabled = mIsQuantityFilterEnabled;
    }

    public void setIsFacingFilterEnabled(boolean mIsFacingFilterEnabled)
    {
        this.mIsFacingFilterEnabled = mIsFacingFilterEnabled;
    }

    public boolean isQuantityFilterEnabled()
    {
        return mIsQuantityFilterEnabled;
    }

    public boolean isFacingFilterEnabled()
    {
        return mIsFacingFilterEnabled;
    }

    public DistributionListState(long outletId)
    {
        mOutletId = outletId;
        // Database lookups run every time a new state is built, but not when one is unparcelled.
        mDefaultUPL = DbUPLFiltering.getDefaultUPLIds(outletId);
        mUPLFilter = mDefaultUPL;
        // The label is taken from mUPLFilter, which equals the default at this point.
        mUplDefaultLabel = DbUPLFiltering.getDefaultLabel(mUPLFilter);
        mIsContractMatrixForced = Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get();
    }

    protected DistributionListState(Parcel in)
    {
        // Reads must follow writeToParcel's order exactly. A field added to one method must go in
        // the same position in the other.
        mFilterProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        mFilterAltClassificationInfo = in.readParcelable(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel.class.getClassLoader());
        mSubCategoryId = in.readInt();
        mBrandId = in.readParcelable(MultiSelectValue.class.getClassLoader());
        mUnitId = in.readInt();
        mUPLFilter = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mRulesFilterExpression = in.readString();
        mLastSoldFilter = in.readString();
        mSearchText = in.readString();
        mIsQuantityFilterEnabled = in.readByte() != 0;
        mIsFacingFilterEnabled = in.readByte() != 0;
        mOutletId = in.readLong();
        // Sort types travel as ordinals, so reordering eSortType's constants changes what a parcel
        // decodes to.
        mUplSortType = eSortType.getFromInt(in.readInt());
        mSortType = eSortType.getFromInt(in.readInt());
        mDefaultUPL = in.readString();
        mIsContractMatrixForced = in.readByte() != 0;
        mUplDefaultLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order here defines the read order in the Parcel constructor.
        dest.writeParcelable(mFilterProductInfo, flags);
        dest.writeParcelable(mFilterAltClassificationInfo, flags);
        dest.writeInt(mSubCategoryId);
        dest.writeParcelable(mBrandId, flags);
        dest.writeInt(mUnitId);
        dest.writeString(mUPLFilter);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mRulesFilterExpression);
        dest.writeString(mLastSoldFilter);
        dest.writeString(mSearchText);
        dest.writeByte((byte) (mIsQuantityFilterEnabled ? 1 : 0));
        dest.writeByte((byte) (mIsFacingFilterEnabled ? 1 : 0));
        dest.writeLong(mOutletId);
        // Stored as the enum's ordinal and decoded with eSortType.getFromInt.
        dest.writeInt(mUplSortType.ordinal());
        dest.writeInt(mSortType.ordinal());
        dest.writeString(mDefaultUPL);
        dest.writeByte((byte) (mIsContractMatrixForced ? 1 : 0));
        dest.writeString(mUplDefaultLabel);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<DistributionListState> CREATOR = new Creator<DistributionListState>()
    {
        @Override
        public DistributionListState createFromParcel(Parcel in)
        {
            return new DistributionListState(in);
        }

        @Override
        public DistributionListState[] newArray(int size)
        {
            return new DistributionListState[size];
        }
    };

}
