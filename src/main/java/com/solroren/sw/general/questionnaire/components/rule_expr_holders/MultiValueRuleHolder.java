/*
 * Runs an SQL rule with [key] bound to 'all' and turns each result row into a map entry. The key
 * is a Value built from column 0 and the entry holds the external code from column 1. proceed
 * fills the map and the getters then expose it; until proceed runs, the map is empty.
 */
package com.solroren.sw.general.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.components.Value;
import com.solroren.sw.general.questionnaire.components.ValueFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides access to rule and retrieved values
 */
public class MultiValueRuleHolder {
    private String mSqlRule;

    private HashMap<Value<?>, String> mValuesMap;
    public static final int IDX_NAME_COLUMN = 0;
    public static final int IDX_EXTERNAL_CODE_COLUMN = 1;


    public MultiValueRuleHolder(String sqlRule) {
        mSqlRule = sqlRule;
        mValuesMap = new HashMap<>();
    }

    public HashMap<Value<?>, String> getValuesMap() {
        return mValuesMap;
    }
    /**
     * HashMap has no defined order, so the "first" entry is whichever the iteration yields; null
     * when the map is empty.
     */
    public Map.Entry<Value<?>, String> getFirstValue(){
        Iterator<Map.Entry<Value<?>, String>> it = mValuesMap.entrySet().iterator();
        return it.hasNext() ? it.next() : null;
    }
    public boolean hasValues(){
        return !mValuesMap.isEmpty();
    }

    public MultiValueRuleHolder proceed(){
        if (!TextUtils.isEmpty(mSqlRule)) {
            Cursor c = DbBase.open(mSqlRule.replace("[key]","'all'"));
            // Clearing after opening makes each call replace the previous results, while an empty
            // rule leaves them untouched. Rows whose Values are equal as keys collapse into one
            // entry, and the last row's code wins; a null or empty code is stored as "".
            mValuesMap.clear();
            if (c != null) {
                if (c.moveToFirst()) {
                    do{
                        Value<?> value = ValueFactory.createValue(c.getString(IDX_NAME_COLUMN));
                        String externalCode = c.getString(IDX_EXTERNAL_CODE_COLUMN);
                        mValuesMap.put(value, TextUtils.isEmpty(externalCode) ? "" : externalCode);
                    }while (c.moveToNext());
                }
                c.close();
            }
        }
        return this;
    }
}
