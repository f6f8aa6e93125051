/*
 * Adds view items and removes them again by the UUID each item reports.
 */
package com.solroren.sw.pluginApi;

import java.util.UUID;

public interface IGpsSettingsController {

    void addItem(IViewItem viewItem);
    void removeItem(UUID itemId);
}
