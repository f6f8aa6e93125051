/*
 * Keeps per-column rules for a table. Each add call stores a projection expression and turns the
 * update and insert rule choices into RuleCommand lists. performUpdate and performInsert run their
 * list over one ContentValues in registration order, so each command sees the changes made by
 * earlier ones. getProjection returns a map from column name to SQL text. That text is wrapped in
 * ifnull when a null marker is given and is aliased back to the column name. Dynamic
 * ProjectionRule entries are re-read on every call.
 */
package com.solroren.sw.SWE.db.utils;

import android.content.ContentValues;

import com.solroren.sw.SWE.db.utils.rules.AddDefRule;
import com.solroren.sw.SWE.db.utils.rules.DropRule;
import com.solroren.sw.SWE.db.utils.rules.NullRule;
import com.solroren.sw.SWE.db.utils.rules.RuleCommand;
import com.solroren.sw.SWE.db.utils.rules.SetRule;
import com.solroren.sw.SWE.db.utils.rules.UpdateRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
		ADD_DEF,
	}
	
	/**
	 * Commands run by performUpdate and performInsert, in the order the add calls created them.
	 */
	private ArrayList<RuleCommand> mArrayUpdateRules = new ArrayList<RuleCommand>();
	private ArrayList<RuleCommand> mArrayInsertRules = new ArrayList<RuleCommand>();
	/**
	 * Column name to final projection text; static entries are written once by add, dynamic ones
	 * are overwritten on each getProjection.
	 */
	private HashMap<String,String> mHashMapProjection = new HashMap<String,String>();
	/**
	 * Column name to a two-element list: the null marker at index 0 and the ProjectionRule at
	 * index 1.
	 */
	private HashMap<String,ArrayList<Object>> mHashMapDynamicProjection = new HashMap<String,ArrayList<Object>>();
	
	public static final String ZERO = "0";
	public static final String M1 = "-1";
	public static final String M1_DOUBLE = "-1.0";
	public static final String EMPTY_STR = ""; 
	public static final String HYPHEN = "-";
	// Marker default values that the rules replace with the current Julian day / time
	public static final String JULIANDAY = "_Jx8\u0445D:";
	public static final String JULIANTIME = "_Jx8\u0445T:";
	public static final String TIME_ZERO = "2415018.5";
	public static final String P2 = "2";
	public static final String P1 = "1";
	public static final String P7 = "7";
	public static final String P9 = "9";
	
	public void add(String columnName, String nullValue, String defValue, Rule updateRule, Rule insertRule, String projectionExpression)
	{
		addProjection(columnName, nullValue, projectionExpression);		
		addRule(updateRule, insertRule, columnName, nullValue, defValue);
	}
	/**
	 * Stores the ProjectionRule rather than its text, so the expression is formatted only in
	 * getProjection and follows later invalidations.
	 */
	public void add(String columnName, String nullValue, String defValue, Rule updateRule, Rule insertRule, ProjectionRule projectionExpression)
	{
		ArrayList<Object> dynamicEntry = new ArrayList<Object>(2);		
		dynamicEntry.add(nullValue);
		dynamicEntry.add(projectionExpression);
		mHashMapDynamicProjection.put(columnName, dynamicEntry);
		addRule(updateRule, insertRule, columnName, nullValue, defValue);
	}
	
	/**
	 * A null rule choice skips that list entirely, including the NullRule that would otherwise
	 * follow.
	 */
	private void addRule(Rule updateRule, Rule insertRule, String columnName, String nullValue, String defValue)
	{
		if (updateRule != null) {
			addRule(mArrayUpdateRules, updateRule, columnName, nullValue, defValue);
		}
		
		if (insertRule != null) {
			addRule(mArrayInsertRules, insertRule, columnName, nullValue, defValue);
		}
	}
	
	public void performUpdate(ContentValues values)
	{
		for(RuleCommand rule: mArrayUpdateRules)
		{
			rule.invoke(values);
		}
	}
	
	public void performInsert(ContentValues values)
	{
		for(RuleCommand rule: mArrayInsertRules)
		{
			rule.invoke(values);
		}
	}
	
	/**
	 * Returns the shared map itself, so callers see later changes and any edits they make reach
	 * the keeper.
	 */
	public HashMap<String,String> getProjection()
	{
		if(mHashMapDynamicProjection.size() != 0)
		{
			Set<Map.Entry<String, ArrayList<Object>>> projectionsRules = mHashMapDynamicProjection.entrySet();
			for(  Iterator<Map.Entry<String, ArrayList<Object>>> iterator = projectionsRules.iterator(); iterator.hasNext(); )
			{
				Map.Entry<String,ArrayList<Object>> entry = iterator.next();
				String columnName = entry.getKey();
				ArrayList<Object> rules = entry.getValue();
				String nullValue = (String)rules.get(0);
				ProjectionRule projRule = (ProjectionRule)rules.get(1);				
				addProjection(columnName, nullValue, projRule.getProjection());
			}
		}
		return mHashMapProjection;		
	}
	
	/**
	 * Example: column price, marker "0", no expression gives "(ifnull(price,0))price"; an empty
	 * marker becomes the SQL literal '' giving "(ifnull(name,''))name"; a null marker gives
	 * "(expr)name" with no ifnull.
	 */
	private void addProjection(String columnName, String nullValue, String projectionExpression)
	{
		if (nullValue != null && nullValue.length() == 0) {
			nullValue = "''";
		}
		String formatExp = (nullValue != null) ? "(ifnull(%s," + nullValue + "))" + columnName : "(%s)" + columnName;
        formatExp = String.format(formatExp, (projectionExpression != null) ? projectionExpression : columnName); 
		
		mHashMapProjection.put(columnName, formatExp);
	}
	
	/**
	 * SET_TO_DEF, UPDATE_WITH_DEF and ADD_DEF call equals on the default, so defValue must not be
	 * null for them; NO_ACTION adds no command here.
	 */
	private void addRule(ArrayList<RuleCommand> ruleArray, Rule rule, String columnName, String nullValue, String defValue)
	{
		switch (rule)
		{
			case SET_TO_DEF:
				ruleArray.add(new SetRule(columnName, defValue));
    			break;
			case REMOVE:
				ruleArray.add(new DropRule(columnName));
    			break;
			case UPDATE_WITH_DEF:
				ruleArray.add(new UpdateRule(columnName, defValue));
    			break;
			case ADD_DEF:
				ruleArray.add(new AddDefRule(columnName, defValue));
    			break;
			default:
				break;
		}
		// The NullRule is queued after the default rule, so a value equal to the null marker, even
		// one just set from the default, ends up as SQL null.
		if (nullValue != null)
			ruleArray.add(new NullRule(columnName, nullValue));
	}
}
