package com.solroren.sw.SWE.actionbarV5.pages.main.filter;

import android.view.View;

/**
 * Defaults: no content views and a cleanFilter that does nothing; subclasses override what they
 * supply.
 */
public abstract class AbsFilterAdapter implements IFilterAdapter {
	
	/**
	 * Return The <code>View</code> which will be displayed 
	 */
	@Override
	public View getPopupWindowContentView() {
		return null;
	}
	
	/**
	 * Set of <code>View</code> by which filter popup window will be filled
	 */
	@Override
	public View[] getPopupWindowContentViews() {
		return null;
	}

	@Override
	public void cleanFilter() {
	}
}
