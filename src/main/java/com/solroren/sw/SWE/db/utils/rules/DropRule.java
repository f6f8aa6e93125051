/*
 * Removes the column from the values so it is not written; a missing key is left as is.
 */
package com.solroren.sw.SWE.db.utils.rules;

import android.content.ContentValues;

public class DropRule extends RuleCommand
{
	private final String pColumnName;
	
	public DropRule(String columnName)
	{
		this.pColumnName = columnName;
	}
	
	@Override
	public void invoke(ContentValues values)
	{		
		values.remove(pColumnName);
	}
}
