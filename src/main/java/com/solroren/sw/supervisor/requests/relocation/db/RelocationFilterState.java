/*
 * Holds the filter and sort settings for a relocation request list and carries them between
 * Android components as a Parcelable. Integer.MIN_VALUE and Double.MIN_VALUE are the default
 * values for the numeric filters, and resetFilters restores them. writeToParcel writes a null
 * boxed number as that same default, so after a round trip through a Parcel those fields are never
 * null. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.os.Parcel;
import android.os.Parcelable;

public class RelocationFilterState implements Parcelable {

    /**
     * SQL ORDER BY fragments for the ExpectedDate column. Each value is first turned into the
     * Julian day at the start of the local day, so rows that fall on the same calendar day compare
     * as equal. The surrounding spaces let the string be joined directly into a query.
     */
    public static final String SORT_ASC_DATE = " julianday(ExpectedDate, 'localtime', 'start of day') ASC ";
    public static final String SORT_DESC_DATE = " julianday(ExpectedDate, 'localtime', 'start of day') DESC ";

    private boolean mOnlyUnConfirmed;
    private Integer mStatusId;
    private String mOrgStructureId;
    private Integer mPosTypeId;
    private Double mAcceptanceDate;
    private Double mExpectedDate;
    private String mPosBrand;
    private Integer mCustId;
    private String mSortOrder;
    private String mSearchFilter;

    /**
     * Starts with only unconfirmed requests shown and ascending date order. The search filter
     * stays null until it is set.
     */
    public RelocationFilterState() {
        mOnlyUnConfirmed = true;
        mStatusId = Integer.MIN_VALUE;
        mOrgStructureId = null;
        mPosTypeId = Integer.MIN_VALUE;
        mAcceptanceDate = Double.MIN_VALUE;
        mExpectedDate = Double.MIN_VALUE;
        mPosBrand = null;
        mCustId = Integer.MIN_VALUE;
        mSortOrder = SORT_ASC_DATE;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so a change to either method
     * must be made in the other as well. A number that was null when written comes back as its
     * MIN_VALUE default, not as null.
     */
    protected RelocationFilterState(Parcel in) {
        mOnlyUnConfirmed = in.readByte() != 0;
        mStatusId = in.readInt();
        mOrgStructureId = in.readString();
        mPosTypeId = in.readInt();
        mAcceptanceDate = in.readDouble();
        mExpectedDate = in.readDouble();
        mPosBrand = in.readString();
        mCustId = in.readInt();
        mSortOrder = in.readString();
        mSearchFilter = in.readString();
    }

    /**
     * Unlike the constructor, this turns the unconfirmed-only flag off. It leaves the sort order
     * and the search filter as they are.
     */
    public void resetFilters() {
        mOnlyUnConfirmed = false;
        mStatusId = Integer.MIN_VALUE;
        mOrgStructureId = null;
        mPosTypeId = Integer.MIN_VALUE;
        mAcceptanceDate = Double.MIN_VALUE;
        mExpectedDate = Double.MIN_VALUE;
        mPosBrand = null;
        mCustId = Integer.MIN_VALUE;
    }

    public static final Creator<RelocationFilterState> CREATOR = new Creator<RelocationFilterState>() {
        @Override
        public RelocationFilterState createFromParcel(Parcel in) {
            return new RelocationFilterState(in);
        }

        @Override
        public RelocationFilterState[] newArray(int size) {
            return new RelocationFilterState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mOnlyUnConfirmed ? 1 : 0));
        // Parcel.writeInt and writeDouble take primitives, so unboxing a null field would throw
        // NullPointerException; each null is written as the default instead.
        dest.writeInt(mStatusId == null ? Integer.MIN_VALUE : mStatusId);
        dest.writeString(mOrgStructureId);
        dest.writeInt(mPosTypeId == null ? Integer.MIN_VALUE : mPosTypeId);
        dest.writeDouble(mAcceptanceDate == null ? Double.MIN_VALUE : mAcceptanceDate);
        dest.writeDouble(mExpectedDate == null ? Double.MIN_VALUE : mExpectedDate);
        dest.writeString(mPosBrand);
        dest.writeInt(mCustId == null ? Integer.MIN_VALUE : mCustId);
        dest.writeString(mSortOrder);
        dest.writeString(mSearchFilter);
    }

    public boolean isOnlyUnConfirmed() {
        return mOnlyUnConfirmed;
    }

    public void setOnlyUnConfirmed(boolean onlyUnConfirmed) {
        mOnlyUnConfirmed = onlyUnConfirmed;
    }

    public Integer getStatusId() {
        return mStatusId;
    }

    public void setStatusId(Integer statusId) {
        mStatusId = statusId;
    }

    public String getOrgStructureId() {
        return mOrgStructureId;
    }

    public void setOrgStructureId(String orgStructureId) {
        mOrgStructureId = orgStructureId;
    }

    public Integer getPosTypeId() {
        return mPosTypeId;
    }

    /**
     * Takes a primitive int, so null cannot be stored through this setter. Integer.MIN_VALUE puts
     * the default back.
     */
    public void setPosTypeId(int posTypeId) {
        mPosTypeId = posTypeId;
    }

    public Double getAcceptanceDate() {
        return mAcceptanceDate;
    }

    public void setAcceptanceDate(double acceptanceDate) {
        mAcceptanceDate = acceptanceDate;
    }

    public Double getExpectedDate() {
        return mExpectedDate;
    }

    public void setExpectedDate(Double expectedDate) {
        mExpectedDate = expectedDate;
    }

    public String getPosBrand() {
        return mPosBrand;
    }

    public void setPosBrand(String posBrand) {
        mPosBrand = posBrand;
    }

    /**
     * Sync point getter and setter both use mCustId, which is also the field that is parcelled and
     * reset.
     */
    public Integer getSyncPointId() {
        return mCustId;
    }

    public void setSyncPointId(int syncPointId) {
        mCustId = syncPointId;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        mSearchFilter = searchFilter;
    }

}
