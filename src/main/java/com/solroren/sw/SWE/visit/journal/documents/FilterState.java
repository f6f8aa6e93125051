/*
 * Holds the documents journal's filters and the list of rows with open details, and writes and
 * reads them from a Parcel so they survive recreation.
 */
package com.solroren.sw.SWE.visit.journal.documents;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters of the documents journal (orders only, denial status list as "(id,...)") and the rows whose
 * details are open; kept across recreation as a Parcelable.
 */
public class FilterState implements Parcelable {

    private boolean mShowOrdersOnly;
    private String mStatus;
    /**
     * Never null: it starts empty, and the setter replaces null with an empty list.
     */
    private List<Integer> mOpenedDetail = new ArrayList<>();

    public FilterState() {
    }

    protected FilterState(Parcel in) {
        mShowOrdersOnly = in.readByte() != 0;
        mStatus = in.readString();
        // The read order (byte, string, list) must match writeToParcel exactly, or the fields
        // shift. readList appends into the list that is already there.
        in.readList(mOpenedDetail, Integer.class.getClassLoader());
    }

    public boolean getShowOrdersOnly() {
        return mShowOrdersOnly;
    }

    public void setShowOrdersOnly(boolean showOrdersOnly) {
        mShowOrdersOnly = showOrdersOnly;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Returns the live list, so the caller's changes are kept in the state.
     */
    public List<Integer> getOpenedDetail() {
        return mOpenedDetail;
    }

    public void setOpenedDetail(List<Integer> openedDetail) {
        // The given list is kept itself, not copied.
        mOpenedDetail = openedDetail != null ? openedDetail : new ArrayList<>();
    }

    /** Clears the filters; the opened rows stay. */
    public void resetFilters() {
        mShowOrdersOnly = false;
        mStatus = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mShowOrdersOnly ? 1 : 0));
        dest.writeString(mStatus);
        dest.writeList(mOpenedDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterState> CREATOR = new Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
}
