package com.solroren.sw.SWE.core;

import com.solroren.sw.SWE.utils.ActivityCursorLoaderHelper;

/**
 * Supplies a unique cursor loader id and the helper that runs the loaders.
 */
public interface ICursorLoaderIDs {

    /**
     * Method for generating and delivery of uniq Cursor Loader id
     */
    public int getFreeCursorLoaderId();

    /**
     * Will return current cursors loader helper
     * @return ActivityCursorLoaderHelper object
     */
    public ActivityCursorLoaderHelper getCursorLoader();

}
