/*
 * A SqlCommand that also carries a SQL filter expression, plus a helper that reads that filter
 * from a CursorOrder.
 */
package com.solroren.sw.core.db.collection;

import android.support.annotation.NonNull;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class FilterSqlCommand extends SqlCommand {

	protected @NonNull String mSqlFilterExpression;
	
	/**
	 * Returns "" for a null order; otherwise the order's command provider must be a
	 * FilterSqlCommand, or the cast throws ClassCastException.
	 */
	public static String getSqlFilterSafe(CursorOrder cursorOrder){
		return cursorOrder != null? ((FilterSqlCommand)cursorOrder.getCmdProvider()).getSqlFilter() : "";
	}	
	

	public String getSqlFilter(){
		return mSqlFilterExpression;
	}
}
