/*
 * Holds one row of the UPL filter list: a fixed id, name and enabled flag, plus a checked flag
 * that only toggle changes after construction.
 */
package com.solroren.sw.SWE.db.units.RefBooks.UPLInfo;

public class UplFiltersRowModel {

    private final int mId;
    private final String mFilterName;
    private boolean mIsChecked;
    private final boolean mIsEnabled;

    public UplFiltersRowModel (int id, String filterName, boolean isChecked, boolean isEnabled) {
        mId = id;
        mFilterName = filterName;
        mIsEnabled = isEnabled;
        mIsChecked = isChecked;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * A disabled row ignores toggles, so its checked state stays as the query set it.
     */
    public void toggle () {
        if (mIsEnabled) {
            mIsChecked = !mIsChecked;
        }
    }

    public int getId() {
        return mId;
    }

}
