/*
 * Contract of the custom action bar driven by activities. It covers setup from an
 * IActionBarAdapter, the caption, notifications and page resets keyed by SWActionBar's KEY_
 * constants, indicator and save-control state, menu items and back handling. cleanActionBar clears
 * the menu and navigator state set up by initActionBar.
 */
package com.solroren.sw.SWE.actionbarV5;

import android.view.ViewGroup;

import com.solroren.sw.SWE.actionbarV5.menu.IMenuItemView;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationItem;

public interface ISWActionBar {

	void initActionBar(IActionBarAdapter initParam);

	/**
	 * BaseActionBarFrAct returns this result from onKeyDown for the back key.
	 */
	boolean onBackPressed();

	void cleanActionBar();

	/**
	 * SWActionBar acts only on the filter, search and sort keys and ignores others.
	 */
	void resetCurrentPage(int pageKey);

	// ****************************************************
	// ZONE CAPTURE
	// ****************************************************

	void setCapture(String capture);

	void setCapture(int stringIdRes);

	// ****************************************************
	// ZONE NAVIGATIONS
	// ****************************************************

	boolean putNotification(int pageKey, NotificationItem item);

	void updateNotification(int notifPageKey, String newNotif);

	/**
	 * Same as updateNotification, plus the selected state of the item.
	 */
	void undateNotification(int notifPageKey, String newNotif,
			boolean selected);

	boolean hasNotification(int pageKey);

	boolean removeNotification(int pageKey);

	void setSearchIndicatorState(boolean on);

	void setFilterIndicatorState(boolean on);

	void setSortIndicatorState(boolean on);

	void setSaveVisibility(boolean isVisible);

	void setSaveAndSendVisibility(boolean isVisible);

	void setSaveTemplateEnabled(boolean isEnable);

	ViewGroup getParentView();

	// ****************************************************
	// ZONE MENU BUTTON
	// ****************************************************

	IMenuItemView getMenuItemView(int id);

	void updatePagesSize();
}
