/*
 * Runs a validation query for one item or for all items and keeps its first cell as error text.
 * The holder is valid whenever no error text is held, including before proceed runs or when the
 * rule is empty.
 */
package com.solroren.sw.general.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;

public class ValidateRuleHolder {

    private String mErrorText;
    private String mSqlRule;

    public ValidateRuleHolder(String sqlRule) {
        mSqlRule = sqlRule;
    }

    public String getError(){
        return mErrorText;
    }

    public boolean isValid(){
        return TextUtils.isEmpty(mErrorText);
    }

    public ValidateRuleHolder proceed(String itemId) {
        if (!TextUtils.isEmpty(mSqlRule)) {
            // A null id becomes 'all'; otherwise the first two characters are dropped before
            // binding, so "xy123" becomes '123' and ids need at least two characters. $BAD$ is
            // replaced by the localized unanswered-question message.
            if (itemId == null) itemId = "all";
            else  itemId = itemId.substring(2);
            Cursor c = DbBase.open(mSqlRule.replace("[key]","'"+itemId+"'").replace("$BAD$", SalesWorksApplication.getContext().getString(R.string.msg_questionnaire_pager_unanswered)));
            mErrorText = null;
            if (c != null){
                if (c.moveToFirst()){
                    mErrorText = c.getString(0);
                }
                c.close();
            }
        }
        return this;
    }
    public String getSqlRule() {
        return mSqlRule;
    }
}
