/*
 * Overwrites the column with the default only when ContentValues already contains that column;
 * absent columns stay absent.
 */
package com.solroren.sw.module.global.utils.rules;

import android.content.ContentValues;

import com.solroren.sw.module.global.utils.RuleKeeper;

public class UpdateRule extends RuleCommand
{
    private final String pColumnName;
    private final String pColumnDefaultValue;

    public UpdateRule(String columnName, String columnDefaultValue)
    {
        pColumnName = columnName;
        pColumnDefaultValue = columnDefaultValue;
    }

    @Override
    public void invoke(ContentValues values)
    {
        String defaultValue = pColumnDefaultValue;

        // The markers are resolved before the presence check, so the current Julian date or time
        // is computed even when nothing is written.
        if (pColumnDefaultValue.equals(RuleKeeper.JULIANDAY))
            defaultValue = getJulianDay();

        else if (pColumnDefaultValue.equals(RuleKeeper.JULIANTIME))
            defaultValue = getJulianTime();

        if (values.containsKey(pColumnName))
            values.put(pColumnName, defaultValue);
    }
}
