/*
 * Callback that starts content for a given order number.
 */
package com.solroren.sw.SWE.visit;

public interface StartContentListener {
    void onStartContent(long orderNo);
}
