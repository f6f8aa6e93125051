/*
 * Loads and stores shelf recommendations through MainDbProvider, building each SQL statement by
 * text substitution into fixed templates or a supplied script. getRecsScript runs one query that
 * yields a report id, a calculation script and the newest recognised content file for a response,
 * mapped into RecScriptModel. getRecsListByResponseId fills the placeholders of a script and keeps
 * rows with a non-zero RowStatus, while getRecsList runs a script as given. margeRecs reads the
 * stored execution rows, copies isChecked onto matching new rows via
 * ShelfRecommendationModel.isSame, then writes the whole list back through replaceRec.
 */
package com.solroren.sw.module.questionnaire.recommendation;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;
import java.util.stream.Collectors;

public class DBRecommendation {
    /**
     * The first CTE keeps one row per response: KPI screen settings joined to the document, the
     * response, its recognition session and only the newest result per session (DENSE_RANK over
     * DLM descending, rank 1). Report settings join only for KPIType 1, and ordering by
     * IFNULL(HReport_Id,-1) descending with LIMIT 1 prefers a row that has a report. The second
     * CTE takes CalculationAlgorithm from a KPIType 2 setting; the final LEFT JOIN leaves it null
     * when none exists. Both [responseId] spots are replaced.
     */
    private final static String SQL_GET_REC_SCRIPT = "WITH CTE AS ( " +
            "SELECT DS.Document_ID, SH.Response_ID, OS.ScreenVersionId, SS1.HReport_Id, irs.ContentFileId FROM tblSettingUpFormOnScreenByKPI AS OS " +
            "INNER JOIN tblDocumentSections AS DS ON DS.ScreenVersionId = OS.ScreenVersionId " +
            "INNER JOIN vwResponsesH AS SH ON SH.Document_ID = DS.Document_ID " +
            "INNER JOIN tblImgRecognitionSessions AS ir ON ir.Response_id = sh.Response_Id " +
            "INNER JOIN " +
            "(SELECT ContentFileId, SessionId, DENSE_RANK() OVER (PARTITION BY SessionId ORDER BY DLM DESC) as rnk " +
            "FROM tblImgRecognitionResults) irs ON irs.SessionId = ir.SessionId AND irs.rnk = 1 " +
            "INNER JOIN tblScreenKPISettings AS SK ON SK.KPISettingsId = OS.KPISettingsId " +
            "LEFT JOIN tblSettingUpFormOnScreen AS SS1 ON SS1.ScreenVersionId = OS.ScreenVersionId AND SK.KPIType = 1 " +
            "WHERE (SH.Response_ID = '[responseId]') ORDER BY IFNULL(SS1.HReport_Id,-1) DESC LIMIT 1 " +
            "), CTE2 AS ( " +
            "SELECT DS.Document_ID, SH.Response_ID, OS.ScreenVersionId, SK.CalculationAlgorithm FROM tblSettingUpFormOnScreenByKPI AS OS " +
            "INNER JOIN tblDocumentSections AS DS ON DS.ScreenVersionId = OS.ScreenVersionId " +
            "INNER JOIN vwResponsesH AS SH ON SH.Document_ID = DS.Document_ID " +
            "INNER JOIN tblScreenKPISettings AS SK ON SK.KPISettingsId = OS.KPISettingsId " +
            "INNER JOIN tblSettingUpFormOnScreen AS SS1 ON SS1.ScreenVersionId = OS.ScreenVersionId " +
            "AND SK.KPIType = 2 WHERE (SH.Response_ID = '[responseId]') LIMIT 1 " +
            ") " +
            "SELECT cte.Response_id " +
            ",cte.Document_id " +
            ",cte2.CalculationAlgorithm " +
            ",cte.HReport_Id ,cte.ContentFileId " +
            "FROM cte LEFT JOIN cte2 " +
            "ON cte.Response_id = cte2.Response_id and " +
            "cte.Document_ID = cte2.Document_Id and " +
            "cte.ScreenVersionId = cte2.ScreenVersionId ";

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static List<ShelfRecommendationModel> getRecsListByResponseId(String recommendationScript,
                                                                         String olId, String responseId,
                                                                         String contentFileId) {

        // Placeholders are matched case-sensitively as [OlId], [ContentFileId] and [ResponseId],
        // unlike the [responseId] of the fixed query. Each value is escaped and wrapped in quotes
        // here, so the script must hold the bare placeholder, not a quoted one.
        final String recScript = recommendationScript.replace("[OlId]", "'" + escapeSql(olId) + "'")
                .replace("[ContentFileId]", "'" + escapeSql(contentFileId) + "'")
                .replace("[ResponseId]", "'" + escapeSql(responseId) + "'");

        // Rows with RowStatus 0 are dropped; getShelfRecStr would give them an empty text.
        return getRecsList(recScript).stream().filter(rec -> rec.rowStatus != 0).collect(Collectors.toList());
    }

    public static List<ShelfRecommendationModel> getRecsList(String recommendationScript) {
        // Each row becomes a ShelfRecommendationModel, whose constructor reads Product_ID,
        // responseId, sessionId, RowStatus and ProductPriority unconditionally, so the script must
        // return those columns.
        return MainDbProvider.queryForList(ShelfRecommendationModel::new, recommendationScript);
    }

    /**
     * There is no WHERE clause, so rows of every response are read; isSame narrows matches by
     * responseId, sessionId and contentFileId.
     */
    private final static String SQL_GET_STORED_LIST = "SELECT Product_ID, responseId, sessionId, " +
            "ContentFileId, PlanogramaShelfIndex, PlanogramaShelfPlaceIndex, " +
            "PlanogramaFacingLevel, RealShelfIndex, RealPlaceIndex, " +
            "RowStatus, ProductPriority, isChecked FROM tblImgRecognitionRecommendationExecutions";

    /**
     * String placeholders sit inside quotes in the template and numeric ones do not, which is why
     * replaceRec escapes only the three strings.
     */
    private final static String SQL_REPLACE_REC = "REPLACE INTO tblImgRecognitionRecommendationExecutions (" +
            " Product_ID, responseId, sessionId, " +
            "ContentFileId, PlanogramaShelfIndex, PlanogramaShelfPlaceIndex, " +
            "PlanogramaFacingLevel, RealShelfIndex, RealPlaceIndex, " +
            "RowStatus, isChecked, ProductPriority)" +
            " VALUES ([Product_ID], '[responseId]', '[sessionId]', " +
            "'[ContentFileId]', [PlanogramaShelfIndex], [PlanogramaShelfPlaceIndex], " +
            "[PlanogramaFacingLevel], [RealShelfIndex], [RealPlaceIndex], " +
            "[RowStatus], [isChecked], [ProductPriority] );";

    public static void replaceRec(List<ShelfRecommendationModel> shelfRecommendationModelList) {
        // All statements for the list run inside a single runInTransaction block; an empty list
        // runs none.
        MainDbProvider.runInTransaction(() -> {
            for (ShelfRecommendationModel rec : shelfRecommendationModelList) {
                String query = SQL_REPLACE_REC
                        .replace("[Product_ID]", String.valueOf(rec.productId))
                        .replace("[responseId]", rec.responseId.replace("'", "''"))
                        .replace("[ContentFileId]", rec.contentFileId.replace("'", "''"))
                        .replace("[sessionId]", rec.sessionId.replace("'", "''"))
                        .replace("[PlanogramaShelfIndex]", String.valueOf(rec.planogramaShelfIndex))
                        .replace("[PlanogramaShelfPlaceIndex]", String.valueOf(rec.planogramaShelfPlaceIndex))
                        .replace("[PlanogramaFacingLevel]", String.valueOf(rec.planogramaFacingLevel))
                        .replace("[RealPlaceIndex]", String.valueOf(rec.realPlaceIndex))
                        .replace("[RealShelfIndex]", String.valueOf(rec.realShelfIndex))
                        .replace("[RowStatus]", String.valueOf(rec.rowStatus))
                        .replace("[ProductPriority]", String.valueOf(rec.productPriority))
                        .replace("[isChecked]", String.valueOf(rec.isChecked ? 1 : 0));

                MainDbProvider.execSQL(query);
            }
        });
    }

    public static void margeRecs(List<ShelfRecommendationModel> shelfRecommendationModelList) {
        List<ShelfRecommendationModel> storedList = MainDbProvider.queryForList(ShelfRecommendationModel::new, SQL_GET_STORED_LIST);

        // Each new row is compared with every stored row; if several match, the last one's
        // isChecked wins, and an unmatched row keeps its own flag.
        for (ShelfRecommendationModel recommendationModel : shelfRecommendationModelList) {
            for (ShelfRecommendationModel storedRec : storedList) {
                if (recommendationModel.isSame(storedRec))
                    recommendationModel.isChecked = storedRec.isChecked;
            }
        }

        // Writing the merged list back persists the carried-over checked flags together with the
        // fresh recommendation data.
        replaceRec(shelfRecommendationModelList);
    }

    public static RecScriptModel getRecsScript(String responseId) {
        return MainDbProvider.queryFor(RecScriptModel::new, SQL_GET_REC_SCRIPT.replace("[responseId]", responseId.replace("'", "''")));
    }
}
