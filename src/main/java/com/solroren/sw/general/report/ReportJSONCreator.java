/*
 * Turns a database cursor into a JSON string with two parts: a "column" object that maps each
 * column index, as a string key, to its name plus a "length" count, and a "data" array with one
 * object per row, keyed by column name. create builds the column part first because that step
 * fills mColumnNames, which prepareData then walks for every row. The cursor's position is saved
 * at the start and restored at the end.
 */
package com.solroren.sw.general.report;

import android.database.Cursor;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportJSONCreator {
    /**
     * Filled by prepareColumnNames and read by prepareData, so column order here decides which
     * names each row object receives.
     */
    private LinkedList<String> mColumnNames = new LinkedList<String>();

    public String create(Cursor cursor) {
        int oldPosition = cursor.getPosition();

        JSONObject res = new JSONObject();
        try {
            res.put("column", prepareColumnNames(cursor));
            res.put("data", prepareData(cursor));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The data pass moves the cursor to each row, so this puts the caller back where it was,
        // even after a JSON error.
        cursor.moveToPosition(oldPosition);
        return res.toString();
    }

    private JSONObject prepareColumnNames(Cursor cursor) throws JSONException {
        JSONObject res = new JSONObject();
        int columnNumber = cursor.getColumnCount();
        for (int i = 0; i < columnNumber; i++) {
            mColumnNames.add(cursor.getColumnName(i));
            res.put(i + "", cursor.getColumnName(i));
        }
        res.put("length", columnNumber);
        return res;
    }

    private JSONArray prepareData(Cursor cursor) throws JSONException {
        JSONArray res = new JSONArray();
        JSONObject it;
        String value;
        int cursorCount = cursor.getCount();
        for (int i = 0; i < cursorCount; i++) {
            it = new JSONObject();
            cursor.moveToPosition(i);
            for (String column: mColumnNames) {
                // Every value is read as a string whatever its column type.
                value = cursor.getString(cursor.getColumnIndex(column));
                it.put(column, value);
            }
            res.put(it);
        }
        return res;
    }
}
