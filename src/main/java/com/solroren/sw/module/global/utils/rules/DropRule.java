/*
 * Removes its column from ContentValues, so that column is not written; a key that is absent stays
 * absent.
 */
package com.solroren.sw.module.global.utils.rules;

import android.content.ContentValues;

public class DropRule extends RuleCommand
{
    private final String pColumnName;

    public DropRule(String columnName)
    {
        pColumnName = columnName;
    }

    @Override
    public void invoke(ContentValues values)
    {
        values.remove(pColumnName);
    }
}
