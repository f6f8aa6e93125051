/*
 * Wraps an Integer and writes it into ContentValues under the given name when saving.
 */
package com.solroren.sw.corelib.db.persist;

import android.content.ContentValues;

public class IntProperty extends Property<Integer>
{
	public IntProperty(Integer value)
	{
		super(value);
	}

	@Override
	public void prepareForSave(String name, ContentValues cv) {
		cv.put(name, mValue);
	}
}
