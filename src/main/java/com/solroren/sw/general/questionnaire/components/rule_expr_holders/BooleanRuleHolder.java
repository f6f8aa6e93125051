/*
 * Evaluates an SQL rule with [key] bound to 'all' and stores whether it yields a nonzero first
 * value. Validity starts true, so an empty rule stays valid, and isValid reflects the query only
 * after proceed.
 */
package com.solroren.sw.general.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.core.db.collection.DbBase;

public class BooleanRuleHolder {
    protected String mSqlRule;
    protected boolean mIsValid = true;

    public BooleanRuleHolder(String sqlRule) {
        mSqlRule = sqlRule;
    }

    public BooleanRuleHolder proceed() {
        if (defined()) {
            Cursor c = DbBase.open(mSqlRule.replace("[key]","'all'"));
            try {
                mIsValid = getValueFromCursor(c);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return this;
    }

    public boolean isValid(){
        return mIsValid;
    }

    public boolean defined(){
        return !TextUtils.isEmpty(mSqlRule);
    }

    protected boolean getValueFromCursor (Cursor cursor){
        boolean validate = false;
        if (cursor != null){
            // A null cursor or an empty result counts as false, not the default true.
            if (cursor.moveToFirst()){
                validate = cursor.getInt(0) != 0;
            }
        }
        return validate;
    }
}
