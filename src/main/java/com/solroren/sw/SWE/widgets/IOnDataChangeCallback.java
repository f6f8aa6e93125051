/*
 * A single-method callback with no arguments and no return value.
 */
package com.solroren.sw.SWE.widgets;

public interface IOnDataChangeCallback {
    void onDataChange();
}
