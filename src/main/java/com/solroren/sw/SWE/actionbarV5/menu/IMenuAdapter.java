package com.solroren.sw.SWE.actionbarV5.menu;

import android.util.SparseArray;
import android.view.View;

/**
 * Empty or null results are allowed; the helper then shows no menu unless another source is
 * non-empty.
 */
public interface IMenuAdapter {

	/**
	 * Method is called before showing menu.
	 */
	void onShowMenu();

	/**
	 * Get source of menu items. Here menu is built from menu items
	 * 
	 * @return source of menu items
	 */
	SparseArray<MenuItem> getMenuItems();

	/**
	 * Listener for menu items
	 * 
	 * @return listener that listens clicks on menu items
	 */
	IOnMenuClickListener getMenuItemClickListener();

	/**
	 * Will show specified view as list item in popup window
	 * 
	 * @return array of menu views
	 */
	View[] getMenuViews();

	/**
	 * Will show the specified view in popup window
	 */
	View getMenuView();
}
