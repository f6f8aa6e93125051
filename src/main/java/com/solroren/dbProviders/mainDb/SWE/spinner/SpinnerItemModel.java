package com.solroren.dbProviders.mainDb.SWE.spinner;

/**
 * A spinner entry: the id (as text) and the label of one row.
 */
public class SpinnerItemModel {
    public String mId;
    public String mName;

    public SpinnerItemModel() {
    }

    public SpinnerItemModel(String id, String name) {
        mId = id;
        mName = name;
    }
}
