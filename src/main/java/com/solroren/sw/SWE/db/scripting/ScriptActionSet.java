/*
 * Groups the SQL statements for one database version in the order they were added; ScriptData
 * picks a set by getVersion and runs getActionList in list order.
 */
package com.solroren.sw.SWE.db.scripting;

import java.util.ArrayList;
import java.util.List;

class ScriptActionSet {

	private static final String TAG = ScriptActionSet.class.getSimpleName();
	private final List<ScriptAction> mItems = new ArrayList<ScriptAction>();
	private final int mVersion;

	ScriptActionSet(int version) {
		mVersion = version;
	}

	ScriptActionSet() {
		// Without an explicit version, the set has version 0.
		mVersion = 0;
	}

	public void addAction(int actionId, String scriptAction) {
		mItems.add(new ScriptAction(actionId, scriptAction));
	}

	public void addAction(String scriptAction) {
		// Statements added without an id get Integer.MAX_VALUE as their order value.
		mItems.add(new ScriptAction(Integer.MAX_VALUE, scriptAction));
	}

	public int getVersion() {
		return mVersion;
	}

	public List<ScriptAction> getActionList() {
		return mItems;
	}

	class ScriptAction {
		private final int mOrder;
		private final String mAction;

		public String getAction() {
			return mAction;
		}

		public int getOrder() {
			return mOrder;
		}

		ScriptAction(int order, String action) {
			mOrder = order;
			mAction = action;

		}
	}
}
