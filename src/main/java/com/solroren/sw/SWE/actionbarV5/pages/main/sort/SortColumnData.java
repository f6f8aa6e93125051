/*
 * Holds one sortable column's label resource and its current sort state, and maps that state to an
 * icon. A three-state column cycles off, ascending, descending; a two-state column only switches
 * between off and ascending. The icons are loaded once into a static array, from the application
 * context, when the class is first used.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.sort;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import android.graphics.drawable.Drawable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class SortColumnData {
	
	private final boolean mIsThreeState;
	private final int mColumnLabel;
	private eSortType mSortType;
	
	/**
	 * Indexed by getDrawableState: 0 for ascending, 1 for descending, 2 for any other state.
	 */
	private static Drawable[] sDrawableStates = {
		SalesWorksApplication.getContext().getResources().getDrawable(R.drawable.ic_sort_asc),
		SalesWorksApplication.getContext().getResources().getDrawable(R.drawable.ic_sort_desc),
		SalesWorksApplication.getContext().getResources().getDrawable(R.drawable.ic_sort_off)};
	
	public SortColumnData(int columnLabel) {
		this(columnLabel, true);
	}
	
	public SortColumnData(int columnLabel, boolean isThreeState) {
		mIsThreeState = isThreeState;
		mColumnLabel = columnLabel;
		mSortType = eSortType.eOff;
	}
	
	public int getColumnLabel() {
		return mColumnLabel;
	}
	
	public eSortType getSortOrder() {
		return mSortType;
	}
	
	public boolean isChecked() {
		return mSortType != eSortType.eOff;
	}
	
	public void setSortOrder(eSortType newSortType) {
		if (mIsThreeState) {
			mSortType = newSortType;
		}
		else {
			// A two-state column turns a descending request into ascending; any value other than
			// ascending or descending becomes off.
			mSortType = (newSortType == eSortType.eAsc || newSortType == eSortType.eDesc) ?
					eSortType.eAsc : eSortType.eOff;
		}
	}
	
	public void toggle() {
		if (mIsThreeState) {
			// Example: three clicks on a three-state column that starts off give ascending, then
			// descending, then off again.
			mSortType = (mSortType == eSortType.eOff) ? eSortType.eAsc : 
				(mSortType == eSortType.eAsc) ? eSortType.eDesc : 
				eSortType.eOff;
		}
		else {
			mSortType = (mSortType == eSortType.eOff) ? eSortType.eAsc : eSortType.eOff;
		}
	}
	
	public Drawable getDrawableState() {
		Drawable drawable = null; 
		switch (mSortType) {
		case eAsc:
			drawable = sDrawableStates[0];
			break;
		case eDesc:
			drawable = sDrawableStates[1];
			break;
		default:
			drawable = sDrawableStates[2];
			break;
		}
		return drawable;
	}
}
