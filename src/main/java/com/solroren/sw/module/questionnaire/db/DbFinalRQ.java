/*
 * Builds and runs the SQL that scores one questionnaire response. getResult only returns query
 * text with the response id quoted in, and the caller runs it. getPassScore reads a document's
 * PassScore directly, and writeActualResult stores a computed score. Placeholders are filled by
 * plain string replace, and escapeSqlString doubles single quotes in text ids.
 */
package com.solroren.sw.module.questionnaire.db;

import com.solroren.dbProviders.MainDbProvider;

public class DbFinalRQ {

    /**
     * Yields counts of matching selected rows and correct answers, summed QuestionWeight, and the
     * weighted correct sum as total. substr(ResponseValue, 3) drops the two-character prefix such
     * as 'S_'. For ControlType 2 the target is rebuilt before comparing: ValueType 4 turns
     * 'AB?CD?EFGH' into 'CD.AB.EFGH', and ValueType 5 joins characters 1-2 and 4-5 with ':'. Only
     * rows that are not deleted, in sections with RandomQuestionsNumber above zero and with a
     * TargetValue, are counted.
     */
    private static final String GET_FINAL_RESULT =
            "SELECT count(tmp.Item_Id) count, " +
                    "count(CASE " +
                    "WHEN i.TargetValue ISNULL THEN null " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
                    "WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 ELSE null END) correct, sum(i.QuestionWeight) weightSum, " +
                    "sum(i.QuestionWeight * (CASE WHEN i.TargetValue ISNULL THEN 0 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
                    "WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 ELSE 0 END) ) total " +
                    "FROM tmpResponsesSingleD tmp " +
                    "LEFT JOIN tblDocumentItems i on i.Item_Id = tmp.Item_Id " +
                    "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
                    "WHERE tmp.Response_Id = '[responseId]' AND tmp.Selected = 1 AND s.RandomQuestionsNumber > 0 AND i.TargetValue NOTNULL AND tmp.Deleted = 0";

    private static final String GET_PASS_SCORE =
            "SELECT PassScore " +
                    "FROM tblDocuments " +
                    "WHERE Document_ID = '[documentId]'";

    /**
     * There is no WHERE clause, so every row of tmpQuestionnaireResponse receives the score.
     */
    private static final String SET_ACTUAL_SCORE =
            "UPDATE tmpQuestionnaireResponse " +
                    "SET ActualScore = [actual_score]";

    public static String getResult(String responseId) {
        return GET_FINAL_RESULT.replace("[responseId]", escapeSqlString(responseId));
    }

    public static int getPassScore(String documentId) {
        // The long from queryForLong is narrowed to int.
        return (int) MainDbProvider.queryForLong(GET_PASS_SCORE.replace("[documentId]", escapeSqlString(documentId)));
    }

    public static void writeActualResult(double actualScore) {
        MainDbProvider.execSQL(SET_ACTUAL_SCORE.replace("[actual_score]", String.valueOf(actualScore)));
    }

    /**
     * Doubles single quotes so the value stays inside its quoted literal; a null value throws
     * NullPointerException.
     */
    private static String escapeSqlString(String value) {
        return value.replace("'", "''");
    }
}
