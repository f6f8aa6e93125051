/*
 * Loads activity check rules from the main database by filling SQL templates with text
 * substitution and letting CheckRulesDao map each row to an entity, which is then copied into a
 * serializable model. getCheckRule serves one activity and takes an extra SQL condition from the
 * caller. getCheckRulesSvm serves several activities at once and also reports the owning activity
 * and an ignored flag for each rule. Both escape activity names by doubling single quotes before
 * inserting them.
 */
package com.solroren.sw.corelib.db;

import com.solroren.dbProviders.mainDb.activityCheckRule.CheckRuleEntity;
import com.solroren.dbProviders.mainDb.activityCheckRule.CheckRuleEntitySvm;
import com.solroren.dbProviders.mainDb.activityCheckRule.CheckRulesDao;

import java.io.Serializable;
import java.util.List;

public class DbActivityCheckRule {

    /**
     * Holds one rule row. checkStatus starts at -1 and isIgnored at false; no constructor sets
     * them, so they keep these values until callers assign them.
     */
    public static class CheckRuleModel implements Serializable {
        // ruleExecutionTypeId
        public static final short VISIT_RULE = 1;
        public static final short ACTIVITY_RULE = 2;

        // IsObligatory
        public static final int RULE_OBLIGATORY = 1;
        public static final int RULE_RECOMMENDED = 2;
        public static final int RULE_NOT_OBLIGATORY = 3;

        public String ruleId;
        public String name;
        public String description;
        public int isObligatory;
        public String checkExpression;
        public String filterExpression;
        public int formFilter;
        public short execution;

        public int checkStatus = -1;
        public boolean isIgnored = false;

        public CheckRuleModel() {
        }

        public CheckRuleModel(String ruleId, String name, String description,
                              int isObligatory, String checkExpression, String filterExpression,
                              short execution) {
            // Hand-built rules get formFilter 0 here, while loaded rules with no FormFilter get 1
            // through ifnull in the query.
            this(ruleId, name, description, isObligatory, checkExpression, filterExpression, 0, execution);
        }

        public CheckRuleModel(String ruleId, String name, String description,
                              int isObligatory, String checkExpression, String filterExpression,
                              int formFilter, short execution) {
            this.ruleId = ruleId;
            this.name = name;
            this.description = description;
            this.isObligatory = isObligatory;
            this.checkExpression = checkExpression;
            this.filterExpression = filterExpression;
            this.formFilter = formFilter;
            this.execution = execution;
        }

        /**
         * Copies every row field; checkStatus and isIgnored keep their initial -1 and false.
         */
        public CheckRuleModel(CheckRuleEntity entity) {
            this.name = entity.name;
            this.description = entity.description;
            this.isObligatory = entity.isObligatory;
            this.checkExpression = entity.checkExpression;
            this.filterExpression = entity.filterExpression;
            this.formFilter = entity.formFilter;
            this.execution = entity.execution;
            this.ruleId = entity.ruleId;
        }

        @Override
        public String toString() {
            // A rule not yet checked prints as, for example, "R1; Stock; -1".
            return ruleId + "; " + name + "; " + String.valueOf(checkStatus);
        }
    }

    /**
     * Like CheckRuleModel, but it also carries the activity and takes isIgnored from the query.
     * The no-argument constructor leaves isIgnored false.
     */
    public static class CheckRuleModelSvm implements Serializable {
        public String ruleId;
        public String name;
        public String description;
        public int isObligatory;
        public String checkExpression;
        public String filterExpression;
        public int formFilter;
        public short execution;
        public String activityId;
        public int checkStatus = -1;
        public boolean isIgnored;

        public CheckRuleModelSvm() {
        }

        /**
         * The SVM query aliases the activity's Name column as ActivityId, so activityId holds the
         * activity name rather than a numeric id.
         */
        public CheckRuleModelSvm(CheckRuleEntitySvm entity) {
            this.ruleId = entity.ruleId;
            this.activityId = entity.activityId;
            this.name = entity.name;
            this.description = entity.description;
            this.isObligatory = entity.isObligatory;
            this.checkExpression = entity.checkExpression;
            this.filterExpression = entity.filterExpression;
            this.formFilter = entity.formFilter;
            this.execution = entity.execution;
            this.activityId = entity.activityId;
            this.isIgnored = entity.isIgnored;
        }

        @Override
        public String toString() {
            return ruleId + "; " + name + "; " + checkStatus;
        }
    }

    /**
     * Two branches are joined with UNION ALL. The first picks rules whose subject is the outlet
     * card being edited (ItemTypeId 0, Edit = 1); the second picks rules whose subject is the
     * user's org structure (ItemTypeId 1). Both keep only rules whose date range contains the
     * current local Julian day and whose activity name matches through LIKE. A rule matching both
     * branches is returned twice. [FORM_CONDITION] follows AND, so it must be a complete boolean
     * SQL expression.
     */
    private static final String GET_RULES =
            "SELECT RuleId, Name, Description, IsObligatory, CAST(CheckExpression as Text) CheckExpression, " +
                    "FilterExpression, ifnull(FormFilter,1) FormFilter, Execution FROM tblActivityCheckRules " +
                    "WHERE julianday('now', 'localtime') BETWEEN DateFrom AND DateTo " +
                    "AND Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name like '[ACTIVITY_NAME]') " +
                    "AND RuleId IN " +
                    "(SELECT RuleId FROM tblActivityCheckRuleSubjects " +
                    "WHERE ItemTypeId = 0 AND ItemId = " +
                    "(SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1)) " +
                    "AND [FORM_CONDITION] " +
                    "UNION ALL " +
                    "SELECT RuleId, Name, Description, IsObligatory, CAST(CheckExpression as Text) CheckExpression, " +
                    "FilterExpression, ifnull(FormFilter,1) FormFilter, Execution FROM tblActivityCheckRules " +
                    "WHERE julianday('now', 'localtime') BETWEEN DateFrom AND DateTo " +
                    "AND Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name like '[ACTIVITY_NAME]') " +
                    "AND RuleId IN " +
                    "(SELECT RuleId FROM tblActivityCheckRuleSubjects " +
                    "WHERE ItemTypeId = 1 AND ItemId = " +
                    "(SELECT OrgStructureID FROm tblMobileModuleUser)) " +
                    "AND [FORM_CONDITION] ";

    public static List<CheckRuleModel> getCheckRule(String activityName, String formCondition) {
        // String.replace replaces every occurrence, so both branches get the same values. A null
        // activityName becomes a null replacement, and replace throws NullPointerException. The
        // name is escaped for quotes only, so % and _ still act as LIKE wildcards. formCondition
        // is inserted verbatim.
        String sqlCommand = GET_RULES.replace("[ACTIVITY_NAME]", escapeSqlLiteral(activityName)).replace("[FORM_CONDITION]", formCondition);
        // Each entity row becomes a model through the entity constructor.
        return CheckRulesDao.get().getCheckRuleEntities(sqlCommand).asList(CheckRuleModel::new);
    }

    /* A rule is marked as ignored when its id occurs in the value of preference 753 */
    private static final String GET_RULES_SVM = "SELECT r.RuleId RuleId," +
            "r.Name Name," +
            "r.Description Description," +
            "r.IsObligatory IsObligatory," +
            "CAST(CheckExpression AS text) CheckExpression," +
            "CAST(FilterExpression AS text) FilterExpression," +
            "ifnull(FormFilter,1) FormFilter," +
            "r.Execution Execution," +
            "a.Name ActivityId," +
            "instr(ifnull(p.PrefValue,''), r.RuleId)!=0 Ignored " +
            "FROM tblActivityCheckRules r, tblActivities a " +
            "INNER JOIN (" +
            "SELECT rs.RuleId FROM tblActivityCheckRuleSubjects rs, tblEventExecutionSessionD_E ed " +
            "WHERE rs.ItemTypeId=0 AND rs.ItemId=ed.ItemId AND ed.ItemTypeId=0 " +
            "UNION " +
            "SELECT rs.RuleId FROM tblActivityCheckRuleSubjects rs, tblEventExecutionSessionH_E eh " +
            "WHERE rs.ItemTypeId=1 AND rs.ItemId=eh.OrgStructureID) rs " +
            "ON r.RuleId=rs.RuleId " +
            "LEFT JOIN tblPreferences p ON p.Pref_id=753 " +
            "WHERE date('now', 'localtime') BETWEEN date(r.DateFrom) AND date(r.DateTo) " +
            "AND r.Activity_Id=a.Activity_Id " +
            "AND a.Name IN('dummy' [activities]) " +
            "ORDER BY a.Name, r.IsObligatory, r.Name COLLATE LOCALIZED";

    /**
     * For ["A", "B'C"] the builder yields ",'A','B''C'", giving IN('dummy' ,'A','B''C'). The
     * leading 'dummy' keeps the IN list non-empty, so an empty activity list still gives valid SQL
     * that matches no real activity unless one is named dummy. Rule subjects come from session
     * outlet items or the session org structure, and UNION removes duplicate rule ids. Results are
     * ordered by activity name, obligation and rule name.
     */
    public static List<CheckRuleModelSvm> getCheckRulesSvm(List<String> activities) {
        StringBuilder sb = new StringBuilder();
        for (String activity : activities)
            sb.append(",'").append(escapeSqlLiteral(activity)).append("'");
        String sqlCommand = GET_RULES_SVM.replace("[activities]", sb.toString());
        return CheckRulesDao.get().getCheckRuleEntitiesSvm(sqlCommand).asList(CheckRuleModelSvm::new);
    }

    private static String escapeSqlLiteral(String value) {
        // Null passes through unchanged; "O'Neil" becomes "O''Neil".
        return value == null ? null : value.replace("'", "''");
    }
}
