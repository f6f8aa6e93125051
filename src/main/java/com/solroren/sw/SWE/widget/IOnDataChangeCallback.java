/*
 * Callback with no arguments for reporting that some data changed.
 */
package com.solroren.sw.SWE.widget;

public interface IOnDataChangeCallback {
    void onDataChange();
}
