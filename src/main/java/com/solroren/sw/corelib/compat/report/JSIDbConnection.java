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

		try (Cursor cursor = MainDbProvider.query(querySql)) {
            json = new ReportJSONCreator().create(cursor);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return json;
	}
}
