/*
 * Maps a stored operation code from 0 to 3 to one of four RuleOperation subclasses, each bound to
 * the given Rule. Each subclass's proceed walks the rule's item list, skips parameters that are
 * not applicable, and combines their isValid results as all valid, none valid, any valid or any
 * invalid. The two all-conditions variants also record the last passing parameter, which
 * Rule.getValue reads. They also override getAllErrorsText to choose which parameters' display
 * texts are joined.
 */
package com.solroren.sw.supervisor.questionnaire;

public class RuleOperationFactory{

    private static final int RULE_OPERATION_ALL_CONDITIONS_MET = 0; //All conditions are met(ACM),
    private static final int RULE_OPERATION_ALL_CONDITIONS_NOT_MET = 1; //All conditions are not met (ACNM),
    private static final int RULE_OPERATION_AT_LEAST_ONE_CONDITION_IS_MET = 2; //At least one condition is met (ALOCIM),
    private static final int RULE_OPERATION_AT_LEAST_ONE_CONDITION_IS_NOT_MET = 3; //At least one condition is not met (ALOCINM),

    /**
     * Any other code throws UnsupportedOperationException, which propagates out of Rule.load
     * through Rule.init.
     */
    public static RuleOperation createRuleOperation(Rule aRule, int ruleOperationType) {
	    RuleOperation referenceRuleOperation;
        switch (ruleOperationType) {
            case RULE_OPERATION_ALL_CONDITIONS_MET:
                referenceRuleOperation = new RuleOperationACM(aRule);
            break;
            case RULE_OPERATION_ALL_CONDITIONS_NOT_MET:
                referenceRuleOperation = new RuleOperationACNM(aRule);
            break;
            case RULE_OPERATION_AT_LEAST_ONE_CONDITION_IS_MET:
                referenceRuleOperation = new RuleOperationALOCIM(aRule);
            break;
            case RULE_OPERATION_AT_LEAST_ONE_CONDITION_IS_NOT_MET:
                referenceRuleOperation = new RuleOperationALOCINM(aRule);
            break;
            default: throw new UnsupportedOperationException();
        }
	    return referenceRuleOperation;
	}

    public static class RuleOperationACM extends RuleOperation {
		public RuleOperationACM(Rule rule) {
			super(rule);
		}

		@Override
		protected boolean proceed() {
			// Starts true, so an empty list, or one where no parameter is applicable, passes. It
			// stops at the first failing applicable parameter and leaves the last item on the one
			// that passed before it. Example: applicable results valid, valid, invalid give false,
			// with the second parameter as the last item.
			boolean result = true;
			for (RuleParameter ruleItem : mRule.getItemlist()) {
                if (!ruleItem.isApplicable()) {
                    continue;
                }
				if (! ruleItem.isValid()) {
					result = false;
					break;
				} else {
					mLastSuccessfulRuleItem = ruleItem;
				}
			}
			return result;
		}
	
		@Override
		public String getAllErrorsText() {
			String s;
			StringBuilder errorText = new StringBuilder();
			for (RuleParameter ruleItem : mRule.getItemlist()) {
				// Collects the texts of parameters that did not pass, meaning those that are
				// inapplicable or invalid.
				if (ruleItem.mDisplayValueStr != null && (!ruleItem.isApplicable() || !ruleItem.isValid()) ) {
					errorText.append(ruleItem.mDisplayValueStr).append("\n");
				}
			}
			// delPos is the index of the trailing newline. An empty builder, or one holding only
			// the newline from an empty display text, gives delPos 0 or less and falls back to the
			// default message.
			int delPos = errorText.length()-1;
			if ( delPos > 0) {
				errorText.deleteCharAt(delPos);
				s = errorText.toString();
			} else {
				s = getErrorTextDefault();
			}
			return s;
		}
	}
	
	public static class RuleOperationACNM extends RuleOperation {
		public RuleOperationACNM(Rule rule) {
			super(rule);
		}

		@Override
		protected boolean proceed() {
			// Passes only if no applicable parameter is valid; on a pass, the last item ends as
			// the final applicable parameter.
			boolean result = true;
			for (RuleParameter ruleItem : mRule.getItemlist()) {
                if (!ruleItem.isApplicable()) {
                    continue;
                }
				if (ruleItem.isValid()) {
					result = false;
					break;
                } else {
                    mLastSuccessfulRuleItem = ruleItem;
                }
			}
			return result;
		}
	
		@Override
		public String getAllErrorsText() {
			String s;
			StringBuilder errorText = new StringBuilder();
			for (RuleParameter ruleItem : mRule.getItemlist()) {
				// Unlike the ACM variant, inapplicable parameters are left out and only applicable
				// invalid ones are listed.
				if (ruleItem.mDisplayValueStr != null && ruleItem.isApplicable() && !ruleItem.isValid()) {
					errorText.append(ruleItem.mDisplayValueStr).append("\n");
				}
			}
			int delPos = errorText.length()-1;
			if ( delPos > 0) {
				errorText.deleteCharAt(delPos);
				s = errorText.toString();
			} else {
				s = getErrorTextDefault();
			}
			return s;
		}
	}

	public static class RuleOperationALOCIM extends RuleOperation {
		public RuleOperationALOCIM(Rule rule) {
			super(rule);
		}

		@Override
		protected boolean proceed() {
			// Starts false, so an empty or fully inapplicable list fails. It returns at the first
			// applicable valid parameter and never sets the last item; the base getAllErrorsText,
			// which lists every display text, applies.
			boolean result = false;
			for (RuleParameter ruleItem : mRule.getItemlist()) {
                if (!ruleItem.isApplicable()) {
                    continue;
                }
				if (ruleItem.isValid()) {
					result = true;
					break;
				}
			}
			return result;
		}
	}
	
	public static class RuleOperationALOCINM extends RuleOperation {
		public RuleOperationALOCINM(Rule rule) {
			super(rule);
	    }

       @Override
       protected boolean proceed() {
           // Mirror of ALOCIM: true at the first applicable parameter whose isValid is false; an
           // empty list fails.
           boolean result = false;
           for (RuleParameter ruleItem : mRule.getItemlist()) {
               if (ruleItem.isApplicable()) {
                   if (!ruleItem.isValid()) {
                       result = true;
                       break;
                   }
               }
           }
           return result;
       }
    }
}
