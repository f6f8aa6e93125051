/*
 * Entry point for reading summary models from caller-built SQL; get() returns a new
 * SummaryDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

public abstract class SummaryDao {

	public static SummaryDao get() {
		return new SummaryDao_Impl();
	}

	public abstract RouteSummaryModel getRouteSummaryModel(String nameQuery);

	public abstract OrderSummaryModel getOrderSummaryModel(String nameQuery);

	public abstract OrderTotalSummaryModel getOrderTotalSummaryModel(String nameQuery);


}
