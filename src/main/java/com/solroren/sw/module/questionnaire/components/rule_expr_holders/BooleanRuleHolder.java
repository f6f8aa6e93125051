/*
 * Evaluates an SQL rule as a yes/no flag. proceed() puts the literal 'all' in place of each [key]
 * placeholder, runs the query, and reads the first column of the first row as a boolean, where any
 * nonzero value means true.
 */
package com.solroren.sw.module.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;

public class BooleanRuleHolder
{
    protected String mSqlRule;
    /**
     * Starts as true, so an undefined rule counts as valid. A query that returns no rows leaves
     * the previous value in place.
     */
    protected boolean mIsValid = true;

    public BooleanRuleHolder(String sqlRule)
    {
        mSqlRule = sqlRule;
    }

    public BooleanRuleHolder proceed()
    {
        if (defined())
        {
            // [key] is always evaluated with the "all" value
            String sql = mSqlRule.replace("[key]", "'all'");

            try (Cursor cursor = MainDbProvider.query(sql)) {
                if (cursor != null && cursor.moveToFirst()) {
                    mIsValid = cursor.getInt(0) != 0;
                }
            }
        }
        return this;
    }

    public boolean isValid()
    {
        return mIsValid;
    }

    public boolean defined()
    {
        return !TextUtils.isEmpty(mSqlRule);
    }
}
