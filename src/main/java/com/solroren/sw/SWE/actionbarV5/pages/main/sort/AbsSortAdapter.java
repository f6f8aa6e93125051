/*
 * Base sort adapter whose defaults do nothing: getColumnsList returns null, and column toggles and
 * sort clearing are ignored until a subclass overrides them.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.sort;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import android.util.SparseArray;

public abstract class AbsSortAdapter implements ISortAdapter {
	
	@Override
	public SparseArray<SortColumnData> getColumnsList() {
		return null;
	}
	
	@Override
	public void onToggleColumn(int id, eSortType type) {
		
	}
	
	@Override
	public void cleanSort() {
		
	}

}
