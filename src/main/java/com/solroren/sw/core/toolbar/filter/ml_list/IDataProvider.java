/*
 * Supplies a root node, a cursor of a node's children, and a node's path.
 */
package com.solroren.sw.core.toolbar.filter.ml_list;

import android.database.Cursor;

import java.util.List;

public interface IDataProvider<T> {
	public T getZeroNode();
	
	public Cursor getQuery(T model);
	
	public List<T> getParrents(T model);
}
