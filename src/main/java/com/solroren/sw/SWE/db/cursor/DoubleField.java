/*
 * Reads a column as a Double through Cursor.getDouble; saveValue is empty, so values are never
 * written back to the cursor.
 */
package com.solroren.sw.SWE.db.cursor;

import android.database.Cursor;

import gueei.binding.cursor.CursorField;

public class DoubleField extends CursorField<Double> {

	public DoubleField(int columnIndex) {
		super(Double.class, columnIndex);
	}

	public DoubleField(String columnName) {
		super(Double.class, columnName);
	}

	@Override
	public Double returnValue(Cursor cursor) {
		return cursor.getDouble(mColumnIndex);
	}

	@Override
	public void saveValue(Cursor cursor) {
	}
}
