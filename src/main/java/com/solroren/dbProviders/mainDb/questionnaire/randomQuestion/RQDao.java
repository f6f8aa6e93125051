/*
 * Entry point for reading questionnaire responses that miss their item's target value, grouped
 * under sections whose RandomQuestionsNumber is above zero. Callers get an instance through get()
 * and call getRQList(). Its implementation runs SQL with the same text as GET_FINAL_LIST and
 * returns each section's header row followed by that section's item rows.
 */
package com.solroren.dbProviders.mainDb.questionnaire.randomQuestion;

import java.util.List;

public abstract class RQDao {
    /**
     * Each call builds a new RQDao_Impl, and that class holds no fields, so instances are
     * interchangeable.
     */
    public static RQDao get() { return new RQDao_Impl(); }

    /**
     * The first SELECT yields type 1 rows, one per response with Selected = 1 and Deleted = 0
     * whose CASE gives 0: the item has a TargetValue and the response, read from its third
     * character and lowercased, differs from it. For ControlType 2 the target is rebuilt before
     * comparing: value type 4 turns "abXcdXefgh" into "cd.ab.efgh", type 5 turns "abXcd" into
     * "ab:cd", and type 6 appends a space and characters 12 to 16 to the type 4 form. The second
     * SELECT emits one type 0 row per section with blank item columns, and ordering by type puts
     * it ahead of that section's items.
     */
    private static final String GET_FINAL_LIST =
            "SELECT 1 type, s.Section_Id sectionId, s.Name sectionName, s.SortOrder, i.Item_Id itemId, i.DisplayValue itemName, i.SortOrder sortOrder FROM tmpResponsesSingleD tmp " +
                    "INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id " +
                    "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
                    "WHERE 0 = (SELECT CASE " +
                    "WHEN i.TargetValue ISNULL THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) " +
                    "|| ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
                    "WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 " +
                    "ELSE 0 END) " +
                    "AND tmp.Selected = 1 " +
                    "AND tmp.Deleted = 0 " +
                    "AND s.RandomQuestionsNumber > 0 " +
                    "UNION " +
                    "SELECT 0, s.Section_Id, s.Name, s.SortOrder, '', '', i.SortOrder FROM tmpResponsesSingleD tmp " +
                    "INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id " +
                    "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
                    "WHERE 0 = (SELECT CASE " +
                    "WHEN i.TargetValue ISNULL THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
                    "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) " +
                    "|| ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
                    "WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 " +
                    "ELSE 0 END) " +
                    "AND tmp.Selected = 1 " +
                    "AND tmp.Deleted = 0 " +
                    "AND s.RandomQuestionsNumber > 0 " +
                    "GROUP BY s.Section_Id " +
                    "ORDER BY s.SortOrder, type, sortOrder ";

    /**
     * Implementations return rows already ordered by section SortOrder, then type, then item
     * sortOrder.
     */
    public abstract List<RQModel> getRQList();
}
