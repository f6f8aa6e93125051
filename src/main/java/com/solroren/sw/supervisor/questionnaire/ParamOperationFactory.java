/*
 * Turns an integer operation code into a ParamOperation that checks one condition of a rule
 * parameter. Each operation's calcResult reads the parameter's object value and compares it with
 * the parameter's validation value. ParamOperation.getResult calls calcResult once, or once per
 * table row with mTablerowId set when the validated item lies in a table section. The factory
 * keeps no state and creates a new operation on each call.
 */
package com.solroren.sw.supervisor.questionnaire;

import com.solroren.sw.SWE.questionnaire.Value;

/**
 * Creates parameter operations by operation type
 *
 */
public class ParamOperationFactory {

	/**
	 * The codes run from -1 to 6 and must match the integers stored for rule parameters; any other
	 * code gets no operation.
	 */
	private static final int RP_OPERATION_UNCONDITIONAL		= -1;
	private static final int RP_OPERATION_GREATER					= 0;
	private static final int RP_OPERATION_GREATER_EQ			= 1;
	private static final int RP_OPERATION_LESS					= 2;
	private static final int RP_OPERATION_LESS_EQ					= 3;
	private static final int RP_OPERATION_EQUAL						= 4;	
	private static final int RP_OPERATION_NOT_EQUAL				= 5;
	private static final int RP_OPERATION_UN_ANSWERED			= 6;

	/**
	 * Create and return an accordant operation
	 * @param paramOperationType
	 * @param ruleParam
	 * @return
	 */
	public static ParamOperation getParamOperation(int paramOperationType, RuleParameter ruleParam) {
		
		ParamOperation operation = null; 
		// An unmatched code leaves operation null, so callers receive null for an unknown type.
		switch (paramOperationType) {
			case RP_OPERATION_UNCONDITIONAL:
				operation = new ParamOperationUnconditional(ruleParam);
				break;
				
			case RP_OPERATION_GREATER:
				operation = new ParamOperationGreater(ruleParam);
				break;

			case RP_OPERATION_GREATER_EQ:
				operation = new ParamOperationGreaterEqual(ruleParam);
				break;

			case RP_OPERATION_LESS:
				operation = new ParamOperationLess(ruleParam);
				break;

			case RP_OPERATION_LESS_EQ:
				operation = new ParamOperationLessEqual(ruleParam);
				break;

			case RP_OPERATION_EQUAL:
				operation = new ParamOperationEqual(ruleParam);
				break;
				
			case RP_OPERATION_NOT_EQUAL:
				operation = new ParamOperationNotEqual(ruleParam);
				break;
			
			case RP_OPERATION_UN_ANSWERED:
				// This is the only operation that holds when the value is missing; every
				// comparison below fails in that case.
				operation = new ParamOperationUnunswered(ruleParam);
				break;				
		}; 		
		
		return operation;
	}
	
	/**
	 * Unconditional paramoperation
	 *
	 */
	protected static class ParamOperationUnconditional extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationUnconditional(RuleParameter ruleParam) {
			super(ruleParam);
		}

		@Override
		protected boolean calcResult() {
			// Holds whatever the value, so for a table section every row passes.
			return true;
		}
		
	}
	
	/**
	 * Greater paramoperation
	 *
	 */
	protected static class ParamOperationGreater extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationGreater(RuleParameter ruleParam) {
			super(ruleParam);
		}
		
		@Override
		public boolean calcResult() {
			Value<?> objValue = mRuleParam.getObjectValue();
			
			// An absent or null object value fails without any comparison, so an unanswered item
			// is never greater than anything.
			return (objValue == null || objValue.isNull()) ? false : objValue.isGreaterThan(mRuleParam.getValidationValue());
		}
		
	}

	/**
	 * Greater equal paramoperation
	 *
	 */
	protected static class ParamOperationGreaterEqual extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationGreaterEqual(RuleParameter ruleParam) {
			super(ruleParam);
		}
		
		@Override
		public boolean calcResult() {
			Value<?> objValue = mRuleParam.getObjectValue();
			
			// As in the other comparisons, a missing value gives false before isGreaterEqualThan
			// is reached.
			return (objValue == null || objValue.isNull()) ? false : objValue.isGreaterEqualThan(mRuleParam.getValidationValue());
		}
		
	}

	/**
	 * Less paramoperation
	 *
	 */
	protected static class ParamOperationLess extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationLess(RuleParameter ruleParam) {
			super(ruleParam);
		}
		
		@Override
		public boolean calcResult() {
			Value<?> objValue = mRuleParam.getObjectValue();
			
			// For a table section with no row in edit mode, getResult needs this to hold on every
			// row, so one empty row makes the whole check false.
			return (objValue == null || objValue.isNull()) ? false : objValue.isLessThan(mRuleParam.getValidationValue());
		}
		
	}

	/**
	 * Less equal paramoperation
	 *
	 */
	protected static class ParamOperationLessEqual extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationLessEqual(RuleParameter ruleParam) {
			super(ruleParam);
		}
		
		@Override
		public boolean calcResult() {
			Value<?> objValue = mRuleParam.getObjectValue();
			
			return (objValue == null || objValue.isNull()) ? false : objValue.isLessEqualThan(mRuleParam.getValidationValue());
		}
		
	}

	/**
	 * Equal paramoperation
	 */
	protected static class ParamOperationEqual extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationEqual(RuleParameter ruleParam) {
			super(ruleParam);
		}
		
		@Override
		public boolean calcResult() {
			Value<?> objValue = mRuleParam.getObjectValue();
			
			// A missing value gives false here even when the validation value is itself empty,
			// because the short-circuit never compares.
			return (objValue == null || objValue.isNull()) ? false : objValue.isEqualTo(mRuleParam.getValidationValue());
		}

	}

	/**
	 * Not Equal paramoperation
	 */
	protected static class ParamOperationNotEqual extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationNotEqual(RuleParameter ruleParam) {
			super(ruleParam);
		}
		
		@Override
		public boolean calcResult() {
			Value<?> objValue = mRuleParam.getObjectValue();
			
			// Missing values give false here too, so not-equal is not the negation of equal: an
			// unanswered item fails both.
			return (objValue == null || objValue.isNull()) ? false : objValue.isNotEqualTo(mRuleParam.getValidationValue());
		}

	}

	/**
	 * Un-answered paramoperation
	 * 
	 *
	 */
	protected static class ParamOperationUnunswered extends ParamOperation {

		/**
		 * Constructor
		 * @param ruleParam
		 */
		protected ParamOperationUnunswered(RuleParameter ruleParam) {
			super(ruleParam);
		}
		
		@Override
		public boolean calcResult() {
			Value<?> objValue = mRuleParam.getObjectValue();
			
			// True when there is no value, false when the object value holds a non-null value.
			// This checks getValue rather than isNull, unlike the comparisons above.
			return (objValue == null || objValue.getValue() == null) ? true : false;
		}

	}
}
