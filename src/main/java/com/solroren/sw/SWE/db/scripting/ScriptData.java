/*
 * Holds versioned script sets and upgrades a database one version at a time.
 * updateDatabaseToVersion reads the current version and runs the scripts for each later version up
 * to the target. For example, at version 2 with target 5, it runs the sets for versions 3, 4 and
 * 5.
 */
package com.solroren.sw.SWE.db.scripting;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.ISQLDatabase;

public class ScriptData {

	private static final String TAG = ScriptData.class.getSimpleName();
	private final List<ScriptActionSet> mSets = new ArrayList<ScriptActionSet>();

	public void addActionSet(ScriptActionSet set) {
		mSets.add(set);
	}

	/**
	 * Returns the first set added with this version, so a later duplicate is never run; returns
	 * null when no set has this version.
	 */
	protected ScriptActionSet getVersionScripе(int version) {
		ScriptActionSet ret = null;
		for (ScriptActionSet action : mSets) {
			if (action.getVersion() == version) {
				ret = action;
				break;
			}
		}
		return ret;
	}
	
	public void executeVersionScript(ISQLDatabase db, int version) {

		ScriptActionSet set = getVersionScripе(version);

		// A version with no registered set is skipped silently.
		if (set != null)
			for (ScriptActionSet.ScriptAction act : set.getActionList()) {
				// Each statement is logged before it runs; an exception from execSQL stops the
				// rest of this set and the whole upgrade loop.
				Log.w(TAG, act.getAction());
				db.execSQL(act.getAction());
			}
	}

	public void updateDatabaseToVersion(ISQLDatabase db, int version) {
		int currentVersion = db.getVersion();
		while (currentVersion < version) {
			currentVersion++;
			executeVersionScript(db, currentVersion);
		}
	}
	
	public void clear() {
		mSets.clear();
	}
}
