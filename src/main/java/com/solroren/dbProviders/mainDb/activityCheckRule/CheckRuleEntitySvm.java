/*
 * Check-rule row holder with the same fields as CheckRuleEntity plus activityId and isIgnored,
 * filled by getCheckRuleEntitiesSvm.
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

public class CheckRuleEntitySvm {
    public String ruleId;
    public String name;
    public String description;
    public int isObligatory;
    public String checkExpression;
    public String filterExpression;
    public int formFilter;
    public short execution;
    public String activityId;
    /**
     * True when the Ignored column holds any nonzero number.
     */
    public boolean isIgnored;
}
