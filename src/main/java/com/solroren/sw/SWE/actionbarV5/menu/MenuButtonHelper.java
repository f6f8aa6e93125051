/*
 * Drives the menu popup attached to an anchor view. initMenuButtonHelper reads the items, click
 * listener and custom views from an adapter and decides whether a menu can be shown at all; show,
 * hide and item lookup do nothing while that flag is false. The popup is created lazily on its
 * first use, right after the adapter's onShowMenu call. cleanMenuHelper dismisses the popup and
 * clears the shared state, so a later init starts fresh.
 */
package com.solroren.sw.SWE.actionbarV5.menu;

import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

public class MenuButtonHelper {

    private SparseArray<MenuItem> mMenuItems;
    private IMenuAdapter mMenuAdapter;
    private IOnMenuClickListener mMenuClickListener;
    private final View mAnchor;
    private MenuPopupWindow mMenuPopupWindow;
    private View mComplexView;
    private boolean mCanShowMenu = false;

    public MenuButtonHelper(final View anchor) {
        mAnchor = anchor;
    }

    public void initMenuButtonHelper(IMenuAdapter adapter) {
        mMenuAdapter = adapter;
        if (adapter != null) {
            mMenuItems = adapter.getMenuItems();
            mMenuClickListener = adapter.getMenuItemClickListener();
            mComplexView = getComplexView(adapter);
            // A menu exists when there is a custom view, or when there is at least one item plus a
            // listener to handle clicks on it; items without a listener are never shown.
            mCanShowMenu = mComplexView != null ||
                    (mMenuClickListener != null && mMenuItems != null && mMenuItems.size() > 0);
        } else {
            mCanShowMenu = false;
        }
    }

    public IMenuItemView getMenuItemView(int menuItemSwId) {
        IMenuItemView view = null;
        if (mCanShowMenu && mMenuItems != null) {
            MenuItem item = mMenuItems.get(menuItemSwId);
            if (item != null) {
                view = getMenuPopupWindow().getMenuItemView(menuItemSwId);
            }
        }
        return view;
    }

    public boolean canShowMenu() {
        return mCanShowMenu;
    }

    public boolean hideMenuPopup() {
        // Returns false only when an open popup was just dismissed; note that even a hide builds
        // the popup if it does not exist yet.
        boolean isReady = true;
        if (mCanShowMenu) {
            isReady = getMenuPopupWindow().hide();
        }
        return isReady;
    }

    public void showMenuPopup() {
        if (mCanShowMenu) {
            getMenuPopupWindow().show();
        }
    }

    public void showHideMenuPopup() {
        if (mCanShowMenu) {
            getMenuPopupWindow().showHide();
        }
    }

    public void cleanMenuHelper() {
        if (mMenuPopupWindow != null) {
            mMenuPopupWindow.dismiss();
            mMenuPopupWindow = null;
        }
        if (mMenuItems != null) {
            mMenuItems.clear();
            mMenuItems = null;
        }
        mCanShowMenu = false;
        mMenuClickListener = null;
    }

    private MenuPopupWindow getMenuPopupWindow() {
        if (mMenuPopupWindow == null) {
            // onShowMenu runs once per popup and before construction, so an adapter can detach its
            // view before the popup adds it.
            mMenuAdapter.onShowMenu();
            mMenuPopupWindow = new MenuPopupWindow(mAnchor, mMenuItems, mClickListener, mComplexView);
        }
        return mMenuPopupWindow;
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mMenuClickListener.onMenuItemClick(v)) {
                hideMenuPopup();
            }
        }
    };

    private View getComplexView(IMenuAdapter adapter) {
        View complexView;

        // Views from getMenuViews take precedence and are stacked into one full-width vertical
        // column; getMenuView is consulted only when that array is null or empty.
        View[] adapterViews = adapter.getMenuViews();
        if (adapterViews != null && adapterViews.length > 0) {
            LinearLayout layout = new LinearLayout(mAnchor.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            for (View viewInArray : adapterViews) {
                layout.addView(viewInArray, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            complexView = layout;
        } else {
            complexView = adapter.getMenuView();
        }
        
        return complexView;
    }
}
