/*
 * Reads questionnaire structure as cursors: a document's sections, a section's items, the rules
 * for an object id, and a rule's parameters, each ordered by SortOrder. Every method puts the
 * escaped id into its query template and opens a cursor through the shared engine from
 * DbEngineProvider. Ids read from one cursor can feed the next call, such as Section_Id into
 * getItems or Rule_Id into getRuleParams.
 */
package com.solroren.sw.SWE.db.units.Questionnaire;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbQuestInfoProvider {

    private static final String sGET_SECTIONS_QUERY = "SELECT Section_Id, ParentSection_Id, Name, GroupingType, Level " +
            "FROM tblDocumentSections " +
            "WHERE Document_id='[documentId]' " +
            "ORDER BY SortOrder";

    private static final String sGET_ITEMS_QUERY = "SELECT Item_Id, Section_Id, DisplayValue, ValueType, ControlType, TotalType " +
            "FROM tblDocumentItems " +
            "WHERE Section_Id='[sectionId]' " +
            "ORDER BY SortOrder";

    private static final String sGET_RULES_QUERY = "SELECT Rule_Id, Type, RuleOperation, Object_id " +
            "FROM tblDocumentRules " +
            "WHERE Object_id='[objectId]' " +
            "ORDER BY SortOrder";

    /**
     * ifnull gives readers non-null defaults: '' for the text columns, 0 for ReplacementType and
     * -1 for ParamOperation, while TableRow_Id is left unwrapped and can still be null.
     */
    private static final String sGET_RULE_PARAMS_QUERY = "SELECT ifnull(ValidationItem_Id,'') ValidationItem_Id,TableRow_Id," +
            "ifnull(DisplayValue,'') DisplayValue,ifnull(ValidationValue,'') ValidationValue,ifnull(ReplacementType,0) ReplacementType,ifnull(ParamOperation,-1) ParamOperation " +
            "FROM tblDocumentRuleParams " +
            "WHERE Rule_Id='[ruleId]' " +
            "ORDER BY SortOrder";


    // Ids are placed inside quoted SQL literals, so single quotes are doubled
    public static Cursor getSections(String documentId){
        // For example, documentId a'b becomes WHERE Document_id='a''b'; a null id throws
        // NullPointerException here before any query runs.
        SqlCommand sql = new SqlCommand(sGET_SECTIONS_QUERY
                .replace("[documentId]", documentId.replace("'", "''")));

        // The cursor is returned open and is not closed here, so the caller must close it when
        // done.
        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(sql));
    }

    public static Cursor getItems(String sectionId){
        SqlCommand sql = new SqlCommand(sGET_ITEMS_QUERY
                .replace("[sectionId]", sectionId.replace("'", "''")));

        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(sql));
    }


    public static Cursor getRules(String objectId){
        SqlCommand sql = new SqlCommand(sGET_RULES_QUERY
                .replace("[objectId]", objectId.replace("'", "''")));

        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(sql));
    }

    public static Cursor getRuleParams(String ruleId){
        SqlCommand sql = new SqlCommand(sGET_RULE_PARAMS_QUERY
                .replace("[ruleId]", ruleId.replace("'", "''")));

        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(sql));
    }
}
