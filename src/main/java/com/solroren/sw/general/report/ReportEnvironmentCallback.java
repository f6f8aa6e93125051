/*
 * Declares a callback that fills report environment parameters and the set of allowed report
 * activity types.
 */
package com.solroren.sw.general.report;

import android.content.ContentValues;

import com.solroren.sw.SWE.enums.EReportActivity;

import java.util.HashSet;

public interface ReportEnvironmentCallback {
	public void getReportEnvironment(ContentValues envParameters, HashSet<EReportActivity> allowedReportType);
}
