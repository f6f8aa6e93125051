/*
 * Wraps a Boolean and writes it into ContentValues under the given name when prepared for saving.
 */
package com.solroren.sw.corelib.db.persist;

import android.content.ContentValues;

public class BooleanProperty extends Property<Boolean>
{
	public BooleanProperty(Boolean value)
	{
		super(value);
	}

	@Override
	public void prepareForSave(String name, ContentValues cv) {
		cv.put(name, mValue);
	}
}
