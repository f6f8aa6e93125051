/*
 * An outlet id and name pair with final fields, Serializable so a list of them can travel in a
 * fragment's argument Bundle.
 */
package com.solroren.sw.SWE.outlet_editor.route.model;

public class DragSortDataModel implements java.io.Serializable {
    private final String mOutletName;
    private final long mOutletId;

    public DragSortDataModel(long outletId, String outletName) {
        mOutletName = outletName;
        mOutletId = outletId;
    }

    public long getOutletId() {
        return mOutletId;
    }

    public String getOutletName() {
        return mOutletName;
    }
}
