package com.solroren.sw.supervisor.requests.relocation.listeners;

public interface OnMultiSelectListener {

    /**
     * Move list to multi select mode
     */
    void onStartMultiSelect();

    /**
     * Called when the selection changes, so the select menu item and title can be redrawn.
     */
    void onRefreshSelectMenuItemAndTitle();
}
