/*
 * Configuration read by ISWActionBar.initActionBar: which sub-adapters (menu, filter,
 * notification, search, sort) the bar gets and whether save controls appear. A null sub-adapter
 * means that part is not supplied.
 */
package com.solroren.sw.SWE.actionbarV5;

import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.INotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;

public interface IActionBarAdapter {
	IMenuAdapter getMenuAdapter();
	IFilterAdapter getFilterAdapter();
	INotificationAdapter getNotificationAdapter();
	ISearchAdapter getSearchAdapter();
	ISortAdapter getSortAdapter();
	boolean showSave();
	boolean showSaveTemplate();
	boolean isEnableShowTemplate();
}
