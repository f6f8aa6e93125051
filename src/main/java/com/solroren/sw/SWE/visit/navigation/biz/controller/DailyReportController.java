/*
 * Reports whether daily reports exist for the outlet card row marked Edit=1, and supplies the
 * questionnaire response statements that cancel or save the working set.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

import java.util.Arrays;
import java.util.List;

public class DailyReportController extends AbsController{

	@Override
	public boolean hasData(ContentValues controllerData) {

		// Only the first Edit=1 row is checked, and no such row means no data; try-with-resources
		// closes the cursor on every path.
		try (Cursor data = MainDbProvider
				.query("SELECT OLCard_Id, OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit=1")) {
			return data.moveToFirst()
					? DbDailyReport.hasDailyReports(data.getLong(0), data.getLong(1), data.getInt(2))
					: false;
		}
	}

	/**
	 * Cancel and save both come from the questionnaire response module, not from daily report
	 * tables.
	 */
	@Override
	public List<String> getSQLtoCancel(ContentValues controllerData) {
		return Arrays.asList(DbQResponses.getDeleteWorkingSet());
	}

	@Override
	public List<String> getSQLtoSave(ContentValues controllerData) {
		return Arrays.asList(DbQResponses.getSaveWorkingSet());
	}
}
