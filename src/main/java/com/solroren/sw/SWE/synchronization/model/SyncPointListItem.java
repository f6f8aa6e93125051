/*
 * Spinner item that shows a sync point's name and carries the sync point object, untyped. getKey
 * and getSyncPoint both return that same object.
 */
package com.solroren.sw.SWE.synchronization.model;

import com.solroren.sw.SWE.widget.ISpinnerItem;

public class SyncPointListItem implements ISpinnerItem {

    private String mSyncPointName;
    private Object mSyncPoint;

    public SyncPointListItem(String name, Object syncPoint) {
        mSyncPointName = name;
        mSyncPoint = syncPoint;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getValue() {
        return mSyncPointName;
    }

    @Override
    public Object getKey() {
        return mSyncPoint;
    }

    public Object getSyncPoint(){
    	return mSyncPoint;
    }
}
