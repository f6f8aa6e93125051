/*
 * Wraps an integer key and a database name as a spinner item: the name is the value, the integer
 * is the key, and the label is always null.
 */
package com.solroren.sw.module.synchronization.model;

import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;

public class DbListItem implements ISpinnerItem {

    private int mKey;
    private String mDbName;


    public DbListItem(int key, String dbName) {
        mKey = key;
        mDbName = dbName;
    }

    @Override
    public String getValue() {
        return mDbName;
    }



    @Override
    public Object getKey() {
        return mKey;
    }

    @Override
    public String getLabel() {
        return null;
    }
}
