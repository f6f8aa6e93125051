/*
 * Offers a view already placed in the action bar layout as the popup's single custom menu view.
 * getMenuView shrinks that view to zero size so it stays hidden where it is. onShowMenu, called by
 * the helper just before the popup is built, detaches the view from its old parent so the popup
 * can host it.
 */
package com.solroren.sw.SWE.actionbarV5.menu;

import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;

public class AbsSmartMenuAdapter extends AbsMenuAdapter {

    private View mMenuArea;
    private static final int MENU_ITEMS_SIZE_HIDE = 0;

    public AbsSmartMenuAdapter(ISWActionBar actionBar) {
        mMenuArea = actionBar.getParentView().findViewById(R.id.action_bar_widget_menu_items);
    }

    @Override
    public final View getMenuView() {
        // shrink the menu area to zero size before it is moved into the popup
        if (mMenuArea != null) {
            ViewGroup.LayoutParams layoutParams = mMenuArea.getLayoutParams();
            layoutParams.height = MENU_ITEMS_SIZE_HIDE;
            layoutParams.width = MENU_ITEMS_SIZE_HIDE;
        }
        return mMenuArea;
    }

    @Override
    public final void onShowMenu() {
        // Remove menu only on first show menu
        if (mMenuArea != null) {
            ViewGroup parent = (ViewGroup) mMenuArea.getParent();
            parent.removeView(mMenuArea);
            // Clearing the field turns later onShowMenu calls into no-ops, and later getMenuView
            // calls return null.
            mMenuArea = null;
        }
    }
}
