/*
 * Holds the single list of settings-board icon buttons that plug-ins add or remove by UUID,
 * replacing a button whose id is already present. It also gives access to the GPS settings
 * controller. removeItems empties both this list and the GPS settings items, and PluginManager
 * calls it when it unloads plug-ins.
 */
package com.solroren.sw.SWE.plugin;

import com.solroren.sw.pluginApi.IGpsSettingsController;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.pluginApi.ISettingsBoardController;

import java.util.ArrayList;
import java.util.UUID;

public class SettingsboardController implements ISettingsBoardController {
    private static SettingsboardController mController = new SettingsboardController();
    private ArrayList<IIconButton> mButtons;

    @Override
    public void addItem(IIconButton item) {
        for (int i = 0; i < mButtons.size(); i ++)
            if (mButtons.get(i).getId().compareTo(item.getId()) == 0) {
                mButtons.set(i, item);
                return;
            }
        mButtons.add(item);
    }

    @Override
    public void removeItem(UUID id) {
        for (int i = 0; i < mButtons.size(); i ++)
            if (mButtons.get(i).getId().compareTo(id) == 0) {
                mButtons.remove(i);
                break;
            }
    }

    private SettingsboardController() {
        mButtons = new ArrayList<IIconButton>();
    }

    public static SettingsboardController get() {
        return mController;
    }

    /**
     * Live list, not a copy; removeItems assigns a new list, so a reference taken earlier keeps
     * the old buttons.
     */
    public static ArrayList<IIconButton> getItems() {
        return mController.mButtons;
    }

    public static void removeItems() {
        GpsSettingsController.removeItems();
        mController.mButtons = new ArrayList<IIconButton>();
    }

    @Override
    public IGpsSettingsController getGpsSettingsController() {
        return GpsSettingsController.get();
    }
}
