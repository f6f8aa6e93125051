/*
 * Holds the filter and selection state of a merchandising list so it can be passed through an
 * Android Parcel. A new instance starts from a target type, with empty product and point-of-sale
 * sub-models and a sort id of 1000. reset clears the filters and sets the General target, while
 * resetPosValues clears only the click positions. writeToParcel and the Parcel constructor must
 * handle fields in the same order, and the nested ProductModel and PosModel are parcelled through
 * their own creators.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.List;

public class ListStateHolder implements Parcelable
{
    /**
     * Means no item is selected; the position fields below start at the same -1 value.
     */
    public static final int NOT_ACTIVE_POS = -1;

    public String mFPId;
    public String mFPTypeId;

    public int mFPStandard;

    //upl final
    public String mUPLIds;

    //positions & foreach fp runner view models states
    public List<EUObjectEvaluationsListEntry> mEUFilterEntries;

    /**
     * Click positions are list indexes or -1 for none; resetPosValues sets all three back to -1.
     */
    public int mClickActiveItemPos = -1;
    public int mLongClickActiveItemPos = -1;

    public int mClickActiveEvaluationItemPos = -1;

    public TargetType mTargetType = TargetType.Unknown;

    public ProductModel mProductInfo;
    public PosModel mPOSInfo;

    public boolean mIsTypeDeterminedByPlace;

    public String mSearchText;
    public SortHelper.SortModel mSortModel;

    public String mRulesFilterExpression;

    /**
     * Asks MerchStandartInfo only for Pos or Products targets, using mFPStandard; a General or
     * Unknown target yields Unknown.
     */
    public ObjectType getObjectType()
    {
        return (mTargetType.equals(TargetType.Pos) || mTargetType.equals(TargetType.Products)) ?
                MerchStandartInfo.getMerchObjectType(mTargetType, mFPStandard) : ObjectType.Unknown;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving a read or write on one
     * side shifts every later field.
     */
    protected ListStateHolder(Parcel in)
    {
        mClickActiveItemPos = in.readInt();
        mClickActiveEvaluationItemPos = in.readInt();
        mLongClickActiveItemPos = in.readInt();
        mFPTypeId = in.readString();
        mFPId = in.readString();
        mFPStandard = in.readInt();
        mUPLIds = in.readString();
        int tmpTargetType = in.readInt();
        // The target type travels as its enum ordinal, not its id, and -1 stands for null; e.g.
        // Products has ordinal 2 and reads back as values()[2].
        mTargetType = tmpTargetType == -1 ? null : TargetType.values()[tmpTargetType];
        mProductInfo = in.readParcelable(ProductModel.class.getClassLoader());
        mPOSInfo = in.readParcelable(PosModel.class.getClassLoader());
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        mEUFilterEntries = in.createTypedArrayList(EUObjectEvaluationsListEntry.CREATOR);
        mIsTypeDeterminedByPlace = in.readByte() != 0;
        mSearchText = in.readString();
        // Only the sort id is parcelled, so the other two SortModel arguments come back as 0 and
        // null.
        mSortModel = new SortHelper.SortModel(in.readInt(), 0, null);
        mRulesFilterExpression = in.readString();
    }

    /**
     * Clears the product and point-of-sale filters in place, the list ids, the evaluation entries
     * and the rules expression. Click positions, search text, sort model and the standard keep
     * their values, and both sub-models must be non-null.
     */
    public void reset()
    {
        mProductInfo.reset();
        mPOSInfo.reset();
        mUPLIds = null;

        mTargetType = TargetType.General;

        mEUFilterEntries = null;

        mRulesFilterExpression = null;
    }

    public void resetPosValues()
    {
        mClickActiveItemPos = -1;
        mClickActiveEvaluationItemPos = -1;
        mLongClickActiveItemPos = -1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mClickActiveItemPos);
        dest.writeInt(mClickActiveEvaluationItemPos);
        dest.writeInt(mLongClickActiveItemPos);
        dest.writeString(mFPTypeId);
        dest.writeString(mFPId);
        dest.writeInt(mFPStandard);
        dest.writeString(mUPLIds);
        // Null is the only value written as -1, matching the check on the read side.
        dest.writeInt(mTargetType == null ? -1 : mTargetType.ordinal());
        dest.writeParcelable(mProductInfo, 0);
        dest.writeParcelable(mPOSInfo, 0);
        dest.writeTypedList(mEUFilterEntries);
        // The boolean is stored as one byte, 1 or 0, which the read side tests against zero.
        dest.writeByte(mIsTypeDeterminedByPlace ? (byte) 1 : 0);
        dest.writeString(mSearchText);
        // mSortModel must be non-null here; both constructors set it.
        dest.writeInt(mSortModel.mId);
        dest.writeString(mRulesFilterExpression);
    }

    public static final Creator<ListStateHolder> CREATOR = new Creator<ListStateHolder>()
    {
        @Override
        public ListStateHolder createFromParcel(Parcel in)
        {
            return new ListStateHolder(in);
        }

        @Override
        public ListStateHolder[] newArray(int size)
        {
            return new ListStateHolder[size];
        }
    };

    /**
     * Builds a fresh state with sort id 1000 and no search text; the click positions stay -1 from
     * their field initializers.
     */
    public ListStateHolder(TargetType targetType)
    {
        mProductInfo = new ProductModel();
        mPOSInfo = new PosModel();

        mTargetType = targetType;
        mSortModel = new SortHelper.SortModel(1000, 0, "");
        mSearchText = null;
    }

    /**
     * Product filter made of three string lists. The no-arg constructor and reset leave them null,
     * and writeStringList with createStringArrayList carries null through the parcel.
     */
    public static class ProductModel implements Parcelable
    {
        public List<String> mCategories;
        public List<String> mGroups;
        public List<String> mTypes;

        public ProductModel(List<String> categories, List<String> groups, List<String> types)
        {
            mCategories = categories;
            mGroups = groups;
            mTypes = types;
        }

        public ProductModel()
        {
            mCategories = null;
            mGroups = null;
            mTypes = null;
        }

        public void reset()
        {
            mCategories = null;
            mGroups = null;
            mTypes = null;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeStringList(mCategories);
            dest.writeStringList(mGroups);
            dest.writeStringList(mTypes);
        }

        protected ProductModel(Parcel in)
        {
            mCategories = in.createStringArrayList();
            mGroups = in.createStringArrayList();
            mTypes = in.createStringArrayList();
        }

        public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>()
        {
            @Override
            public ProductModel createFromParcel(Parcel in)
            {
                return new ProductModel(in);
            }

            @Override
            public ProductModel[] newArray(int size)
            {
                return new ProductModel[size];
            }
        };
    }

    /**
     * Holds point-of-sale filter ids as boxed Longs written with writeValue. The public
     * constructors turn a null id into -1, so a fresh model holds -1 rather than null, and
     * mEntryNull is parcelled along with the ids.
     */
    public static class PosModel implements Parcelable
    {
        public Long mCategoryId;
        public Long mGroupId;
        public Long mTypeId;

        //id values may be == NULL
        private final static long POS_ENTRY_NULL = -1;

        /**
         * A null argument becomes -1; e.g. PosModel(5L, null, null) holds 5, -1 and -1.
         */
        public PosModel(Long categoryId, Long groupId, Long typeId)
        {
            mEntryNull = POS_ENTRY_NULL;
            mCategoryId = categoryId != null ? categoryId : POS_ENTRY_NULL;
            mGroupId = groupId == null ? mEntryNull : groupId;
            mTypeId = typeId == null ? mEntryNull : typeId;
        }

        public PosModel()
        {
            mEntryNull = POS_ENTRY_NULL;
            mCategoryId = mEntryNull;
            mGroupId = mEntryNull;
            mTypeId = mEntryNull;
        }

        public void reset()
        {
            mCategoryId = mEntryNull;
            mGroupId = mEntryNull;
            mTypeId = mEntryNull;
        }

        private long mEntryNull;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeValue(mCategoryId);
            dest.writeValue(mGroupId);
            dest.writeValue(mTypeId);
            dest.writeLong(mEntryNull);
        }

        protected PosModel(Parcel in)
        {
            // readValue returns the Long that was written, or null if null was written, in the
            // same order as writeToParcel.
            mCategoryId = (Long) in.readValue(Long.class.getClassLoader());
            mGroupId = (Long) in.readValue(Long.class.getClassLoader());
            mTypeId = (Long) in.readValue(Long.class.getClassLoader());
            mEntryNull = in.readLong();
        }

        public static final Creator<PosModel> CREATOR = new Creator<PosModel>()
        {
            @Override
            public PosModel createFromParcel(Parcel in)
            {
                return new PosModel(in);
            }

            @Override
            public PosModel[] newArray(int size)
            {
                return new PosModel[size];
            }
        };
    }
}
