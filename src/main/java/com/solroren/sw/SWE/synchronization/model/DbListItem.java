/*
 * Spinner item that pairs an integer key with a database name: getValue gives the name and getKey
 * returns the key boxed as an Integer.
 */
package com.solroren.sw.SWE.synchronization.model;

import com.solroren.sw.SWE.widget.ISpinnerItem;

public class DbListItem implements ISpinnerItem {

    private int mKey;
    private String mDbName;

    public DbListItem(int keyId, String value) {
        mKey = keyId;
        mDbName = value;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getValue() {
        return mDbName;
    }

    @Override
    public Object getKey() {
        return mKey;
    }

}
