/*
 * Represents one row of the debt detail list as filled by DebtMLItemDao_Impl, plus mIsExpanded, a
 * display flag that the DAO never sets. canExpand and canCollapse derive from that flag and
 * mHasSubItems. Clone copies every field, including the flag. As a Parcelable it writes and reads
 * a subset of the fields in one fixed order.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.os.Parcel;
import android.os.Parcelable;

public class DebtMLItemModel implements Parcelable {

    public String mTypeId;
    public String mTypeParentId;
    public String mDate;
    public String mPlanPayDate;
    public String mComment;
    public int mQty;
    public String mInvoiceNo;
    public String mInvoiceSum;
    public String mInvoiceId;
    public Double mTodayPaymentSum;
    public String mDebt;
    public int mDebtOverdueDelay;
    public boolean mHasSubItems;
    public int mLevel;
    public String mDbPositionId;

    /**
     * Starts false for every new row, including rows rebuilt from a parcel, since the parcel does
     * not carry it.
     */
    public boolean mIsExpanded = false;

    public DebtMLItemModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Fields outside those eight, such as mLevel,
     * mHasSubItems and mDate, come back as 0, false or null.
     */
    public DebtMLItemModel(Parcel parcel) {
        mDebt = parcel.readString();
        mQty = parcel.readInt();
        mTodayPaymentSum = (Double) parcel.readValue(Double.class.getClassLoader());
        mInvoiceNo = parcel.readString();
        mInvoiceSum = parcel.readString();
        mInvoiceId = parcel.readString();
        mDebtOverdueDelay = parcel.readInt();
        mTypeId = parcel.readString();
    }

    /**
     * Copies field by field into a new object; the shared String and Double values are immutable,
     * so changing a field on the copy leaves the source untouched.
     */
    public DebtMLItemModel Clone() {
        DebtMLItemModel cloneEntity = new DebtMLItemModel();
        cloneEntity.mComment = mComment;
        cloneEntity.mDate = mDate;
        cloneEntity.mDebt = mDebt;
        cloneEntity.mQty = mQty;
        cloneEntity.mInvoiceId = mInvoiceId;
        cloneEntity.mInvoiceNo = mInvoiceNo;
        cloneEntity.mInvoiceSum = mInvoiceSum;
        cloneEntity.mIsExpanded = mIsExpanded;
        cloneEntity.mLevel = mLevel;
        cloneEntity.mHasSubItems = mHasSubItems;
        cloneEntity.mTodayPaymentSum = mTodayPaymentSum;
        cloneEntity.mTypeId = mTypeId;
        cloneEntity.mTypeParentId = mTypeParentId;
        cloneEntity.mDebtOverdueDelay = mDebtOverdueDelay;
        cloneEntity.mPlanPayDate = mPlanPayDate;
        cloneEntity.mDbPositionId = mDbPositionId;
        return cloneEntity;
    }

    /**
     * Worked cases: collapsed with sub items gives true, already expanded gives false, and a row
     * without sub items never expands.
     */
    public boolean canExpand() {
        return !mIsExpanded && mHasSubItems;
    }

    /**
     * Depends only on the flag, so an expanded row can collapse whether or not it has sub items.
     */
    public boolean canCollapse() {
        return mIsExpanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mDebt);
        parcel.writeInt(mQty);
        // Nullable value, written with a type marker so null survives the round trip
        parcel.writeValue(mTodayPaymentSum);
        parcel.writeString(mInvoiceNo);
        parcel.writeString(mInvoiceSum);
        parcel.writeString(mInvoiceId);
        parcel.writeInt(mDebtOverdueDelay);
        parcel.writeString(mTypeId);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild DebtMLItemModel objects from a
     * parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public DebtMLItemModel createFromParcel(Parcel parcel) {
            return new DebtMLItemModel(parcel);
        }

        @Override
        public DebtMLItemModel[] newArray(int i) {
            return new DebtMLItemModel[i];
        }
    };
}
