/*
 * Declares callbacks for a list refresh and a position change, each given an order number.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

public interface IRefreshListener {
    void onRefreshList(int orderNumber);
    void onPositionChange(int orderNumber);
}
