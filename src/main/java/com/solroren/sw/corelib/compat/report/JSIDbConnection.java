package com.solroren.sw.corelib.compat.report;

import android.database.Cursor;
import android.webkit.JavascriptInterface;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

public class JSIDbConnection {
	private static final String TAG = "JSIDbConnection";

	@JavascriptInterface
	public String PrepareJSON(String querySql) {
		String json = null;

		try {
			// The page only reads: its statement runs with the connection query-only, within a
			// transaction so that no other thread's statement meets that mode.
			json = MainDbProvider.runInTransaction(() -> {
				MainDbProvider.execSQL("PRAGMA query_only = 1");
				try (Cursor cursor = MainDbProvider.query(querySql)) {
					return new ReportJSONCreator().create(cursor);
				} finally {
					MainDbProvider.execSQL("PRAGMA query_only = 0");
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return json;
	}
}
