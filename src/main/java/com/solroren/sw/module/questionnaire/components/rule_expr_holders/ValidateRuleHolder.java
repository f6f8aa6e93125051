/*
 * Resolves the query's placeholders before running it. [key] becomes the question id without its
 * first two characters, or 'all' when the id is null. $BAD$ becomes the localized unanswered-page
 * message. The first column of the first row becomes the error text, and isValid() is true when
 * that text is null or empty.
 */
package com.solroren.sw.module.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.questionnaire.R;

/**
 * This holder runs the validation SQL-query of a Question with the question key as parameter
 * and keeps the error text it returns (no text means the data is valid)
 */

public class ValidateRuleHolder
{
    private String  mSqlRule;
    private String  mErrorText;

    public ValidateRuleHolder(String sqlRule)
    {
        mSqlRule = sqlRule;
    }

    /**
     * A preset error text makes isValid() false until a proceed with a non-empty rule replaces it.
     */
    public ValidateRuleHolder(String sqlRule, String errorText)
    {
        mSqlRule = sqlRule;
        mErrorText = errorText;
    }

    public String getErrorText()
    {
        return mErrorText;
    }
    public boolean isValid()
    {
        return TextUtils.isEmpty(mErrorText);
    }

    public ValidateRuleHolder proceed(String questionId)
    {
        if (!TextUtils.isEmpty(mSqlRule))
        {
            // For example, an id of ab42 yields the argument '42'.
            String questionIdArg = (questionId == null ? "all" : questionId.substring(2));
            String sql = mSqlRule.replace("[key]", "'" + questionIdArg + "'")
                                 .replace("$BAD$", CoreApplication.getContext().getString(R.string.msg_questionnaire_pager_unanswered));
            try (Cursor cursor = MainDbProvider.query(sql))
            {
                // Reset before reading, so a query with no rows counts as valid and any earlier
                // error is discarded.
                mErrorText = null;
                if (cursor != null && cursor.moveToFirst())
                    mErrorText = cursor.getString(0);
            }
        }
        return this;
    }

    public String getSqlRule()
    {
        return mSqlRule;
    }
}
