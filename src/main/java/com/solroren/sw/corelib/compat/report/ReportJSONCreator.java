/*
 * Turns a query cursor into a JSON string with a "column" object and a "data" array;
 * prepareColumnNames must run before prepareData because it fills mColumnNames, which sets the
 * column count and row keys.
 */
package com.solroren.sw.corelib.compat.report;

import android.database.Cursor;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportJSONCreator {
	private LinkedList<String> mColumnNames = new LinkedList<>();
	
	public String create(Cursor cursor){
		JSONObject json = new JSONObject();
		try {
			json.put("column", prepareColumnNames(cursor));
			json.put("data", prepareData(cursor));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}

	private JSONObject prepareColumnNames(Cursor cursor) throws JSONException {
		JSONObject jsonColumn = new JSONObject();
		int columnsCount = cursor.getColumnCount();
		for (int i = 0; i < columnsCount; i++) {
			// Rows use lowercase keys while "column" keeps the original, e.g. column 0 "Id" gives
			// "0":"Id" there and key "id" in each row.
			mColumnNames.add(cursor.getColumnName(i).toLowerCase());
			jsonColumn.put("" + i, cursor.getColumnName(i));
		}
		jsonColumn.put("length", columnsCount);

		return jsonColumn;
	}

	private JSONArray prepareData(Cursor cursor) throws JSONException {
		JSONArray jsonData = new JSONArray();
		int columnsCount = mColumnNames.size();

		// Rows are read from the cursor's current position on, every value as a string.
		while (cursor.moveToNext()) {
			JSONObject jsonObj = new JSONObject();

			for (int i = 0; i < columnsCount; i++) {
				jsonObj.put(mColumnNames.get(i), cursor.getString(i));
			}

			jsonData.put(jsonObj);
		}

		return jsonData;
	}
}
