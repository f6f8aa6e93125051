package com.solroren.sw.corelib.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses get empty SQL lists but cannot use or override hasData and getCheckRule, which always
 * throw.
 */
public class AbsCommonController implements Controller {
	/* Do not use this method in class AbsCommonController and subclasses
	 *
	 * Use:
	 * @see AbsController.hasData(ContentValues oldData)
	 */
	@Override
	public final boolean hasData(ContentValues oldData) {
		throw new RuntimeException("Not implemented. Do not use");
	}
	
	@Override
	public List<String> getSQLtoSave(ContentValues data) {
		// A new mutable list on every call, so callers may add to it.
		return new ArrayList<String>();
	}
	
	@Override
	public List<String> getSQLtoCancel(ContentValues data) {
		return new ArrayList<String>();
	}	

	/* Do not use this method in class AbsCommonController and subclasses
	 * Use:
	 * @see AbsController.getCheckRule(ContentValues oldData)
	 */
	@Override
	public final List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues EventData) {
		throw new RuntimeException("Not implemented. Do not use");
	}
}
