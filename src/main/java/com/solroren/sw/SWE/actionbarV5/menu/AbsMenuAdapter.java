/*
 * Gives each IMenuAdapter method a do-nothing default: every getter returns null and onShowMenu
 * does nothing, so subclasses override only the menu sources they supply.
 */
package com.solroren.sw.SWE.actionbarV5.menu;

import android.util.SparseArray;
import android.view.View;

public class AbsMenuAdapter implements IMenuAdapter {

    @Override
    public IOnMenuClickListener getMenuItemClickListener() {
        return null;
    }

    @Override
    public SparseArray<MenuItem> getMenuItems() {
        return null;
    }

    @Override
    public View[] getMenuViews() {
        return null;
    }

    @Override
    public void onShowMenu() {
        //default implementation of the method is empty
    }

    @Override
    public View getMenuView() {
        return null;
    }
}
