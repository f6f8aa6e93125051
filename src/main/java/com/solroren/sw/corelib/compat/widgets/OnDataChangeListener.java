package com.solroren.sw.corelib.compat.widgets;

/**
 * Listener fired when widget's data changed leading to change data in Query
 */

public interface OnDataChangeListener {

    /**
     * Fired when data was change in widget and it is neeed to change appropriate data in query
     * @param sender - caller of event
     * @param data - data to change (in case of spinner - ID)
     */
    public void onDataChange(Object sender, Object data);
}
