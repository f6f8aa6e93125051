package com.solroren.sw.supervisor.questionnaire;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

/**
 * Rule operation is logical operation that links items into one validation rule.
 *
 * The last applicable rule item that satisfied the operation is kept, and its display
 * value is used as the rule value.
 *
 * Currently four types of operation are supported: All conditions met(ACM), All conditions not met
 * (ACNM), At least one condition is met (ALOCIM), At least one condition is not met (ALOCINM)
 *
 */
public abstract class RuleOperation {
	protected Rule mRule;
	protected RuleParameter mLastSuccessfulRuleItem;
	protected boolean mIsOk;

	public RuleOperation(Rule rule) {
		this.mRule = rule;
		mLastSuccessfulRuleItem = null;
		mIsOk = true;
	}

	/**
	 * Clears the last item and result before each run. After destroy() there is no rule, so the
	 * result is false.
	 */
	protected boolean calculate() {
		mLastSuccessfulRuleItem = null;
		mIsOk = false;
		if (mRule != null) {
			mIsOk = proceed();
		}
		return mIsOk;
	}

	protected RuleParameter getLastSuccessfulRuleItem() {
		// Recalculates so the kept item reflects current values.
		calculate();
		return mLastSuccessfulRuleItem;
	}

	protected abstract boolean proceed();
	
	public String getAllErrorsText() {
		String s;
		StringBuilder errorText = new StringBuilder();
		for (RuleParameter ruleItem : mRule.getItemlist()) {
			if (ruleItem.mDisplayValueStr != null ) {
				errorText.append(ruleItem.mDisplayValueStr).append("\n");
			}
		}
		// Drops the trailing newline. Empty text, or a lone "\n" from one empty display string
		// (length 1, delPos 0), falls back to the default message.
		int delPos = errorText.length()-1;
		if ( delPos > 0) {
			errorText.deleteCharAt(delPos);
			s = errorText.toString();
		} else {
			s = getErrorTextDefault();
		}
		return s;
	}

	protected String getErrorTextDefault() {
		return SalesWorksApplication.getContext().getString(R.string.err_validation_rule_empty_description);
	}
	
	public void destroy() {
		mRule = null;
	}
	
}
