package com.solroren.sw.supervisor.questionnaire;

/**
 * This class is base class for operation implementations
 * 
 * 
 *
 */
public abstract class ParamOperation {

	protected RuleParameter mRuleParam;
	
	/**
	 * Constructor
	 * @param ruleParam
	 */
	protected ParamOperation(RuleParameter ruleParam) {
		mRuleParam = ruleParam;
	}

	/**
	 * Calculate the result of comparison on basis of RuleParameter values
	 * @return
	 */
	protected boolean getResult() {
		
		// An explicit row is already set, or there is no item to check: evaluate once as is.
		if (mRuleParam.mTablerowId != null ||  mRuleParam.mValidationItemId == null)
			return calcResult();
			
		SectionItem tsi = mRuleParam.mSectionItemsMap.get(mRuleParam.mValidationItemId);
		if (tsi == null)
			return calcResult();
		
		Section section = tsi.mSection;
		if (!section.isTable())
			return calcResult();
			
		// For a table item, mTablerowId is set only while calcResult runs and is always reset to
		// null before returning. With no row in edit mode, every row must pass and an empty table
		// gives true. Row ids come from column 0.
		if (section.mEditModeRowId == null) {
			// No row in edit mode: every table row has to satisfy the condition
			QTDataSource dataSource = section.getDataSource();
			int datasourceSize = dataSource.getCount();
			for (int i = 0; i < datasourceSize; i++) {
				mRuleParam.mTablerowId = dataSource.getItem(i).get(0);
				if (!calcResult()) {
					mRuleParam.mTablerowId = null;
					return false;
				}
			}
			mRuleParam.mTablerowId = null;
			return true;
		}
		else {
			mRuleParam.mTablerowId = section.mEditModeRowId;
			boolean result = calcResult();
			mRuleParam.mTablerowId = null;
			return result;
		}
	}

	/*
	 * Calculate result for the concrete comparison
	 * @return
	 */
	protected abstract boolean calcResult();
	
	/**
	 * Destroys object, free memory
	 */
	public void destroy() {
		mRuleParam = null;
	}

}
