/*
 * Holds one rule-check row filled by QuestionnaireDao_Impl.getQFinalRuleModels. ruleType is a
 * Boolean so it can stay null when RuleType is NULL.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

public class QFinalRuleModel {
    public String itemId;
    public String itemName;
    public String responseValue;
    public String ruleId;
    public Boolean ruleType;
    public String ruleName;
    public String paramId;
    public String paramsExpression;
    public String paramDisplayValue;
    public String validationExpression;
    public Integer valueType;
    public String sectionName;
    public boolean isProcessed;

    /**
     * getQFinalRuleModels never sets these three, so they start false.
     */
    public boolean isValidParam;
    public boolean isValidRule;
    public boolean isNot;
}
