/*
 * Declares a single callback, onPageShow, for pages of a visit pager.
 */
package com.solroren.sw.builders.base;

public interface IVisitPagerPage {
    void onPageShow();
}
