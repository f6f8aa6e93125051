/*
 * Boolean rule that keeps its cursor open between calls. The first proceed opens it from the raw
 * rule, and later calls requery the same CursorOrder and reread mCursor. Unlike the parent, [key]
 * is not replaced and the cursor is not closed here.
 */
package com.solroren.sw.general.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class QuickValidRuleHolder extends BooleanRuleHolder {

    private Cursor mCursor;
    private CursorOrder mCursorOrder;

    public QuickValidRuleHolder(String sqlRule) {
        super(sqlRule);
    }

    @Override
    public QuickValidRuleHolder proceed() {
        if (!TextUtils.isEmpty(mSqlRule)) {
            if (mCursorOrder == null) {
                mCursorOrder = new CursorOrder(new SqlCommand(mSqlRule));
                mCursor = DbBase.open(mCursorOrder);
            } else {
                DbBase.requery(mCursorOrder);
            }
            mIsValid = getValueFromCursor(mCursor);
        }
        return this;
    }
}
