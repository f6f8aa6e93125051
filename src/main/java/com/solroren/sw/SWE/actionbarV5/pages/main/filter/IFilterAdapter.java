/*
 * Supplies filter views for the page's popup and clears the filter on request.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.filter;

import android.view.View;

public interface IFilterAdapter {
    
    public View getPopupWindowContentView();
    
    public View[] getPopupWindowContentViews();

	void cleanFilter();

}
