/*
 * Holds the state of the order-execution filter widgets: two flags and the filter list. It adds
 * helpers that test or set the checked state of every row at once.
 */
package com.solroren.sw.SWE.other_model;

/**
 * Class to hold current state of filter widgets
 */
@Deprecated
public class OrderExecutionFilterStateHolder {

	public boolean ordersOnly = false;

	public boolean executionAll = true;

	//list of all filter and their state(checked/unchecked)
	public OrderExecutionFilterArrayList orderExecutionFilters = new OrderExecutionFilterArrayList(0);

	/**
	 * Stops at the first unchecked row. An empty list gives true.
	 */
	public boolean isExecutionCheckedAll() {
		boolean checkAllValue = true;
		for (OrderExecutionFiltersRowModel row : orderExecutionFilters)
			if (!row.isChecked()) {
				checkAllValue = false;
				break;
			}
		return checkAllValue;
	}

	/**
	 * Stops at the first checked row. An empty list also gives true, so both helpers are true for
	 * an empty list.
	 */
	public boolean isExecutionUncheckedAll() {
		boolean uncheckAllValue = true;
		for (OrderExecutionFiltersRowModel row : orderExecutionFilters)
			if (row.isChecked()) {
				uncheckAllValue = false;
				break;
			}
		return uncheckAllValue;
	}

	public void setExecutionCheckAll(boolean value) {
		for (OrderExecutionFiltersRowModel row : orderExecutionFilters)
			row.setChecked(value);
	}

}
