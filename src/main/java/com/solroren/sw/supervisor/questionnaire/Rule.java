/*
 * Holds one rule row, loaded through the IqDbLoadable pattern. A prototype from getInstance is
 * handed to a reader: its create builds a Rule bound to a questionnaire, and its load fills the
 * fields from a cursor and then calls init. init loads the rule's parameters, keyed by the rule
 * id, and picks a RuleOperation from the operation id; isOk, getAllErrorsText and getValue all
 * delegate to that operation. getItemlist narrows the parameters to the table row of the rule's
 * target section item and caches each filtered list by row key.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.database.Cursor;

import com.solroren.sw.SWE.questionnaire.Value;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestInfoProvider;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A rule of one of the RULE_TYPE_* types. Its parameters are loaded from the DB
 * and combined into one result by a rule operation.
 */
public class Rule implements IqDbLoadable<Rule> {

	/**
	 * Prototype used to call create and getCursor; it has no questionnaire.
	 */
	public static Rule sFakeInstance = null;

	/**
	 * Column positions in the rule cursor; the operation is at 2 and the object id at 3.
	 */
	protected static final int IDX_RULE_ID = 0;
	protected static final int IDX_TYPE = 1;
	protected static final int IDX_OBJECT_ID = 3;
	protected static final int IDX_RULE_OPERATION = 2;

	public static final int RULE_TYPE_LIST_SETUP = 0;
	public static final int RULE_TYPE_VALIDATE = 1;
	public static final int RULE_TYPE_DEFAULT = 2;
	public static final int RULE_TYPE_ACCESS = 3;
	public static final int RULE_TYPE_CONTENT = 4;

	protected int mType;
	protected String mObjectId;
	protected String mRuleId;
	protected RuleOperation mRuleOperation;
	protected int mRuleOperationId;

	protected final Questionnaire mQuestionnaire;
	private List<RuleParameter> mItemlist;
	private final HashMap<String, List<RuleParameter>> mRowKeyItemlistMap = new HashMap<String, List<RuleParameter>>();

	/**
	 * Created on the first call and reused afterwards.
	 */
	protected static Rule getInstance() {
		if (sFakeInstance == null) {
			sFakeInstance = new Rule();
		}
		return sFakeInstance;
	}

	private Rule(Questionnaire questionnaire) {
		this.mQuestionnaire = questionnaire;
	}
	
	private Rule() {
		this(null);
	}

	/**
	 * Must run after load has set mRuleId and mRuleOperationId; an unknown operation id makes the
	 * factory throw UnsupportedOperationException.
	 */
	protected void init() {
		QDbReader<RuleParameter> paramReader = new QDbReader<RuleParameter>();
		mItemlist = paramReader.load(mRuleId, RuleParameter.getInstance(), mQuestionnaire);
		mRuleOperation = RuleOperationFactory.createRuleOperation(this, mRuleOperationId);
	}

	public void destroy() {
		mItemlist.clear();
		mItemlist = null;
		mRuleOperation.destroy();
		mRuleOperation = null;
	}

	public int getType() {
		return mType;
	}

	/**
	 * A NullPointerException anywhere in calculate, for example after destroy or with a null
	 * questionnaire, leaves result true, so the rule passes.
	 */
	public boolean isOk() {
		//do not validate items with rule that has exception
		boolean result = true;
		try{
			result = mRuleOperation.calculate();
		} catch (NullPointerException e){
			//do nothing
		}
		return result;
	}

	public String getAllErrorsText() {
		return mRuleOperation.getAllErrorsText();
	}

	/**
	 * getLastSuccessfulRuleItem recalculates first. Only the two all-conditions operations record
	 * a last item, so this throws NullPointerException for the other two, and also when no
	 * parameter passed.
	 */
	public Value<?> getValue() throws NullPointerException {
		return mRuleOperation.getLastSuccessfulRuleItem().getDisplayValue();
	}

	public List<RuleParameter> getItemlist() {
		List<RuleParameter> result = mItemlist;
		// The target item's row key selects the parameters; if the item is missing or has no row
		// key, the full list is returned.
		SectionItem sectionItem = mQuestionnaire.getSectionItemsMap().get(mObjectId);
		if (sectionItem != null) {
			String itemRowKey = sectionItem.getRowKey();
			if (itemRowKey != null) {
				result = mRowKeyItemlistMap.get(itemRowKey);
				if (result == null) {
					LinkedList<RuleParameter> list = new LinkedList<RuleParameter>();
					for (RuleParameter ruleParameter : mItemlist) {
						String tablerowId = ruleParameter.getTablerowId();
						// Parameters with no row id apply to every row. Example: with row key
						// "R2", parameters with row ids null, "R1" and "R2" filter down to the
						// first and third.
						if (tablerowId == null || tablerowId.equals(itemRowKey)) {
							list.add(ruleParameter);
						}
					}
					// Cached per row key; destroy does not clear this map.
					mRowKeyItemlistMap.put(itemRowKey, list);
					result = list;
				}
			}
		}
		return result;
	}

	@Override
	public Rule load(Cursor cursor) {
		// Reads by IDX_* positions; init runs last so that it sees the id and operation set here.
		mRuleId = cursor.getString(IDX_RULE_ID);
		mType = cursor.getInt(IDX_TYPE);
		mObjectId = cursor.getString(IDX_OBJECT_ID);
		mRuleOperationId = cursor.getInt(IDX_RULE_OPERATION);
		init();
		return this;
	}

	@Override
	public Cursor getCursor(String key) {
		return DbQuestInfoProvider.getRules(key);
	}

	@Override
	public Rule create(Questionnaire questionnaire) {
		return new Rule(questionnaire);
	}
}
