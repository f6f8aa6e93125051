/*
 * Holds the filter state for a documents list: a date range, document type, warehouse, search text
 * and an ActionDate sort order. It can be written to and rebuilt from a Parcel. As a
 * DateRangeFilter it exposes its live from and to calendars, which setDates and
 * resetDefaultFiltering update in place.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.van_selling.DocumentsDateFilter;

import java.util.Calendar;

public class DocumentsFilterStateHolder implements Parcelable, DocumentsDateFilter.DateRangeFilter {

    /**
     * Sort fragments on ActionDate; the constructor picks the descending one.
     */
    public static final String SORT_ASC_QUERY = " ActionDate ASC ";

    public static final String SORT_DESC_QUERY = " ActionDate DESC ";

    /**
     * Records the creation moment; resetDefaultFiltering restores both range ends to it.
     */
    private Calendar mDateValueReset;

    private Calendar mDateFrom;

    private Calendar mDateTo;

    private String mDocumentTypeId;

    private String mWarehouseId;

    private String mSearchFilter;

    private String mSortOrder;

    /**
     * All three calendars start at the current time, so the initial range is a single instant.
     */
    public DocumentsFilterStateHolder() {
        mDateValueReset = Calendar.getInstance();

        mDateFrom = Calendar.getInstance();
        mDateTo = Calendar.getInstance();
        mSortOrder = SORT_DESC_QUERY;
    }

    /**
     * Must read in the same order writeToParcel writes: three calendars, then the 4-string array.
     */
    private DocumentsFilterStateHolder(Parcel in) {
        mDateValueReset = (Calendar) in.readSerializable();
        mDateFrom = (Calendar) in.readSerializable();
        mDateTo = (Calendar) in.readSerializable();

        String[] strArr = new String[4];
        in.readStringArray(strArr);
        mDocumentTypeId = strArr[0];
        mWarehouseId = strArr[1];
        mSortOrder = strArr[2];
        mSearchFilter = strArr[3];
    }

    public static final Creator<DocumentsFilterStateHolder> CREATOR = new Creator<DocumentsFilterStateHolder>() {
        @Override
        public DocumentsFilterStateHolder createFromParcel(Parcel in) {
            return new DocumentsFilterStateHolder(in);
        }

        @Override
        public DocumentsFilterStateHolder[] newArray(int size) {
            return new DocumentsFilterStateHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mDateValueReset);
        dest.writeSerializable(mDateFrom);
        dest.writeSerializable(mDateTo);
        // The array positions here are the indexes the Parcel constructor reads back.
        dest.writeStringArray(new String[]{mDocumentTypeId, mWarehouseId, mSortOrder,mSearchFilter});
    }

    /**
     * Copies the reset time into the existing calendars, so references returned by the getters
     * stay valid and see the new values. Search and sort are left unchanged.
     */
    public void resetDefaultFiltering() {
        mDateFrom.setTime(mDateValueReset.getTime());
        mDateTo.setTime(mDateValueReset.getTime());
        mWarehouseId = null;
        mDocumentTypeId = null;
    }

    @Override
    public Calendar getDateFrom() {
        return mDateFrom;
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(String mSearchFilter) {
        this.mSearchFilter = mSearchFilter;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getWarehouseId() {
        return mWarehouseId;
    }

    public void setWarehouseId(String mWarehouseId) {
        this.mWarehouseId = mWarehouseId;
    }

    public String getDocumentTypeId() {
        return mDocumentTypeId;
    }

    public void setDocumentTypeId(String documentTypeId) {
        mDocumentTypeId = documentTypeId;
    }

    @Override
    public Calendar getDateTo() {
        return mDateTo;
    }

    /**
     * Expects at least two entries, from at index 0 and to at index 1. Times are copied, so the
     * caller's calendars are not shared.
     */
    public void setDates(Calendar[] dates) {
        mDateFrom.setTime(dates[0].getTime());
        mDateTo.setTime(dates[1].getTime());
    }
}
