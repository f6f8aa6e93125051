/*
 * Collects per-column rules for preparing ContentValues and SQL projection expressions. Each add
 * call stores a projection, either as fixed text formatted at once or as a ProjectionRule
 * formatted on each getProjection call. It also turns the update and insert Rule values into
 * RuleCommand objects, kept in two separate lists. performUpdate and performInsert run the
 * matching list in registration order over a ContentValues and change it in place.
 */
package com.solroren.sw.module.global.utils;

import android.content.ContentValues;

import com.solroren.sw.module.global.utils.rules.AddDefRule;
import com.solroren.sw.module.global.utils.rules.DropRule;
import com.solroren.sw.module.global.utils.rules.NullRule;
import com.solroren.sw.module.global.utils.rules.RuleCommand;
import com.solroren.sw.module.global.utils.rules.SetRule;
import com.solroren.sw.module.global.utils.rules.UpdateRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RuleKeeper
{
    public enum Rule
    {
        NO_ACTION,
        REMOVE,
        UPDATE_WITH_DEF,
        SET_TO_DEF,
        ADD_DEF
    }

    /**
     * Commands run in list order; each column adds its Rule command first and then its NullRule,
     * if it has one.
     */
    private ArrayList<RuleCommand> mArrayUpdateRules = new ArrayList<>();
    private ArrayList<RuleCommand> mArrayInsertRules = new ArrayList<>();

    /**
     * Maps each column name to its final select expression; getProjection rewrites the dynamic
     * entries into this map.
     */
    private HashMap<String, String> mHashMapProjection = new HashMap<>();
    /**
     * For each column, index 0 holds the null value String and index 1 the ProjectionRule; both
     * are read back by position with casts.
     */
    private HashMap<String, ArrayList<Object>> mHashMapDynamicProjection = new HashMap<>();

    public static final String P7 = "7";
    public static final String P2 = "2";
    public static final String P1 = "1";

    public static final String M1 = "-1";

    public static final String ZERO = "0";

    public static final String M1_DOUBLE = "-1.0";
    public static final String EMPTY_STR = "";
    public static final String P9 = "9";
    public static final String HYPHEN = "-";
    /**
     * Marker default values: the rules compare a default against these and put the current Julian
     * day or time in its place.
     */
    public static final String JULIANDAY = "_Jx8хD:";
    public static final String JULIANTIME = "_Jx8хT:";

    public static final String TIME_ZERO = "2415018.5";


    public void add(String pColumnName, String columnNullValue, String pColumnDefaultValue, Rule updateRule, Rule insertRule, String projectionExpression)
    {
        addProjection(pColumnName, columnNullValue, projectionExpression);
        addRule(updateRule, insertRule, pColumnName, columnNullValue, pColumnDefaultValue);
    }


    public void add(String pColumnName, String columnNullValue, String pColumnDefaultValue, Rule updateRule, Rule insertRule, ProjectionRule projectionExpression)
    {
        ArrayList<Object> projectionInfo = new ArrayList<>(2);
        projectionInfo.add(columnNullValue);
        projectionInfo.add(projectionExpression);

        // A later add for the same column replaces the earlier dynamic entry but leaves that
        // column's earlier rule commands in the lists.
        mHashMapDynamicProjection.put(pColumnName, projectionInfo);

        addRule(updateRule, insertRule, pColumnName, columnNullValue, pColumnDefaultValue);
    }


    private void addRule(Rule updateRule, Rule insertRule, String pColumnName, String columnNullValue, String pColumnDefaultValue)
    {
        // A null Rule adds no commands to that list, not even the NullRule.
        if (updateRule != null)
            addRule(mArrayUpdateRules, updateRule, pColumnName, columnNullValue, pColumnDefaultValue);

        if (insertRule != null)
            addRule(mArrayInsertRules, insertRule, pColumnName, columnNullValue, pColumnDefaultValue);
    }


    public void performUpdate(ContentValues values)
    {
        for (RuleCommand rule : mArrayUpdateRules)
        {
            rule.invoke(values);
        }
    }

    public void performInsert(ContentValues values)
    {
        for (RuleCommand rule : mArrayInsertRules)
        {
            rule.invoke(values);
        }
    }


    public HashMap<String, String> getProjection()
    {
        if (mHashMapDynamicProjection.size() != 0)
        {
            Set<Map.Entry<String, ArrayList<Object>>> projectionsRules = mHashMapDynamicProjection.entrySet();

            for (Map.Entry<String, ArrayList<Object>> entry : projectionsRules)
            {
                String columnName = entry.getKey();
                ArrayList<Object> entryValues = entry.getValue();

                String nullValue = (String) entryValues.get(0);
                ProjectionRule projRule = (ProjectionRule) entryValues.get(1);

                // The rule is read again on each call, so the expression is recalculated only
                // after its ProjectionRule was invalidated; the result overwrites the map entry.
                addProjection(columnName, nullValue, projRule.getProjection());
            }
        }


        // Returns the internal map itself, not a copy, so callers see later additions.
        return mHashMapProjection;
    }

    private void addProjection(String pColumnName, String columnNullValue, String pProjectionExpression)
    {
        // An empty null value becomes the SQL empty-string literal: column name with null value ""
        // and no expression gives (ifnull(name,''))name.
        if (columnNullValue != null && columnNullValue.length() == 0)
            columnNullValue = "''";

        // Without a null value the expression is only wrapped in parentheses: column age with
        // expression a+1 gives (a+1)age.
        String formatExp = (columnNullValue != null ? "(ifnull(%s," + columnNullValue + "))" : "(%s)") + pColumnName;

        formatExp = String.format(formatExp, (pProjectionExpression == null ? pColumnName : pProjectionExpression));

        mHashMapProjection.put(pColumnName, formatExp);
    }

    private void addRule(ArrayList<RuleCommand> ruleArray, Rule rule, String pColumnName, String columnNullValue, String pColumnDefaultValue)
    {
        switch (rule)
        {
            case REMOVE:
                ruleArray.add(new DropRule(pColumnName));
                break;

            case SET_TO_DEF:
                ruleArray.add(new SetRule(pColumnName, pColumnDefaultValue));
                break;

            case UPDATE_WITH_DEF:
                ruleArray.add(new UpdateRule(pColumnName, pColumnDefaultValue));
                break;

            case ADD_DEF:
                ruleArray.add(new AddDefRule(pColumnName, pColumnDefaultValue));
                break;
        }

        // Added after the switch command, so a default that equals the null value is turned into
        // SQL NULL; NO_ACTION adds only this command.
        if (columnNullValue != null)
            ruleArray.add(new NullRule(pColumnName, columnNullValue));
    }
}
