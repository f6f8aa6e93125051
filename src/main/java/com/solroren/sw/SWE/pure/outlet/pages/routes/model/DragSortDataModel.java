/*
 * Immutable pair of an outlet id and its display name; the drag-sort dialog shows one of these per
 * row.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.model;

public class DragSortDataModel {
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
