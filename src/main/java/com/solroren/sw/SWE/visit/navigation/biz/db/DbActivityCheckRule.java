/*
 * Loads the check rules that apply to a named activity from the local SQLite database and maps
 * each row onto a serializable model. The query keeps a rule only while the current local Julian
 * day lies between its DateFrom and DateTo, its activity matches the name, and it is linked either
 * to the outlet card in edit (ItemTypeId 0) or to the user's org structure (ItemTypeId 1). The two
 * halves are joined with UNION ALL, so a rule linked both ways is returned twice.
 */
package com.solroren.sw.SWE.visit.navigation.biz.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.io.Serializable;

public class DbActivityCheckRule
{
    public static class CheckRuleModel implements Serializable
    {
        @Column(name = "RuleId")
        public String ruleId;
        @Column(name = "Name")
        public String name;
        @Column(name = "Description")
        public String description;
        @Column(name = "IsObligatory")
        public boolean isObligatory;
        @Column(name = "CheckExpression")
        public String checkExpression;
        @Column(name = "FilterExpression")
        public String filterExpression;
        /**
         * The query selects no column for this field, so it holds -1 unless other code sets it
         * after loading.
         */
        public int checkStatus = -1;

        public CheckRuleModel()
        {
        }

        public CheckRuleModel(String ruleId, String name, String description, boolean isObligatory, String checkExpression, String filterExpression)
        {
            this.ruleId = ruleId;
            this.name = name;
            this.description = description;
            this.isObligatory = isObligatory;
            this.checkExpression = checkExpression;
            this.filterExpression = filterExpression;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            // Example output is "R7; Shelf check; -1"; a null ruleId or name prints as "null".
            sb.append(ruleId).append("; ")
                    .append(name).append("; ")
                    .append(String.valueOf(checkStatus))
            ;
            return sb.toString();
        }
    }

    public static DbCollection<CheckRuleModel> getCheckRuleList(String activity)
    {
        // LIKE without wildcards matches the whole name, ignoring ASCII case. If no outlet card
        // row has Edit = 1, that scalar subquery yields NULL and the first half returns nothing.
        final String GET_RULES =
                "SELECT RuleId, Name, Description, IsObligatory, CheckExpression, FilterExpression "
                + "FROM tblActivityCheckRules "
                + "WHERE julianday('now', 'localtime') BETWEEN DateFrom AND DateTo "
                + "AND Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name like '[ACTIVITY_NAME]') "
                + "AND RuleId IN (SELECT RuleId FROM tblActivityCheckRuleSubjects WHERE ItemTypeId = 0 AND ItemId = (SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1)) "
                + "UNION ALL "
                + "SELECT RuleId, Name, Description, IsObligatory, CheckExpression, FilterExpression "
                + "FROM tblActivityCheckRules "
                + "WHERE julianday('now', 'localtime') BETWEEN DateFrom AND DateTo "
                + "AND Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name like '[ACTIVITY_NAME]') "
                + "AND RuleId IN (SELECT RuleId FROM tblActivityCheckRuleSubjects WHERE ItemTypeId = 1 AND ItemId = (SELECT OrgStructureID FROm tblMobileModuleUser)) "
                ;
        // the name goes into a quoted SQL literal, so single quotes are doubled
        Cursor cursor = DbBase.open(GET_RULES.replace("[ACTIVITY_NAME]", activity.replace("'", "''")));
        // A null activity fails at the quote escaping above. The open cursor is handed to the
        // collection and is not closed here.
        return new DbCollection<>(CheckRuleModel.class, cursor);
    }
}
