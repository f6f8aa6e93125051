/*
 * Runs an SQL query and returns its rows as JSON text built by ReportJSONCreator; any failure is
 * logged and yields null instead of throwing.
 */
package com.solroren.sw.general.report;

import android.database.Cursor;
import android.util.Log;

import com.solroren.sw.core.db.collection.DbBase;

public class JSIDbConnection {

    private static final String TAG = JSIDbConnection.class.getSimpleName();

    public String PrepareJSON(String sql) {
        String result = null;
        try {
            Cursor cursor = DbBase.open(sql);

            ReportJSONCreator creator = new ReportJSONCreator();
            result = creator.create(cursor);

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

}
