/*
 * Default IActionBarAdapter that supplies no menu, filter, notification, sort or search adapter
 * and turns off both template flags. Only showSave is configurable, through the constructor.
 * Subclasses override the getters for the parts of the bar they need.
 */
package com.solroren.sw.SWE.actionbarV5;

import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.INotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;

public abstract class AbsActionBarAdapter implements IActionBarAdapter {
	
	private boolean mShowSave = false;
	
	/**
	 * Without an argument, the save control is not requested.
	 */
	public AbsActionBarAdapter() {
		this(false);
	}
	
	public AbsActionBarAdapter(boolean showSave) {
		mShowSave = showSave;
	}

	@Override
	public IMenuAdapter getMenuAdapter() {
		return null;
	}

	@Override
	public IFilterAdapter getFilterAdapter() {
		return null;
	}

	@Override
	public INotificationAdapter getNotificationAdapter() {
		return null;
	}

	@Override
	public ISortAdapter getSortAdapter() {
		return null;
	}

	@Override
	public ISearchAdapter getSearchAdapter() {
		return null;
	}

	@Override
	public boolean showSave() {
		return mShowSave ;
	}

	@Override
	public boolean showSaveTemplate() {
		return false;
	}

	@Override
	public boolean isEnableShowTemplate() {
		return false;
	}
}
