/*
 * Holds one value; the base prepareForSave writes nothing, so subclasses override it to fill
 * ContentValues.
 */
package com.solroren.sw.corelib.db.persist;

import android.content.ContentValues;

public class Property<T>
{
	T mValue;
	
	public Property(T value)
	{
		mValue = value;
	}
	
	public void prepareForSave(String name, ContentValues cv) {}

	public T getValue()
	{
		return mValue;
	}
}
