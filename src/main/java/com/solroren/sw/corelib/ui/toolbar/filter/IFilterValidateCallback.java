package com.solroren.sw.corelib.ui.toolbar.filter;

/**
 * Extends validation logic for filter fragment. Custom implementation shares
 * validate logic with ui and sql query requests.
 */
public interface IFilterValidateCallback {

    boolean filterValidate(String tag);

    /**
     * Variant that validates the given text for the filter view with this id.
     */
    boolean filterValidate(String text, int filterViewId);

    String getFilterSqlExpression(); //should return sql expression that fits into WHERE condition
}
