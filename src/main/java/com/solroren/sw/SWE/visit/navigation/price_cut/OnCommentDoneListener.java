/*
 * Declares a no-argument callback for signalling that a comment is finished.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

public interface OnCommentDoneListener {
    void onCommentDone();
}
