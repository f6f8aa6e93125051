/*
 * Holds one breakage entry: an id, a name and a checked flag, annotated to the columns id, name
 * and checked. The no-argument constructor leaves the defaults 0, null and false.
 */
package com.solroren.sw.SWE.other_model;

import com.solroren.sw.corelib.db.collection.Column;

public class BreakageRowModel {

    @Column(name = "name")
    private String mBreakageName;

    @Column(name = "checked")
    private boolean mIsChecked;

    @Column(name = "id")
    private int mId;


    public BreakageRowModel(int id, String breakageName, boolean isChecked) {
        mId = id;
        mBreakageName = breakageName;
        mIsChecked = isChecked;
    }

    public BreakageRowModel() {
    }


    @Override
    public BreakageRowModel clone() {
        return new BreakageRowModel(mId, mBreakageName, mIsChecked);
    }

    public String getBreakageName() {
        return mBreakageName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void toggle() {
        mIsChecked = !mIsChecked;
    }

    public int getId() {
        return mId;
    }
}
