/*
 * Runs an SQL rule that lists selectable values and keeps them in a map from a Value, built by
 * ValueFactory from the name column, to that value's codes and sort order. proceed() replaces
 * [key] with 'all', clears the map and adds one entry per result row. The row's columns 0 to 3
 * give the name, external code, internal code and sort order. Callers then read the map, test
 * hasValues() or take getFirstValue().
 */
package com.solroren.sw.module.questionnaire.components.rule_expr_holders;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.components.Value;
import com.solroren.sw.module.questionnaire.components.ValueFactory;

import java.util.HashMap;
import java.util.Map;

public class MultiValueRuleHolder
{
    private String mSqlRule;
    /**
     * HashMap keeps no iteration order, so the sortOrder in Codes is the only ordering carried
     * over from the query. A later row whose name produces an equal key overwrites the earlier
     * one.
     */
    private HashMap<Value<?>, Codes> mValuesMap;

    public static final int IDX_NAME_COLUMN = 0;
    public static final int IDX_EXTERNAL_CODE_COLUMN = 1;
    public static final int IDX_INTERNAL_CODE_COLUMN = 2;
    public static final int IDX_SORT_ORDER_COLUMN = 3;

    public MultiValueRuleHolder(String sqlRule)
    {
        mSqlRule = sqlRule;
        mValuesMap = new HashMap<>();
    }

    public HashMap<Value<?>, Codes> getValuesMap()
    {
        return mValuesMap;
    }

    /**
     * get first element in HashMap<Value<?>, Codes>
     *
     * @return first element in HashMap
     */
    public Map.Entry<Value<?>, Codes> getFirstValue()
    {
        // Returns whichever entry the HashMap iterates first. That is not necessarily the first
        // query row or the lowest sortOrder. Returns null when the map is empty.
        for (Map.Entry<Value<?>, Codes> entry : mValuesMap.entrySet())
            return entry;
        return null;
    }

    public boolean hasValues()
    {
        return !mValuesMap.isEmpty();
    }

    public MultiValueRuleHolder proceed()
    {
        if (!TextUtils.isEmpty(mSqlRule))
        {
            String sql = mSqlRule.replace("[key]", "'all'");
            try (Cursor cursor = MainDbProvider.query(sql))
            {
                // Clearing here means a repeated proceed replaces the values instead of adding to
                // them. It also leaves the map empty when the query returns no rows.
                mValuesMap.clear();
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {
                        String name = cursor.getString(IDX_NAME_COLUMN);
                        String extCode = cursor.getString(IDX_EXTERNAL_CODE_COLUMN);
                        String intCode = cursor.getString(IDX_INTERNAL_CODE_COLUMN);
                        int sortOrder = cursor.getInt(IDX_SORT_ORDER_COLUMN);
                        // Null or empty codes are stored as "", so Codes built here never hold
                        // null strings.
                        mValuesMap.put(ValueFactory.createValue(name),
                                new Codes(TextUtils.isEmpty(extCode) ? "" : extCode,
                                        TextUtils.isEmpty(intCode) ? "" : intCode, sortOrder));
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e)
            {
                // Blanking the rule makes later proceed calls skip the query. The map keeps
                // whatever it held when the exception was thrown.
                mSqlRule = "";
                e.printStackTrace();
            }
        }
        return this;
    }

    public static class Codes
    {
        public String externalCode;
        public String internalCode;
        public int sortOrder;

        public Codes(String extCode, String intCode, int intSortOrder)
        {
            externalCode = extCode;
            internalCode = intCode;
            sortOrder = intSortOrder;
        }
    }

}
