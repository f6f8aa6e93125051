/*
 * Immutable pair of the description shown in the sort drop-down and the sort value it stands for.
 */
package com.solroren.sw.general.richlistview;

@Deprecated
public class SortItemModel {
    private String mDescription;
    private String mSortValue;

    public SortItemModel(String description, String sortValue) {
        mDescription = description;
        mSortValue = sortValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSortValue() {
        return mSortValue;
    }
}
