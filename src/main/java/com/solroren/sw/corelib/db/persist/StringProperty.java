/*
 * Wraps a String and writes it into ContentValues under the given name when prepared for saving.
 */
package com.solroren.sw.corelib.db.persist;

import android.content.ContentValues;

public class StringProperty extends Property<String>
{
	public StringProperty(String value)
	{
		super(value);
	}

	@Override
	public void prepareForSave(String name, ContentValues cv) {
		cv.put(name, mValue);
	}
}
