/*
 * Reads an integer column as a Boolean, where any non-zero value is true and 0 is false; saveValue
 * does nothing, so nothing is written back.
 */
package com.solroren.sw.SWE.db.cursor;

import android.database.Cursor;

import gueei.binding.cursor.CursorField;

public class BooleanField extends CursorField<Boolean> {

	public BooleanField(int columnIndex) {
		super(Boolean.class, columnIndex);
	}

	public BooleanField(String columnName) {
		super(Boolean.class, columnName);
	}

	@Override
	public Boolean returnValue(Cursor cursor) {
		return cursor.getInt(mColumnIndex) != 0;
	}

	@Override
	public void saveValue(Cursor cursor) {
	}
}
