package com.solroren.sw.corelib.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.util.List;

/**
 * Contract for a screen's data: change detection, save and cancel SQL, and pre-save check rules.
 */
public interface Controller {
    /**
     * Returns TRUE if some data were changed by user
     */
    boolean hasData(ContentValues oldDataSet);

    /* Get list of sql commands, that should be executed for saving data
     */
    List<String> getSQLtoSave(ContentValues data);

    /* Get list of sql commands, that should be executed for canceling data editing or adding
     */
    List<String> getSQLtoCancel(ContentValues data);

    /* Get check rules before data saving
    */
    List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues data);
}
