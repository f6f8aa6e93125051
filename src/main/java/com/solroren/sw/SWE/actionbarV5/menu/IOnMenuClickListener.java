package com.solroren.sw.SWE.actionbarV5.menu;

import android.view.View;

/**
 * The view passed in is the clicked row, whose tag is its key in getMenuItems.
 */
public interface IOnMenuClickListener {
    /**
     * @return true if you want menu popup window to be closed
     * @return false if you do not want menu popup window to be closed
     */
    boolean onMenuItemClick(View menuItem);
}
