/*
 * Single no-argument callback asking the implementer to refresh tab titles.
 */
package com.solroren.sw.supervisor.requests.relocation.listeners;

public interface UpdateTitlesListener {
    void refreshTabsTitle();
}
