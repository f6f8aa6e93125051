/*
 * Scores a questionnaire response against item target values and lists the items answered wrongly.
 * getResult returns one aggregate row, and getListResult maps the wrong answers plus one header
 * per section into Model objects. getPassScore reads the document's pass threshold, and
 * writeActualResult stores a computed score. Ids are spliced into the SQL text by plain string
 * replacement.
 */
package com.solroren.sw.general.questionnaire.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

public class DbFinalRQ {

    /**
     * A row of GET_FINAL_LIST, bound by column alias: type 0 is a section header with empty item
     * fields, and type 1 is an item answered wrongly in that section.
     */
    public static class Model{
        @Column(name = "type")
        public int type;
        @Column(name = "sectionId")
        public String sectionId;
        @Column(name = "sectionName")
        public String sectionName;
        @Column(name = "itemId")
        public String itemId;
        @Column(name = "itemName")
        public String itemName;
    }


    /**
     * Returns one row with count, correct, weightSum and total, and the cursor is not closed here.
     * weightSum adds QuestionWeight over every filtered row while total adds it only for matches.
     * With weights 2 and 3 and only the first answer right, total is 2 and weightSum is 5.
     */
    public static Cursor getResult(String responseId) {
        return DbBase.open(GET_FINAL_RESULT.replace("[responseId]", responseId));
    }

    public static DbCollection<Model> getListResult(String responseId){
        Cursor cursor = DbBase.open(GET_FINAL_LIST.replace("[responseId]", responseId));
        return new DbCollection<>(Model.class, cursor);
    }


    /**
     * Counts selected, non-deleted answers that have a target, in sections with
     * RandomQuestionsNumber > 0. The answer is lowercased after its type prefix is stripped: for
     * ControlType 2 its leading I, S, D, T, B and _ characters, for other controls a leading run
     * of those characters up to the first _. For ControlType 2 the target is rebuilt by position: ValueType 4
     * turns "03/25/2024" into "25.03.2024", 5 turns "14.30" into "14:30", and 6 turns "03/25/2024
     * 14:30" into "25.03.2024 14:30". Other controls compare case-insensitively. count ignores
     * nulls, so correct is the number of matches. total sums QuestionWeight over matches only.
     */
    private static final String GET_FINAL_RESULT = "" +
            "SELECT count(tmp.Item_Id) count, " +
            "count(CASE " +
            "WHEN i.TargetValue ISNULL THEN null " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
            "WHEN i.ControlType != 2 AND lower(CASE WHEN ltrim(substr(tmp.ResponseValue, 1, instr(tmp.ResponseValue, '_')), 'ISDTB_') = '' THEN substr(tmp.ResponseValue, instr(tmp.ResponseValue, '_') + 1) ELSE tmp.ResponseValue END)= lower(i.TargetValue) THEN 1 " +
            "ELSE null " +
            "END) correct, " +
            "sum(i.QuestionWeight) weightSum, " +
            "sum(i.QuestionWeight * (CASE " +
            "WHEN i.TargetValue ISNULL THEN 0 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
            "WHEN i.ControlType != 2 AND lower(CASE WHEN ltrim(substr(tmp.ResponseValue, 1, instr(tmp.ResponseValue, '_')), 'ISDTB_') = '' THEN substr(tmp.ResponseValue, instr(tmp.ResponseValue, '_') + 1) ELSE tmp.ResponseValue END)= lower(i.TargetValue) THEN 1 " +
            "ELSE 0 " +
            "END) ) total " +
            "FROM tmpResponsesSingleD tmp " +
            "LEFT JOIN tblDocumentItems i on i.Item_Id = tmp.Item_Id " +
            "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
            "WHERE tmp.Response_Id = '[responseId]' AND tmp.Selected = 1 AND s.RandomQuestionsNumber > 0 AND i.TargetValue NOTNULL AND tmp.Deleted = 0";

    /**
     * Lists selected, non-deleted answers in sections with RandomQuestionsNumber > 0 whose match
     * expression gives 0, using the same comparisons as GET_FINAL_RESULT; items without a target
     * give 1 and are left out. A ControlType 2 item whose ValueType is not 4, 5 or 6 matches no
     * branch and is always listed. For other controls, "S_Yes" is stripped to "Yes" and matches
     * target "yes", while "Other_x" keeps its prefix. The second SELECT adds one type-0 header per
     * section that has such items. Ordering by section SortOrder and then type puts each header
     * before its items.
     */
    private static final String GET_FINAL_LIST = "" +
            "SELECT 1 type, s.Section_Id sectionId, s.Name sectionName, s.SortOrder, i.Item_Id itemId, i.DisplayValue itemName, i.SortOrder sortOrder " +
            "FROM tmpResponsesSingleD tmp " +
            "INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id " +
            "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
            "WHERE 0 = (SELECT " +
            "CASE " +
            "WHEN i.TargetValue ISNULL THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
            "WHEN i.ControlType != 2 AND lower(CASE WHEN ltrim(substr(tmp.ResponseValue, 1, instr(tmp.ResponseValue, '_')), 'ISDTB_') = '' THEN substr(tmp.ResponseValue, instr(tmp.ResponseValue, '_') + 1) ELSE tmp.ResponseValue END)= lower(i.TargetValue) THEN 1 " +
            "ELSE 0 " +
            "END) AND tmp.Selected = 1 " +
            "AND tmp.Deleted = 0 " +
            "AND s.RandomQuestionsNumber > 0 " +
            "UNION " +
            "SELECT 0, s.Section_Id, s.Name, s.SortOrder, '', '', i.SortOrder " +
            "FROM tmpResponsesSingleD tmp " +
            "INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id " +
            "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
            "WHERE 0 = (SELECT " +
            "CASE " +
            "WHEN i.TargetValue ISNULL THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(ltrim(tmp.ResponseValue, 'ISDTB_')) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
            "WHEN i.ControlType != 2 AND lower(CASE WHEN ltrim(substr(tmp.ResponseValue, 1, instr(tmp.ResponseValue, '_')), 'ISDTB_') = '' THEN substr(tmp.ResponseValue, instr(tmp.ResponseValue, '_') + 1) ELSE tmp.ResponseValue END)= lower(i.TargetValue) THEN 1 " +
            "ELSE 0 " +
            "END) AND tmp.Selected = 1 " +
            "AND tmp.Deleted = 0 " +
            "AND s.RandomQuestionsNumber > 0 " +
            "GROUP BY s.Section_Id " +
            "ORDER BY s.SortOrder, type, sortOrder ";

    private static final String GET_PASS_SCORE = "SELECT PassScore FROM tblDocuments WHERE Document_ID = '[documentId]'";

    private static final String SET_ACTUAL_SCORE = "UPDATE tmpQuestionnaireResponse SET ActualScore = [actual_score]";

    /**
     * Reads the first column of the first row; when no document row matches, the default 0 is
     * returned.
     */
    public static int getPassScore(String documentId) {
        int passScore = 0;
        Cursor cursor = DbBase.open(GET_PASS_SCORE.replace("[documentId]", documentId));
        if(cursor.moveToFirst()){
            passScore = cursor.getInt(0);
        }
        cursor.close();
        return passScore;
    }

    /**
     * The UPDATE has no WHERE clause, so every row of tmpQuestionnaireResponse gets the score. The
     * double is written through String.valueOf, so 8 is stored as 8.0 and 7.5 as 7.5.
     */
    public static void writeActualResult(double actual_score) {
        DbBase.execute(SET_ACTUAL_SCORE.replace("[actual_score]", String.valueOf(actual_score)));
    }

}
