/*
 * Callback run when the user confirms dismissing a visit in DismissVisitDialog.
 */
package com.solroren.sw.SWE.visit.navigation.target;

public interface OnDismissClickListener {
    void dismiss();
}
