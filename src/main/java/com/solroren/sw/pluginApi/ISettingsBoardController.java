/*
 * Adds and removes icon buttons by UUID, and exposes the controller that holds GPS settings view
 * items.
 */
package com.solroren.sw.pluginApi;

import java.util.UUID;

public interface ISettingsBoardController {

    void addItem(IIconButton iconButton);
    void removeItem(UUID itemId);
    IGpsSettingsController getGpsSettingsController();
}
