/*
 * Offers the action bar's existing filter area, found by id in the bar's parent view, as the
 * single filter popup content.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.filter;

import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;

public class AbsSmartFilterAdapter extends AbsFilterAdapter {
	
	private static final int FILTER_SIZE_HIDE = 0;
	
	private View mFilterArea;
	
	public AbsSmartFilterAdapter(ISWActionBar pIActionBar) {
		mFilterArea = pIActionBar.getParentView().findViewById(R.id.action_bar_widget_filters);
	}
	
	/**
     * Return The <code>View</code> which will be displayed 
     */
	@Override
    public View getPopupWindowContentView() {
        return mFilterArea;
    }

	@Override
	public View[] getPopupWindowContentViews() {
		return null;
	}
	
	@Override
	public void cleanFilter() {
	}
	
	/**
	 * Detaches the area from its parent and zeroes its stored size, then drops the reference, so
	 * later content requests return null and repeated calls do nothing.
	 */
	public void removeFilterArea() {
		if (mFilterArea != null) {
			ViewGroup.LayoutParams params = mFilterArea.getLayoutParams();
			params.height = FILTER_SIZE_HIDE;
			params.width = FILTER_SIZE_HIDE;
			((ViewGroup) (mFilterArea.getParent())).removeView(mFilterArea);
			mFilterArea = null;
		}
	}
}
