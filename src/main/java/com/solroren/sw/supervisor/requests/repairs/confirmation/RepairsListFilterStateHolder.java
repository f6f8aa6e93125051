/*
 * Holds the filter and sort settings of the repairs list and carries them across Parcel
 * boundaries. Each unset numeric criterion holds its type's MIN_VALUE rather than null, and each
 * unset string criterion is null. writeToParcel maps a null boxed field to the same MIN_VALUE, so
 * after a round trip null and unset cannot be told apart. The sort order is a raw SQL ORDER BY
 * fragment, normally one of the four constants.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is a data holder. It allows temporary to store the
 * settings of the selected filter.
 */
public class RepairsListFilterStateHolder implements Parcelable {
    /**
     * Parcelable requires this static CREATOR. It rebuilds an instance through the protected
     * Parcel constructor.
     */
    public static final Creator<RepairsListFilterStateHolder> CREATOR = new Creator<RepairsListFilterStateHolder>() {
        @Override
        public RepairsListFilterStateHolder createFromParcel(Parcel in) {
            return new RepairsListFilterStateHolder(in);
        }

        @Override
        public RepairsListFilterStateHolder[] newArray(int size) {
            return new RepairsListFilterStateHolder[size];
        }
    };
    /**
     * These are SQL fragments padded with spaces so they can be concatenated into a query whose
     * repairs table is aliased r.
     */
    public static final String SORT_ASC_STATUS_ID = " r.Status ASC ";
    public static final String SORT_DESC_STATUS_ID = " r.Status DESC ";
    public static final String SORT_ASC_DATE = " r.POSRepairsDate ASC ";
    public static final String SORT_DESC_DATE = " r.POSRepairsDate DESC ";
    /**
     * A new holder starts with only unconfirmed requests shown, but clearFilter sets this to
     * false, so a cleared filter differs from a fresh one.
     */
    private boolean mOnlyUnConfirmed = true;
    private Integer mStatusId = Integer.MIN_VALUE;
    private String mOrgStructureId;
    private Integer mPosTypeId = Integer.MIN_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number. Code checking for
     * an unset date therefore has to compare against it exactly.
     */
    private Double mAcceptanceDate = Double.MIN_VALUE;
    private Integer mBreakageId = Integer.MIN_VALUE;
    private String mPosWarehouseId;
    private Long mOutletId = Long.MIN_VALUE;
    private Integer mServiceCenterId = Integer.MIN_VALUE;
    private Integer mCustId = Integer.MIN_VALUE;
    /**
     * With no sort order set, the list sorts by date ascending.
     */
    private String mSortOrder = SORT_ASC_DATE;
    private String mSearchFilter;

    public RepairsListFilterStateHolder() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Reordering either method
     * shifts every later value.
     */
    protected RepairsListFilterStateHolder(Parcel in) {
        mOnlyUnConfirmed = in.readByte() != 0;
        mStatusId = in.readInt();
        mOrgStructureId = in.readString();
        mPosTypeId = in.readInt();
        mAcceptanceDate = in.readDouble();
        mBreakageId = in.readInt();
        mPosWarehouseId = in.readString();
        mOutletId = in.readLong();
        mServiceCenterId = in.readInt();
        mCustId = in.readInt();
        mSortOrder = in.readString();
        mSearchFilter = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a single byte, 1 or 0, and read back as true for any nonzero
        // byte.
        dest.writeByte((byte) (mOnlyUnConfirmed ? 1 : 0));
        // writeInt takes a primitive, and unboxing a null Integer would throw
        // NullPointerException, so null is written as the unset value.
        dest.writeInt(mStatusId == null ? Integer.MIN_VALUE : mStatusId);
        dest.writeString(mOrgStructureId);
        dest.writeInt(mPosTypeId == null ? Integer.MIN_VALUE : mPosTypeId);
        dest.writeDouble(mAcceptanceDate == null ? Double.MIN_VALUE : mAcceptanceDate);
        dest.writeInt(mBreakageId == null ? Integer.MIN_VALUE : mBreakageId);
        dest.writeString(mPosWarehouseId);
        dest.writeLong(mOutletId == null ? Long.MIN_VALUE : mOutletId);
        dest.writeInt(mServiceCenterId == null ? Integer.MIN_VALUE : mServiceCenterId);
        dest.writeInt(mCustId == null ? Integer.MIN_VALUE : mCustId);
        dest.writeString(mSortOrder);
        dest.writeString(mSearchFilter);
    }

    /**
     * Resets every criterion to unset but keeps the sort order and search text, and turns the
     * unconfirmed-only flag off.
     */
    public void clearFilter() {
        mOnlyUnConfirmed = false;
        mStatusId = Integer.MIN_VALUE;
        mOrgStructureId = null;
        mPosTypeId = Integer.MIN_VALUE;
        mAcceptanceDate = Double.MIN_VALUE;
        mBreakageId = Integer.MIN_VALUE;
        mPosWarehouseId = null;
        mOutletId = Long.MIN_VALUE;
        mServiceCenterId = Integer.MIN_VALUE;
        mCustId = Integer.MIN_VALUE;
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
     * Takes a primitive int, so this setter cannot set the field to null, while setStatusId can.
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

    public Integer getBreakageId() {
        return mBreakageId;
    }

    public void setBreakageId(int breakageId) {
        mBreakageId = breakageId;
    }

    public String getPosWarehouseId() {
        return mPosWarehouseId;
    }

    public void setPosWarehouseId(String posWarehouseId) {
        mPosWarehouseId = posWarehouseId;
    }

    public Long getOutletId() {
        return mOutletId;
    }

    public void setOutletId(Long outletId) {
        mOutletId = outletId;
    }

    public Integer getServiceCenterId() {
        return mServiceCenterId;
    }

    public void setServiceCenterId(int serviceCenterId) {
        mServiceCenterId = serviceCenterId;
    }

    /**
     * Both this getter and setSyncPointId work on mCustId.
     */
    public Integer getSyncPointId() {
        return mCustId;
    }

    public void setSyncPointId(int custId) {
        mCustId = custId;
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

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags apply.
        return 0;
    }
}
