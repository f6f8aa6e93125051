/*
 * A filter row with a fixed id and name and a checked flag that can be toggled or set.
 */
package com.solroren.sw.SWE.other_model;

public class OrderExecutionFiltersRowModel {

    private final String mFilterName;
    private final int mId;
    private boolean mIsChecked;

    public OrderExecutionFiltersRowModel(int id, String filterName) {
        mId = id;
        mFilterName = filterName;
        // Every row starts checked until toggle or setChecked changes it.
        mIsChecked = true;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void toggle() {
        mIsChecked = !mIsChecked;
    }
    
    public void setChecked(boolean value) {
    	mIsChecked = value;
    }

    public int getId() {
        return mId;
    }
}
