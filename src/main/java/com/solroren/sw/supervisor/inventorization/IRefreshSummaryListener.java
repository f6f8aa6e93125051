/*
 * Callback that asks a screen to recompute its inventory summary.
 */
package com.solroren.sw.supervisor.inventorization;

public interface IRefreshSummaryListener {
    void onRefreshSummary();
}
