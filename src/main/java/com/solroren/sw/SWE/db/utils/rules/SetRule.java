/*
 * Always writes the default into the column, overwriting any supplied value or adding the key; the
 * Julian markers resolve to the current day or time at each invoke.
 */
package com.solroren.sw.SWE.db.utils.rules;

import android.content.ContentValues;

import com.solroren.sw.SWE.db.utils.RuleKeeper;

public class SetRule extends RuleCommand
{
	private final String pColumnName;
	private final String pColumnDefaultValue;
	
	public SetRule(String columnName, String columnDefaultValue)
	{
		this.pColumnName = columnName;
		this.pColumnDefaultValue = columnDefaultValue;		
	}
	
	@Override
	public void invoke(ContentValues values)
	{
		String defaultValue = pColumnDefaultValue;
        if (pColumnDefaultValue.equals(RuleKeeper.JULIANDAY)) {
            defaultValue = getJulianDay();
        } else {
            if (pColumnDefaultValue.equals(RuleKeeper.JULIANTIME)) {
                defaultValue = getJulianTime();
            }
        }
		values.put(pColumnName, defaultValue);
	}
}
