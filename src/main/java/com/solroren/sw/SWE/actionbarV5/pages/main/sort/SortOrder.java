/*
 * Builds the body of an SQL ORDER BY clause from columns and their sort directions. The
 * LinkedHashMap keeps insertion order, so putting an existing column again changes its direction
 * but not its position.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.sort;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SortOrder {

	private final HashMap<String, eSortType> mSortOrders = new LinkedHashMap<String, eSortType>();
	
	/**
	 * Every listed column starts ascending; a column already present keeps its place and is reset
	 * to ascending.
	 */
	public void setSortProjection(String[] projection) {
		for (String column : projection) {
			mSortOrders.put(column, eSortType.eAsc);
		}
	}
	
	public void setSortOrder(String column, eSortType type) {
		mSortOrders.put(column, type);
	}
	
	public void clearSortOrder() {
		mSortOrders.clear();
	}
	
	public void removeSortOrder(String column) {
		mSortOrders.remove(column);
	}
	
	/**
	 * Example: {name: eAsc, date: eOff, sum: eDesc} gives "name ASC,sum DESC"; off columns are
	 * skipped, and when no column is sorted the result is an empty string.
	 */
	public String getSortOrder() {
		String resultSql = "";
		boolean isFirst = true;
		for (Map.Entry<String, eSortType> entry: mSortOrders.entrySet()) {
			String column = entry.getKey();
			eSortType order = entry.getValue();
			switch (order) {
			case eAsc:
				resultSql += (isFirst ? "" : ",") + column + " ASC";
				isFirst = false;
				break;
			case eDesc:
				resultSql += (isFirst ? "" : ",") + column + " DESC";
				isFirst = false;
				break;
			default:
				break;
			}
		}
		
		return resultSql;
	}
}
