/*
 * Adds the default only when the column is absent, so a value the caller supplied is kept; the
 * Julian day and time markers are replaced with values computed at each invoke.
 */
package com.solroren.sw.SWE.db.utils.rules;

import android.content.ContentValues;

import com.solroren.sw.SWE.db.utils.RuleKeeper;

public class AddDefRule extends RuleCommand
{
	private final String pColumnName;
	private final String pColumnDefaultValue;
	
	public AddDefRule(String columnName, String columnDefaultValue)
	{
		this.pColumnName = columnName;
		this.pColumnDefaultValue = columnDefaultValue;		
	}
	
	@Override
	public void invoke(ContentValues values)
	{
		String defaultValue = pColumnDefaultValue;
		if(pColumnDefaultValue.equals(RuleKeeper.JULIANDAY))
			defaultValue = getJulianDay();
		else
			if(pColumnDefaultValue.equals(RuleKeeper.JULIANTIME))
				defaultValue = getJulianTime();
			else
				defaultValue = pColumnDefaultValue;
		if(!values.containsKey(pColumnName))
			values.put(pColumnName, defaultValue);
	}
}
