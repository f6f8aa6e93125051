package com.solroren.sw.supervisor.requests.relocation.listeners;

/**
 * Lets the list ask its host to refresh the "Expand all" item.
 */
public interface OnExpandAllListener {
    /**
     * It is called for checking "Expand all" menu item.
     */
    void onRefreshExpandAllMenuItem();
}
