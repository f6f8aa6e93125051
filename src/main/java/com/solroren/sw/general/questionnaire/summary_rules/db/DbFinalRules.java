/*
 * Builds raw SQL and runs it through the shared database engine for summary-rule checks.
 * getInvalidItems reads one row for each selected, non-deleted response whose item is bound to a
 * summary rule of the given document. Each row joins the rule, its params, the item and its
 * section, ordered by section and then item sort order, and its columns carry the names mapped by
 * QFinalRuleModel. getItemsRespValues refreshes the current response values for a set of items,
 * and evaluateExpression runs one SQL expression as a boolean.
 */
package com.solroren.sw.general.questionnaire.summary_rules.db;

import android.database.Cursor;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbFinalRules {

    public static Cursor getInvalidItems(String documentId){
        return DbEngineProvider.getDbEngine().openCursor(getInvalidItemsCO(documentId));
    }

    public static CursorOrder getInvalidItemsCO(String documentId){
        // quotes are doubled so the id stays inside the SQL string literal
        return new CursorOrder(new SqlCommand(sGET_FINAL_RULES.replace("[docId]", documentId.replace("'", "''"))));
    }

    /**
     * Updates the map in place. The IN list is built from the itemId of each value, not from the
     * map keys. Each returned row is stored under its upper-cased Item_Id, so a row replaces an
     * existing entry only when that entry's key is already upper-case; otherwise it adds a second
     * entry.
     */
    public static void getItemsRespValues(Map<String, QItemValue> items) {
        List<String> itemIds = new ArrayList<>();
        for (QItemValue itemId : items.values()) {
            // Doubles single quotes and wraps each id in quotes, e.g. ids A and B'C become
            // 'A','B''C' after joining.
            itemIds.add("'" + String.valueOf(itemId.itemId).replace("'", "''") + "'");
        }

        SqlCommand getRespValuesSqlCommand = new SqlCommand(sGET_ITEMS_RESP_VALUES.replace("[ids]", StringUtils.join(itemIds, ",")));
        Cursor c = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(getRespValuesSqlCommand));
        DbCollection<QItemValue> coll = new DbCollection<DbFinalRules.QItemValue>(QItemValue.class, c);
        for (int i = 0; i < coll.getCount(); i++) {
            items.put(coll.getItem(i).itemId, coll.getItem(i));
        }
    }

    /**
     * The text is placed after SELECT, so it must be a complete SQL expression. The result is true
     * only when the first column of the first row is a non-zero integer, e.g. "2 > 1" runs SELECT
     * 2 > 1, reads 1 and gives true. No row, or any exception, gives false.
     */
    public static boolean evaluateExpression(String expression) {
        boolean result = false;
        Cursor c = null;
        try {
            c = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand("SELECT " + expression)));
            if (c.moveToFirst()) {
                result = c.getInt(0) != 0;
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                // Closed in finally so the cursor is released even when the query throws.
                c.close();
            }
        }

        return result;
    }

    public static class QItemValue {
        @Column(name = "Item_Id")
        public String itemId;
        @Column(name = "ResponseValue")
        public String responseValue;
        @Column(name = "ValueType")
        public Integer valueType;
    }

    /**
     * Maps one row of the final-rules query. The three flags have no column mapping, start false
     * and are left for callers to set.
     */
    public static class QFinalRuleModel {

        public boolean isNot;
        public boolean isValidParam;
        public boolean isValidRule;

        @Column(name = "ResponseValue")
        public String responseValue;
        @Column(name = "Item_Id")
        public String itemId;
        @Column(name = "SummaryRuleId")
        public String ruleId;
        @Column(name = "RuleType")
        public Boolean ruleType;
        @Column(name = "Name")
        public String ruleName;
        @Column(name = "ParamsExpression")
        public String paramsExpression;
        @Column(name = "paramId")
        public String paramId;
        @Column(name = "ValidationExpression")
        public String validationExpression;
        @Column(name = "Message")
        public String paramDisplayValue;
        @Column(name = "ItemName")
        public String itemName;
        @Column(name = "ValueType")
        public Integer valueType;
        @Column(name = "SectionName")
        public String sectionName;

    }

    /**
     * A deleted row yields an empty ResponseValue and a null one yields the marker S_. [ids] is
     * replaced by the quoted list built in getItemsRespValues.
     */
    private final static String sGET_ITEMS_RESP_VALUES = "SELECT upper(di.Item_Id) Item_Id," +
            "(CASE WHEN Deleted = 1 THEN '' ELSE ifnull(ResponseValue , 'S_') END) ResponseValue," +
            "di.ValueType " +
            "FROM tmpResponsesSingleD rsd " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id " +
            "WHERE rsd.Item_Id IN ([ids]) " +
            "AND rsd.Selected = 1";

    /**
     * Ids, rule ids, params expressions and validation expressions are upper-cased here, so code
     * that matches against them must use upper-case text. The joins produce one row for each
     * selected response, bound rule and rule param. [docId] is filled in by getInvalidItemsCO.
     */
    private final static String sGET_FINAL_RULES =
    "SELECT ifnull(rsd.ResponseValue, 'S_') ResponseValue, " +
    "upper(rsd.Item_Id) Item_Id, " +
    "upper(dsr.SummaryRuleId) SummaryRuleId, " +
    "dsr.RuleType, " +
    "dsr.Name, " +
    "upper(dsr.ParamsExpression) ParamsExpression, " +
    "upper(dsp.SummaryParamId) paramId, " +
    "upper(dsp.ValidationExpression) ValidationExpression, " +
    "dsp.Message, " +
    "di.DisplayValue ItemName, " +
    "di.ValueType, " +
    "ds.Name SectionName " +
         "FROM tmpResponsesSingleD rsd " +
    "INNER JOIN tmpResponsesH rh ON rh.Response_Id = rsd.Response_Id "+
    "INNER JOIN tblDocumentSummaryRuleBind rb ON rsd.Item_Id = rb.Item_Id "+
    "INNER JOIN tblDocumentSummaryRules dsr ON dsr.SummaryRuleId = rb.SummaryRuleId "+
    "INNER JOIN tblDocumentSummaryParams dsp ON dsp.SummaryRuleId = dsr.SummaryRuleId "+
    "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id "+
    "INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id "+
         "WHERE Deleted = 0 "+
         "AND rsd.Selected = 1 "+
         "AND dsr.Document_Id = '[docId]' "+
         "ORDER BY ds.SortOrder,di.Section_Id,di.SortOrder";
}
