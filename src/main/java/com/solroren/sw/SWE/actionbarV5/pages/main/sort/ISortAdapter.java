/*
 * Sort adapter contract: supplies the columns keyed by id, receives column toggles, and clears
 * sorting.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.sort;

import android.util.SparseArray;

public interface ISortAdapter extends IColumnCheckListener {

	public SparseArray<SortColumnData> getColumnsList();
	
	public void cleanSort();
}
