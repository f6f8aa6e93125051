/*
 * Holds SQL templates with bracketed placeholders, which are filled by plain String.replace before
 * being executed or queried. The two static methods insert the rows of a draft questionnaire
 * response. The header method writes one row to tmpQuestionnaireResponse and one to tmpResponsesH,
 * and the detail method writes each answer to tblResponsesSingleD_E. All three rows share a
 * caller-supplied responseId. Only the response value passes through Utils.fixField; the ids are
 * substituted unchanged.
 */
package com.solroren.sw.SWE.visit.job_logic;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.Utils;

public class DbJobLogic {
    /**
     * Visit_Id comes from the outlet card row with Edit=1; with no such row the scalar subquery
     * yields NULL. Dlm is stored as a local-time Julian day number, and the draft flags are fixed.
     */
    private static final String PREPARE_TMP_QUESTIONNAIRE_RESPONSE = "INSERT INTO tmpQuestionnaireResponse(Response_Id, Visit_Id, Dlm, CurrentPosition, Draft, Edit, SyncStatus)" +
            " VALUES ('[ResponseId]', " +
            "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1), " +
            "julianday('now','localtime'), " +
            "0, 1, 0, 0" +
            ")";
    /**
     * Status is always written as 2, next to the same response id and the document it answers.
     */
    private static final String PREPARE_TMP_RESPONSES_H = "INSERT INTO tmpResponsesH(Response_Id, Document_Id, Dlm, Status)" +
            " VALUES ('[ResponseId]', '[DocumentId]', " +
            "julianday('now','localtime'), " +
            "2" +
            ")";
    /**
     * StepNumber and ScanMethod are fixed at 1, so each call stores one answer for one item.
     */
    private static final String PREPARE_TBL_RESPONSES_SINGLE_D = "INSERT INTO tblResponsesSingleD_E(Response_Id, Item_Id, StepNumber, ResponseValue, ScanMethod)" +
            " VALUES ('[ResponseId]', '[Item_Id]', 1, '[ResponseValue]', 1)";
    /**
     * Trimming the stored code lets padded codes match. LIMIT 1 returns a single OL_Id even when
     * codes repeat.
     */
    public static final String GET_OL_ID_BY_OL_CODE = "SELECT OL_Id FROM tblOutlets o " +
            "WHERE trim(o.OLCode) = '[olCode]' " +
            "LIMIT 1";
    /**
     * Only plain 'Bar' items of the section with the given external code are returned, ordered by
     * SortOrder. The helper pairs them with bar names by position, so this order decides which
     * name lands in which item.
     */
    public static final String GET_DOCUMENT_ITEMS = "SELECT di.Item_Id FROM tblDocuments d " +
            "INNER JOIN tblDocumentSections ds ON d.Document_Id = ds.Document_Id " +
            "INNER JOIN tblDocumentItems di ON ds.Section_Id = di.Section_Id " +
            "WHERE d.Document_Id = '[Document_Id]' AND " +
            "ds.ExternalCode = '[ExternalCode]' AND " +
            "di.ExternalCode = 'Bar' AND " +
            "di.ValueType = 0 AND " +
            "di.ControlType = 0 " +
            "ORDER BY di.SortOrder ";
    /**
     * No section filter applies here; the item's own ExternalCode selects it, so the query returns
     * one specific slot.
     */
    public static final String GET_DOCUMENT_ITEMS_VIRTUAL = "SELECT di.Item_Id FROM tblDocuments d " +
            "INNER JOIN tblDocumentSections ds ON d.Document_Id = ds.Document_Id " +
            "INNER JOIN tblDocumentItems di ON ds.Section_Id = di.Section_Id " +
            "WHERE d.Document_Id = '[Document_Id]' AND " +
            "di.ExternalCode = '[ExternalCode]' AND " +
            "di.ValueType = 0 AND " +
            "di.ControlType = 0 ";
    public static final String GET_DOCUMENT_EXTERNAL_CODE = "SELECT ExternalCode FROM tblDocuments d " +
            "WHERE d.Document_Id = '[Document_Id]'";

   /**
    * Must run before any detail insert that uses the same responseId.
    */
   public static void prepareQuestionnaireResponseHeader(String responseId, String documentId) {
       MainDbProvider.execSQL(PREPARE_TMP_QUESTIONNAIRE_RESPONSE.replace("[ResponseId]", responseId));
       MainDbProvider.execSQL(PREPARE_TMP_RESPONSES_H
               .replace("[ResponseId]", responseId)
               .replace("[DocumentId]", documentId));
    }
    public static void prepareQuestionnaireResponseDetail(String responseId, String itemId, String responseValue) {
        MainDbProvider.execSQL(PREPARE_TBL_RESPONSES_SINGLE_D
                .replace("[ResponseId]", responseId)
                .replace("[Item_Id]", itemId)
                .replace("[ResponseValue]", Utils.fixField(responseValue))
        );
    }
}
