/*
 * Always writes the default into its column, whether or not the column is present, replacing any
 * value already given.
 */
package com.solroren.sw.module.global.utils.rules;

import android.content.ContentValues;

import com.solroren.sw.module.global.utils.RuleKeeper;

public class SetRule extends RuleCommand
{
    private final String pColumnName;
    private final String pColumnDefaultValue;

    public SetRule(String columnName, String columnDefaultValue)
    {
        pColumnName = columnName;
        pColumnDefaultValue = columnDefaultValue;
    }

    @Override
    public void invoke(ContentValues values)
    {
        String defaultValue = pColumnDefaultValue;

        // The Julian markers become the current date or time at each invoke; a null default throws
        // NullPointerException here.
        if (pColumnDefaultValue.equals(RuleKeeper.JULIANDAY))
            defaultValue = getJulianDay();

        else if (pColumnDefaultValue.equals(RuleKeeper.JULIANTIME))
            defaultValue = getJulianTime();

        values.put(pColumnName, defaultValue);
    }
}
