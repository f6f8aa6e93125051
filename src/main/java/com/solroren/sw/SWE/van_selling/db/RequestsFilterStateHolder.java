/*
 * Holds the filter state for a document list (a date range, document type and status, warehouse,
 * search text and sort order) and passes it through Parcels. The date range is exposed through the
 * DateRangeFilter interface as live Calendar objects. setDates and resetDefaultFiltering copy
 * times into those same objects instead of replacing them. A third Calendar records the
 * construction time so that a reset can return both dates to it.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.van_selling.DocumentsDateFilter;

import java.util.Calendar;

public class RequestsFilterStateHolder implements Parcelable, DocumentsDateFilter.DateRangeFilter {
    private Calendar mDateFrom;
    private Calendar mDateTo;
    /**
     * Captured once at construction and never changed by any setter; resetDefaultFiltering copies
     * its time into both range dates.
     */
    private Calendar mDateValueReset;
    private short mDocumentTypeId;
    private short mDocumentStatus;
    private String mWarehouseId;
    private String mSortOrder;
    private String mSearchFilter;

    public static final Creator<RequestsFilterStateHolder> CREATOR = new Parcelable.Creator<RequestsFilterStateHolder>() {
        @Override
        public RequestsFilterStateHolder createFromParcel(Parcel in) {
            return new RequestsFilterStateHolder(in);
        }

        @Override
        public RequestsFilterStateHolder[] newArray(int size) {
            return new RequestsFilterStateHolder[size];
        }
    };
    /**
     * SQL ordering fragments on CreatedDate, padded with spaces so they can be joined into a
     * query; the default is descending.
     */
    public static final String SORT_ASC_QUERY = " CreatedDate ASC ";
    public static final String SORT_DESC_QUERY = " CreatedDate DESC ";

    /**
     * All three Calendars are taken at the same moment. A new holder therefore has a zero-width
     * range at the construction time, with type and status at -1.
     */
    public RequestsFilterStateHolder() {
        this.mDateValueReset = Calendar.getInstance();
        this.mDateFrom = Calendar.getInstance();
        this.mDateTo = Calendar.getInstance();
        this.mSortOrder = SORT_DESC_QUERY;
        this.mDocumentTypeId = (short) -1;
        this.mDocumentStatus = (short) -1;
    }

    /**
     * Sort order and search text keep their values; only the dates, warehouse, type and status go
     * back to their starting values.
     */
    public void resetDefaultFiltering() {
        this.mDateFrom.setTime(this.mDateValueReset.getTime());
        this.mDateTo.setTime(this.mDateValueReset.getTime());
        this.mWarehouseId = null;
        this.mDocumentTypeId = (short) -1;
        this.mDocumentStatus = (short) -1;
    }

    /**
     * Needs an array of at least two entries: index 0 is the start and index 1 is the end. Times
     * are copied, so Calendars returned earlier by the getters see the new values.
     */
    public void setDates(Calendar[] dates) {
        this.mDateFrom.setTime(dates[0].getTime());
        this.mDateTo.setTime(dates[1].getTime());
    }

    @Override
    public Calendar getDateFrom() {
        // Returns the held instance, so changing it from outside changes the filter.
        return this.mDateFrom;
    }

    @Override
    public Calendar getDateTo() {
        return this.mDateTo;
    }

    public short getDocumentTypeId() {
        return this.mDocumentTypeId;
    }

    public void setDocumentTypeId(short documentTypeId) {
        this.mDocumentTypeId = documentTypeId;
    }

    /**
     * Widens the stored short to int.
     */
    public int getDocumentStatus() {
        return this.mDocumentStatus;
    }

    public void setDocumentStatus(short documentStatus) {
        this.mDocumentStatus = documentStatus;
    }

    public String getWarehouseId() {
        return this.mWarehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.mWarehouseId = warehouseId;
    }

    public String getSortOrder() {
        return this.mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public String getSearchFilter() {
        return this.mSearchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.mSearchFilter = searchFilter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.mDateFrom);
        dest.writeSerializable(this.mDateTo);
        dest.writeSerializable(this.mDateValueReset);
        // Shorts travel as ints and are narrowed back on read, so a value such as -1 survives the
        // round trip unchanged.
        dest.writeInt(this.mDocumentTypeId);
        dest.writeInt(this.mDocumentStatus);
        dest.writeString(this.mWarehouseId);
        dest.writeString(this.mSortOrder);
        dest.writeString(this.mSearchFilter);
    }

    protected RequestsFilterStateHolder(Parcel in) {
        // Reads in the exact order writeToParcel wrote; the Calendars come back as new
        // deserialized objects.
        this.mDateFrom = (Calendar) in.readSerializable();
        this.mDateTo = (Calendar) in.readSerializable();
        this.mDateValueReset = (Calendar) in.readSerializable();
        this.mDocumentTypeId = (short) in.readInt();
        this.mDocumentStatus = (short) in.readInt();
        this.mWarehouseId = in.readString();
        this.mSortOrder = in.readString();
        this.mSearchFilter = in.readString();
    }
}
