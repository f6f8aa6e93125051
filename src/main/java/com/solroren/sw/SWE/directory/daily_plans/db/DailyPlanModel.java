/*
 * Holds one daily plan row, each field tagged with the column it maps to, and exposes the sales
 * volume as text with two decimals.
 */
package com.solroren.sw.SWE.directory.daily_plans.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DailyPlanModel {
	public static final int OUTLET_PLAN_TYPE = 1;
	public static final int UPL_PLAN_TYPE = 2;

	@Column(name = "Object_Id")
	public String Object_Id;

	@Column(name = "Name")
	public String name;

	@Column(name = "OLTradingName")
	public String OLTradingName;

	@Column(name = "PlanDate")
	public double planDate;

	@Column(name = "Status")
	public double status;

	@Column(name = "PlanType")
	public int planType;

	@Column(name = "SalesVolume")
	public double salesVolume;

	public static final int PLAN_SUPERVISOR_EDIT_STATUS = 3;
	/**
	 * The pattern always prints two fraction digits and at least one integer digit, and English
	 * symbols make the separator a dot whatever the device locale. For example, 1234.5 becomes
	 * "1234.50" and 0 becomes "0.00".
	 */
	private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat(
			"#########0.00", new DecimalFormatSymbols(Locale.ENGLISH));

	public String getSalesVolume() {
		return DECIMAL_FORMATTER.format(salesVolume);
	}
}
