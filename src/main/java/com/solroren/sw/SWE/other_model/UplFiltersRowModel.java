/*
 * A filter row with a fixed id, name and enabled flag and a checked flag that toggle can change
 * only while the row is enabled.
 */
package com.solroren.sw.SWE.other_model;

public class UplFiltersRowModel {

    private final String mFilterName;
    private final int mId;
    private boolean mIsChecked;
    private final boolean mIsEnabled;

    public UplFiltersRowModel(int id, String filterName, boolean isChecked, boolean isEnable) {
        mId = id;
        mFilterName = filterName;
        mIsEnabled = isEnable;
        mIsChecked = isChecked;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public boolean isEnabled(){ return mIsEnabled; }

    public void toggle() {
        // A disabled row keeps the checked state it was constructed with, because no other method
        // changes mIsChecked.
        if (mIsEnabled) mIsChecked = !mIsChecked;
    }

    public int getId() {
        return mId;
    }
}
