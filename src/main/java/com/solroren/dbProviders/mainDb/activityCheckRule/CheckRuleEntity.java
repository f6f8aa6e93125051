/*
 * Plain holder for one check-rule row, filled field by field from a cursor by CheckRulesDao_Impl.
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

public class CheckRuleEntity {
    public String ruleId;
    public String name;
    public String description;
    public int isObligatory;
    public String checkExpression;
    public String filterExpression;
    public int formFilter;
    public short execution;
}
