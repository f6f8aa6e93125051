/*
 * Holds one menu entry: text and icon resource ids fixed at construction, plus an enabled flag
 * that defaults to true. MenuPopupWindow copies these values into a row when it builds the popup,
 * so later setEnabled calls here do not reach rows already built.
 */
package com.solroren.sw.SWE.actionbarV5.menu;

public class MenuItem {

    private final int mMenuItemText;
    private final int mMenuItemIcon;
    private boolean mIsEnable;

    public MenuItem(int menuItemText, int menuItemIcon) {
        this(menuItemText, menuItemIcon, true);
    }

    public MenuItem(int menuItemText, int menuItemIcon, boolean enable) {
        super();
        mMenuItemText = menuItemText;
        mMenuItemIcon = menuItemIcon;
        mIsEnable = enable;
    }

    public boolean isEnabled() {
        return mIsEnable;
    }

    public void setEnabled(boolean enable) {
        mIsEnable = enable;
    }

    public int getMenuItemIcon() {
        return mMenuItemIcon;
    }

    public int getMenuItemText() {
        return mMenuItemText;
    }

    public boolean getMenuItemEnabled() {
        return mIsEnable;
    }
}
