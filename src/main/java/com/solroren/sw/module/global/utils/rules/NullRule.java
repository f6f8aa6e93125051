/*
 * Replaces a column's value with SQL NULL when its string form equals the configured null value;
 * with null value "-1", an entry of -1 becomes NULL.
 */
package com.solroren.sw.module.global.utils.rules;

import android.content.ContentValues;

public class NullRule extends RuleCommand
{
    private final String pColumnName;
    private final String pColumnNullValue;

    public NullRule(String columnName, String columnNullValue)
    {
        pColumnName = columnName;
        pColumnNullValue = columnNullValue;
    }

    @Override
    public void invoke(ContentValues values)
    {
        if (values.containsKey(pColumnName)
                && pColumnNullValue
                .equals(values.getAsString(pColumnName)))
        {
            values.putNull(pColumnName);
        }
    }
}
