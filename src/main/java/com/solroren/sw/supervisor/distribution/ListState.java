/*
 * Holds the search, sort and filter state of the distribution list and carries it across
 * recreation as a Parcelable. The public constructor seeds the UPL filter from database defaults
 * and the contract matrix preference; the parcel constructor restores fields in exactly the order
 * writeToParcel writes them. Nullable Integer ids travel as the sentinel -500. clearFilters resets
 * the filters but keeps the default UPL when the contract matrix is enforced. The UPL and product
 * sort types exclude each other and are not parcelled, so a restored state has both off.
 */
package com.solroren.sw.supervisor.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;

public class ListState implements Parcelable
{
    public String mSearchString;
    public String mSearchQuery;
    public String mSortString;

    public Integer mUnitsId;
    public Integer mPayFormId;
    public Integer mSubCategoryId;

    public String mUplId;
    /**
     * Private and only read by clearFilters, which restores it as the UPL filter.
     */
    private String mDefaultUPL;
    public String mDefaultUPLLabel;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mLastSoldFilter;
    public String mRulesFilterExpression;
    public ProductFiltersTreeAdapter.ProductInfoModel mFilterProductInfo;
    public boolean isFacingFilterEnabled;
    public boolean isQuantityFilterEnabled;

    /**
     * Read from preferences once at construction and then carried through the parcel, so a
     * restored state keeps its original value even if the preference has changed.
     */
    private boolean mIsContractMatrixForced;
    private eSortType mUplSortType = eSortType.eOff;
    private eSortType mProductSortType = eSortType.eOff;

    // marks a null Integer in the parcel
    private static final int NULL_VALUE = -500;

    public ListState()
    {
        mIsContractMatrixForced = Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get();
        // The UPL filter starts equal to the default so the list is filtered from the first load.
        mUplId = mDefaultUPL = DbDistribution.getDefaultUPLIds();
        mDefaultUPLLabel = DbDistribution.getDefaultLabel();
    }

    /**
     * Parcel reads are positional: each read must match the type and order of writeToParcel, or
     * every later field shifts.
     */
    private ListState(Parcel in)
    {
        mSearchString = in.readString();
        mSearchQuery = in.readString();
        mSortString = in.readString();
        mUnitsId = in.readInt();
        mUnitsId = mUnitsId == NULL_VALUE ? null : mUnitsId;
        mPayFormId = in.readInt();
        mPayFormId = mPayFormId == NULL_VALUE ? null : mPayFormId;
        mSubCategoryId = in.readInt();
        mSubCategoryId = mSubCategoryId == NULL_VALUE ? null : mSubCategoryId;
        mUplId = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mLastSoldFilter = in.readString();
        mRulesFilterExpression = in.readString();
        // The model's class loader lets the parcel create that class when reading.
        mFilterProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        // Booleans travel as bytes, 1 for true and 0 for false.
        isFacingFilterEnabled = (in.readByte() == 1);
        isQuantityFilterEnabled = (in.readByte() == 1);
        mIsContractMatrixForced = (in.readByte() == 1);
        mDefaultUPL = in.readString();
        mDefaultUPLLabel = in.readString();
    }

    public static final Creator<ListState> CREATOR = new Creator<ListState>()
    {
        @Override
        public ListState createFromParcel(Parcel in)
        {
            return new ListState(in);
        }

        @Override
        public ListState[] newArray(int size)
        {
            return new ListState[size];
        }
    };

    public void clearFilters()
    {
        if (mFilterProductInfo != null)
        {
            // Only the selections are cleared; the info object itself is kept.
            mFilterProductInfo.categories = null;
            mFilterProductInfo.groups = null;
            mFilterProductInfo.types = null;
        }

        mUnitsId = null;
        mPayFormId = null;
        mSubCategoryId = null;
        // With enforcement on, clearing sets the UPL filter back to the default ids; with it off,
        // the UPL filter is removed.
        mUplId = mIsContractMatrixForced ? mDefaultUPL : null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSoldFilter = null;
        mRulesFilterExpression = null;
    }


    /**
     * Setting the UPL sort turns the product sort off; setProductSortType does the reverse, so at
     * most one is ever active.
     */
    public void setUplSortType(eSortType sortType)
    {
        mUplSortType = sortType;
        mProductSortType = eSortType.eOff;
    }

    public eSortType getUplSortType()
    {
        return mUplSortType;
    }

    public void setProductSortType(eSortType sortType)
    {
        mProductSortType = sortType;
        mUplSortType = eSortType.eOff;
    }

    public eSortType getProductSortType()
    {
        return mProductSortType;
    }

    public void resetSort()
    {
        mUplSortType = eSortType.eOff;
        mProductSortType = eSortType.eOff;
    }


    @Override
    public int describeContents()
    {
        // No special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mSearchString);
        dest.writeString(mSearchQuery);
        dest.writeString(mSortString);
        // For example, a null mUnitsId is written as -500, and the parcel constructor turns it
        // back into null.
        dest.writeInt(mUnitsId == null ? NULL_VALUE : mUnitsId);
        dest.writeInt(mPayFormId == null ? NULL_VALUE : mPayFormId);
        dest.writeInt(mSubCategoryId == null ? NULL_VALUE : mSubCategoryId);
        dest.writeString(mUplId);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mLastSoldFilter);
        dest.writeString(mRulesFilterExpression);
        dest.writeParcelable(mFilterProductInfo, 0);
        dest.writeByte((byte) (isFacingFilterEnabled ? 1 : 0));
        dest.writeByte((byte) (isQuantityFilterEnabled ? 1 : 0));
        dest.writeByte((byte) (mIsContractMatrixForced ? 1 : 0));
        dest.writeString(mDefaultUPL);
        dest.writeString(mDefaultUPLLabel);
    }
}
