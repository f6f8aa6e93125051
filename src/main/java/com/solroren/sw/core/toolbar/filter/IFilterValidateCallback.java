package com.solroren.sw.core.toolbar.filter;

public interface IFilterValidateCallback {

	/**
	 * Expression that other filters receive as the common dependency in filterValidate.
	 */
	String getFilterSqlExpression();

	boolean filterValidate(String validateDepend); // depend - common sql expression for filters that uses in validation
	                                               // of new filter
	                                               // Return 'true' if can open this filter
}
