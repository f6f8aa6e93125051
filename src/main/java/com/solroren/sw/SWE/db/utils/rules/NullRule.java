/*
 * Replaces a value equal to the null marker with SQL null; getAsString lets a non-string value
 * such as the integer 0 match the marker "0".
 */
package com.solroren.sw.SWE.db.utils.rules;

import android.content.ContentValues;

public class NullRule extends RuleCommand
{
	private final String pColumnName;
	private final String pColumnNullValue;
	
	public NullRule(String columnName, String columnNullValue)
	{
		this.pColumnName = columnName;
		this.pColumnNullValue = columnNullValue;
	}
	
	@Override
	public void invoke(ContentValues values)
	{		
        if (values.containsKey(pColumnName) && pColumnNullValue.equals(values.getAsString(pColumnName))) {
		    values.putNull(pColumnName);
        }
	}
}
