/*
 * Callback interface for a single event: closing the navigation panel.
 */
package com.solroren.sw.SWE.visit;

public interface OnNavigationDrawerListener {
    void onCloseNavigationPanel();
}
