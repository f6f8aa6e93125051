/*
 * Overwrites the column with the default only when the values already contain it, so values that
 * leave the column out are not changed; the Julian markers resolve at each invoke.
 */
package com.solroren.sw.SWE.db.utils.rules;

import android.content.ContentValues;

import com.solroren.sw.SWE.db.utils.RuleKeeper;

public class UpdateRule extends RuleCommand
{
	private final String pColumnName;
	private final String pColumnDefaultValue;
	
	public UpdateRule(String columnName, String columnDefaultValue)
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
        if (values.containsKey(pColumnName))
			values.put(pColumnName, defaultValue);
	}
}
