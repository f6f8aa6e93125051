package com.solroren.sw.SWE.visit.visit_pref;

/**
 * Callbacks to start the visit activity and clean visit preferences
 */

public interface StartVisitHelper {
    /**
     * Called by the host to open the visit screen.
     */
    void startVisitActivity();

    /**
     * Called by the host to clear stored visit preferences.
     */
    void cleanVisitPrefs();
}
