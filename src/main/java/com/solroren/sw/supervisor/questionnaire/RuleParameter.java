/*
 * Holds one condition of a rule, loaded from a parameter row. The row names a section item, an
 * optional table row, display and validation texts, a replacement type and a parameter operation.
 * load reads the columns, then init builds the ParamOperation and the two Value objects; isValid
 * delegates to that operation and gives false when none was built. isApplicable and getObjectValue
 * look up the target item in the questionnaire's section item map, which the constructor captures
 * once.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.database.Cursor;

import com.solroren.sw.SWE.questionnaire.Value;
import com.solroren.sw.SWE.questionnaire.ValueFactory;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestInfoProvider;

import java.util.HashMap;

public final class RuleParameter implements IqDbLoadable<RuleParameter> {
	/**
	 * Prototype given to readers; its map is null.
	 */
	private static RuleParameter sFakeInstance = null;

	/**
	 * Column positions in the parameter cursor.
	 */
	private static final int IDX_VALIDATION_ITEM_ID = 0;
	private static final int IDX_TABLE_ROW_ID = 1;
	private static final int IDX_DISPLAY_VALUE = 2;
	private static final int IDX_VALIDATION_VALUE = 3;
	private static final int IDX_REPLACEMENT_TYPE = 4;
	private static final int IDX_PARAM_OPERATION = 5;

	protected String mValidationItemId;
	protected String mTablerowId = null;
	protected String mDisplayValueStr;
	private String mValidationValueStr;
	private int mReplacementType;
	private int mParamOperationId;
	private ParamOperation mParamOperation = null;
	private Value<?> mDisplayValue = null;
	private Value<?> mValidationValue = null;
	protected final HashMap<String, SectionItem> mSectionItemsMap;

	@Override
	public RuleParameter create(Questionnaire questionnaire) {
		return new RuleParameter(questionnaire);
	}

	@Override
	public RuleParameter load(Cursor cursor) {
		mValidationItemId = cursor.getString(IDX_VALIDATION_ITEM_ID);
		// An empty id becomes null, which makes the parameter always applicable and its object
		// value null.
		if (mValidationItemId.length() == 0) {
			mValidationItemId = null;
		}
		// A NULL row id stays null, and Rule.getItemlist then keeps this parameter for every row.
		if (!cursor.isNull(IDX_TABLE_ROW_ID)) {
			mTablerowId = cursor.getString(IDX_TABLE_ROW_ID);
		}
		mDisplayValueStr = cursor.getString(IDX_DISPLAY_VALUE);
		mValidationValueStr = cursor.getString(IDX_VALIDATION_VALUE);
		mReplacementType = cursor.getInt(IDX_REPLACEMENT_TYPE);
		mParamOperationId = cursor.getInt(IDX_PARAM_OPERATION);
		init();

		return this;
	}

	@Override
	public Cursor getCursor(String key) {
		return DbQuestInfoProvider.getRuleParams(key);
	}

	/**
	 * Expects non-null display and validation strings; each Value is built only when its string is
	 * non-empty and stays null otherwise.
	 */
	protected void init() {
		mParamOperation = ParamOperationFactory.getParamOperation(mParamOperationId, this);
		if (mDisplayValueStr.length() > 0) {
			mDisplayValue = ValueFactory.createValue(mDisplayValueStr, mReplacementType);
		}
		if (mValidationValueStr.length() > 0) {
			mValidationValue = ValueFactory.createValue(mValidationValueStr, mReplacementType);
		}
	}

	protected void destroy() {
		mValidationItemId = null;
		mTablerowId = null;
		mDisplayValueStr = null;
		mValidationValueStr = null;
		mParamOperation = null;
		mDisplayValue = null;
		mValidationValue = null;
	}

	protected boolean isValid() {
		return (mParamOperation != null) ? mParamOperation.getResult() : false;
	}

	protected Value<?> getValidationValue() {
		return mValidationValue;
	}

	protected Value<?> getDisplayValue() {
		return mDisplayValue;
	}

	/**
	 * Applicable unless the target item exists and is inaccessible; a null id or an item missing
	 * from the map counts as applicable.
	 */
	protected boolean isApplicable() {
		boolean result = true;
		if (mValidationItemId != null) {
			SectionItem sectionItem = mSectionItemsMap.get(mValidationItemId);
			if (sectionItem != null) {
				result = sectionItem.isAccessible();
			}
		}
		return result;
	}

	/**
	 * Reads the target item's value for this parameter's row id; gives null when there is no id or
	 * the item is not in the map.
	 */
	protected Value<?> getObjectValue() {
		if (mValidationItemId != null) {
			SectionItem sectionItem = mSectionItemsMap.get(mValidationItemId);
			if (sectionItem != null) {
				return sectionItem.getValue(mTablerowId);
			}
		}
		return null;
	}

	protected String getTablerowId() {
		return mTablerowId;
	}

	protected static RuleParameter getInstance() {
		if (sFakeInstance == null) {
			sFakeInstance = new RuleParameter();
		}
		return sFakeInstance;
	}

	private RuleParameter(Questionnaire questionnaire) {
		// The prototype, built with a null questionnaire, gets a null map.
		mSectionItemsMap = (questionnaire != null) ? questionnaire.getSectionItemsMap() : null;
	}
	
	private RuleParameter() {
		this(null);
	}

}
