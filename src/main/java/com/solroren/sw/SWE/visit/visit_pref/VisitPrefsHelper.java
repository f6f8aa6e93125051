package com.solroren.sw.SWE.visit.visit_pref;

import com.solroren.sw.SWE.visit.navigation.biz.BizModel;

/**
 * Callbacks used by visit preferences to perform a visit, show a dialog or dismiss
 */

public interface VisitPrefsHelper {
    /**
     * Starts the visit with the chosen preferences.
     */
    void performVisit();

    /**
     * Shows the dialog identified by dialogId.
     */
    void setVisibleDialog(int dialogId);

    void onDismissClick();

    /**
     * Supplies the model of the visit being prepared.
     */
    BizModel getBizModel();
}
