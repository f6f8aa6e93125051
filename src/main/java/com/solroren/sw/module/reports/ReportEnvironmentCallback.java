/*
 * Single-method callback taking a ContentValues of report environment values and a set of
 * EReportActivity values.
 */
package com.solroren.sw.module.reports;

import android.content.ContentValues;

import com.solroren.sw.module.global.enums.EReportActivity;

import java.util.HashSet;

public interface ReportEnvironmentCallback {
    void getReportEnvironment(ContentValues contentValues, HashSet<EReportActivity> list);
}
