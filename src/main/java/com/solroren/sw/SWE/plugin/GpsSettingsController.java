/*
 * Keeps one process-wide list of plug-in view items keyed by each item's UUID. addItem replaces an
 * item with the same id or appends, removeItem drops the first match, and removeItems swaps in an
 * empty list. SettingsboardController hands out the single instance and clears it together with
 * its own buttons.
 */
package com.solroren.sw.SWE.plugin;

import com.solroren.sw.pluginApi.IGpsSettingsController;
import com.solroren.sw.pluginApi.IViewItem;

import java.util.ArrayList;
import java.util.UUID;

public class GpsSettingsController implements IGpsSettingsController {
    private static GpsSettingsController mController = new GpsSettingsController();
    private ArrayList<IViewItem> mItems;

    @Override
    public void addItem(IViewItem item) {
        for (int i = 0; i < mItems.size(); i ++)
            if (mItems.get(i).getId().compareTo(item.getId()) == 0) {
                mItems.set(i, item);
                return;
            }
        mItems.add(item);
    }

    @Override
    public void removeItem(UUID id) {
        for (int i = 0; i < mItems.size(); i ++)
            if (mItems.get(i).getId().compareTo(id) == 0) {
                mItems.remove(i);
                break;
            }
    }

    private GpsSettingsController() {
        mItems = new ArrayList<IViewItem>();
    }

    public static GpsSettingsController get() {
        return mController;
    }

    /**
     * Returns the live list, not a copy; a reference fetched before removeItems keeps the old
     * items.
     */
    public static ArrayList<IViewItem> getItems() {
        return mController.mItems;
    }

    public static void removeItems() {
        mController.mItems = new ArrayList<IViewItem>();
    }
}
