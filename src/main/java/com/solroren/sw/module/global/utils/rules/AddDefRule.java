/*
 * Puts a default value into ContentValues only when the column is absent, and leaves any value
 * already given untouched.
 */
package com.solroren.sw.module.global.utils.rules;

import android.content.ContentValues;

import com.solroren.sw.module.global.utils.RuleKeeper;

public class AddDefRule extends RuleCommand
{
    private final String pColumnName;
    private final String pColumnDefaultValue;

    public AddDefRule(String columnName, String columnDefaultValue)
    {
        pColumnName = columnName;
        pColumnDefaultValue = columnDefaultValue;
    }

    @Override
    public void invoke(ContentValues values)
    {
        String defaultValue = pColumnDefaultValue;

        // The Julian markers are resolved at invoke time, so each call gets the current date or
        // time; a null default throws NullPointerException here.
        if (pColumnDefaultValue.equals(RuleKeeper.JULIANDAY))
            defaultValue = getJulianDay();

        else if (pColumnDefaultValue.equals(RuleKeeper.JULIANTIME))
            defaultValue = getJulianTime();

        if (!values.containsKey(pColumnName))
            values.put(pColumnName, defaultValue);
    }
}
