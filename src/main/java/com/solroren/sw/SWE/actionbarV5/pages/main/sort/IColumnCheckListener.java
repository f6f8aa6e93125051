package com.solroren.sw.SWE.actionbarV5.pages.main.sort;

public interface IColumnCheckListener {

	public void onToggleColumn(int columnId, eSortType newState);
	
}
