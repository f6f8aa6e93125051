/*
 * Holds an arbitrary value and inherits the base prepareForSave, which writes nothing.
 */
package com.solroren.sw.corelib.db.persist;

public class ObjectProperty extends Property<Object>
{
	public ObjectProperty(Object value)
	{
		super(value);
	}
}
