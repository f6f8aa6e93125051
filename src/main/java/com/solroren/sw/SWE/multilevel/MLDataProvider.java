/*
 * Supplies MLController with each tree level's items, the initially checked ids and per-item check
 * permission, and receives every check change.
 */
package com.solroren.sw.SWE.multilevel;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;

import java.util.ArrayList;

public interface MLDataProvider
{
	public boolean isCheckEnabled(String itemId);
	public void onCheckedChanged(String itemId, boolean checkState);
	public ArrayList<String> getCheckedItemsIds();
	public ArrayList<MLItemModel> getItemsListByLevel(int level);
}
