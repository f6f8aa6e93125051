/*
 * Receives a selected product tree node, or a request to clear the selection.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

public interface ProductFilterSelectListener {

    void onProductFilterSelect(ProductTreeListModel listModel);
    void onProductFilterClear();
}
