/*
 * Callback that receives a column id and the sort state that column has just moved to.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.sort;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;

public interface IColumnCheckListener {

	public void onToggleColumn(int columnId, eSortType newState);
	
}
