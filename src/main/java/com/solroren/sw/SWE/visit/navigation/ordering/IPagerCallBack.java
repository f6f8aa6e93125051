/*
 * Declares the callbacks a pager host gets for document changes, list refreshes and order numbers.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

public interface IPagerCallBack {
    void setDocumentWasChanged();
    void refreshPagerList(boolean shouldGoToTop);
    void setOrderNo(long docNo);
}
