/*
 * Builds and runs the SQL behind a questionnaire document's summary rules. A query template joins
 * the selected single responses to the summary rules bound to their items, along with each rule's
 * parameters, the item and its section. The document id is filled into the template textually.
 * Rule expressions are evaluated through MainDbProvider as SQLite scalars, and stored parameter
 * expressions are written back in one batch that also marks them processed.
 */
package com.solroren.sw.module.questionnaire.summary_rules.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.QFinalRuleModel;
import com.solroren.sqlite.SQLiteException;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;

public class DbFinalRules
{
    public static class QItemValue
    {
        @Column(name = "Item_Id")
        public String itemId;

        @Column(name = "ResponseValue")
        public String responseValue;

        @Column(name = "ValueType")
        public Integer valueType;

        public QItemValue()
        {
            //empty
        }

        public QItemValue(Cursor cursor)
        {
            this.itemId = cursor.getString(cursor.getColumnIndex("Item_Id"));
            this.responseValue = cursor.getString(cursor.getColumnIndex("ResponseValue"));

            // The index is looked up once, so a NULL ValueType stays null and is not turned into a
            // number by getInt.
            int index = cursor.getColumnIndex("ValueType");
            this.valueType = cursor.isNull(index) ? null : cursor.getInt(index);
        }
    }

    /**
     * A missing response value comes back as 'S_', and the ids and ParamsExpression are
     * upper-cased in the result. [docId] is a literal placeholder swapped in by
     * getInvalidItemsSql. Rows are ordered by section sort order, then section id, then item sort
     * order.
     */
    private static final String sGET_FINAL_RULES = "SELECT ifnull(rsd.ResponseValue, 'S_') ResponseValue," +
            "upper(rsd.Item_Id) Item_Id," +
            "upper(dsr.SummaryRuleId) SummaryRuleId," +
            "dsr.RuleType," +
            "dsr.Name," +
            "upper(dsr.ParamsExpression) ParamsExpression," +
            "dsp.SummaryParamId paramId," +
            "dsp.ValidationExpression ValidationExpression," +
            "dsp.Message," +
            "di.DisplayValue ItemName," +
            "di.ValueType," +
            "ds.Name SectionName," +
            "dsp.Processed " +
            "FROM tmpResponsesSingleD rsd " +
            "INNER JOIN tmpResponsesH rh ON rh.Response_Id = rsd.Response_Id " +
            "INNER JOIN tblDocumentSummaryRuleBind rb ON rsd.Item_Id = rb.Item_Id " +
            "INNER JOIN tblDocumentSummaryRules dsr ON dsr.SummaryRuleId = rb.SummaryRuleId " +
            "INNER JOIN tblDocumentSummaryParams dsp ON dsp.SummaryRuleId = dsr.SummaryRuleId " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id " +
            "INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id " +
            "WHERE Deleted = 0 AND rsd.Selected = 1 AND dsr.Document_Id = '[docId]' " +
            "ORDER BY ds.SortOrder,di.Section_Id,di.SortOrder";

    /**
     * The positional arguments are the validation expression first and the parameter id second;
     * every matched row is also flagged Processed=1.
     */
    private static final String sUPDATE_VALIDATION_EXPRESSION = "UPDATE tblDocumentSummaryParams " +
            "SET ValidationExpression=?, " +
            "Processed=1 " +
            "WHERE SummaryParamId=?";

    //region METHOD: prepare SQL commands
    public static String getInvalidItemsSql(final String docId)
    {
        // quotes are doubled so the id stays inside the SQL string literal
        return sGET_FINAL_RULES.replace("[docId]", docId.replace("'", "''"));
    }
    //endregion

    //region METHOD: evaluate an SQLite expression, treating failures as true
    public static boolean evaluateExpression(String evalExpression, boolean historicalExpression)
    {
        // When historicalExpression is true the text is already a full statement; otherwise it is
        // wrapped, so "2>1" runs as "SELECT 2>1", returns 1 and yields true. Any SQLiteException
        // also yields true.
        try
        {
            return (historicalExpression
                    ? MainDbProvider.queryForLong(evalExpression)
                    : MainDbProvider.queryForLong("SELECT " + evalExpression)
            ) != 0;
        }
        catch (SQLiteException ignored)
        {
            //NOP
            return true;
        }
    }
    //endregion

    //region METHOD: update the Processed field
    public static void updateProcessedRules(List<QFinalRuleModel> queryResults)
    {
        // setTransactionSuccessful is only reached after every update succeeds, so an exception
        // ends the transaction unmarked and none of the rows keep their changes; an empty list
        // commits nothing.
        MainDbProvider.beginTransaction();
        try
        {
            for (QFinalRuleModel r : queryResults)
            {
                MainDbProvider.execSQL(sUPDATE_VALIDATION_EXPRESSION, new Object[]{r.validationExpression, r.paramId});
            }
            MainDbProvider.setTransactionSuccessful();
        }
        finally
        {
            MainDbProvider.endTransaction();
        }
    }
    //endregion
}
