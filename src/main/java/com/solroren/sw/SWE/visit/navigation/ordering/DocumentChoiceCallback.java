/*
 * Receives the order number of the document to display next.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

public interface DocumentChoiceCallback {
    void setOrderNo(long orderNo);
}
