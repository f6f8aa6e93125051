/*
 * Reads the stored structure of a questionnaire from the local database: the sections of a
 * document, the items of a section, the rules on an object and the parameters of a rule. Each
 * getter puts one id into a bracketed placeholder of its SQL template and opens the text as a
 * cursor through DbEngineProvider's engine. The ids chain through the results: Section_Id from
 * getSections feeds getItems, and Rule_Id from getRules feeds getRuleParams. Every query orders
 * rows by SortOrder.
 */
package com.solroren.sw.supervisor.questionnaire.db;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbQuestInfoProvider {

    private static final String sGET_SECTIONS_QUERY =
            "SELECT Section_Id, ParentSection_Id, Name, GroupingType, Level " +
                    "FROM tblDocumentSections " +
                    "WHERE Document_id='[documentId]' " +
                    "ORDER BY SortOrder";
    private static final String sGET_ITEMS_QUERY =
            "SELECT Item_Id, Section_Id, DisplayValue, ValueType, ControlType, " +
                    "TotalType, UseContentCDB, UseContentMDB, ResponseFormat " +
                    "FROM tblDocumentItems " +
                    "WHERE Section_Id='[sectionId]' " +

                    "ORDER BY SortOrder";
    private static final String sGET_RULES_QUERY =
            "SELECT Rule_Id, Type, RuleOperation, Object_id " +
                    "FROM tblDocumentRules " +
                    "WHERE Object_id='[objectId]' " +
                    "ORDER BY SortOrder";

    /**
     * ifnull gives readers an empty string, 0 or -1 instead of NULL for absent values. TableRow_Id
     * has no default, so it can still come back NULL.
     */
    private static final String sGET_RULE_PARAMS_QUERY = "SELECT " +
            "ifnull(ValidationItem_Id,'') ValidationItem_Id," +
            "TableRow_Id," +
            "ifnull(DisplayValue,'') DisplayValue," +
            "ifnull(ValidationValue,'') ValidationValue," +
            "ifnull(ReplacementType,0) ReplacementType," +
            "ifnull(ParamOperation,-1) ParamOperation " +
            "FROM tblDocumentRuleParams " +
            "WHERE Rule_Id='[ruleId]' " +
            "ORDER BY SortOrder";


    //region Cursor getters

    public static Cursor getSections(String documentId) {
        // The id is put between single quotes, so it is compared as a text literal; the id string
        // goes into the SQL exactly as passed.
        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sGET_SECTIONS_QUERY
                .replace("[documentId]", documentId))));
    }



    public static Cursor getItems(String sectionId) {
        String q = sGET_ITEMS_QUERY.replace("[sectionId]",
                sectionId);
        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(q)));
    }

    public static Cursor getRules(String objectId) {
        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sGET_RULES_QUERY
                .replace("[objectId]", objectId))));
    }

    public static Cursor getRuleParams(String ruleId) {
        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sGET_RULE_PARAMS_QUERY
                .replace("[ruleId]", ruleId))));
    }
    //endregion

}
