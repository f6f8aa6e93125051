/*
 * Keeps KPI calculation results in the local database along two paths. Outlet results are staged
 * in tblPSKPIExecutionFact_E by saveCalcResults; the caller then runs getSqlToSave's statements to
 * replace the edited outlet card's facts with the staged rows, or getSqlToCancel's statement to
 * discard them. Supervisor results skip staging, go straight into tblPSKPIExecutionSupervisorFact
 * for the current session, and are deleted by cancelCalcResultsSV.
 */
package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbPsCalculation {

    /**
     * Must run in this order: clear the edited card's old facts, copy the staged rows with Status
     * 2, then empty the staging table.
     */
    private static final String[] SQL_SAVE_CALC_RESULTS = new String[]{
            "DELETE FROM tblPSKPIExecutionFact WHERE OlCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)",
            "REPLACE INTO tblPSKPIExecutionFact(KpiId, VersionId, OlCard_id, Date, OL_ID, OrgStructureID, Fact, Status) SELECT KpiId, VersionId, OlCard_id, Date, OL_ID, OrgStructureID, Fact, 2 FROM tblPSKPIExecutionFact_E",
            "DELETE FROM tblPSKPIExecutionFact_E"};

    private static final String SQL_CANCEL_CALC_RESULTS = "DELETE FROM tblPSKPIExecutionFact_E";
    /**
     * Writes one row per outlet card whose Edit is not zero, dated now in local time as a Julian
     * day; the parameters are KPI id, version id and fact.
     */
    private static final String SQL_SAVE_TEMP_RESULTS =
            "REPLACE INTO tblPSKPIExecutionFact_E(KpiId, VersionId, OlCard_id, Date, OL_ID, OrgStructureID, Fact)" +
                    " SELECT ?, ?, OlCard_id, julianday('now', 'localtime'), OL_ID, OrgStructureID, ?" +
                    " FROM tblOutletCardH WHERE Edit != 0";
    
    
    //execution by supervisor =>

    private static final String SQL_CANCEL_CALC_RESULTS_SV = "DELETE FROM tblPSKPIExecutionSupervisorFact" +
            " WHERE SessionId = (SELECT SessionId FROM tblEventExecutionSessionH_E)";
    
    /**
     * Writes one row per ItemTypeId 0 detail of the open session, with ItemId cast to int as
     * OL_ID; its parameters match SQL_SAVE_TEMP_RESULTS.
     */
    private static final String SQL_SAVE_CALC_RESULTS_SV = "REPLACE INTO tblPSKPIExecutionSupervisorFact(KpiId, VersionId, SessionId, Date, OL_ID, OrgStructureID, Fact)" +
            " SELECT ?, ?, esh.SessionId, julianday('now', 'localtime'), cast(esd.ItemId as int), OrgStructureID, ? " +
            "FROM tblEventExecutionSessionH_E esh " +
            "LEFT JOIN tblEventExecutionSessionD_E esd ON esd.SessionId = esh.SessionId " +
            "WHERE esd.ItemTypeId = 0";

    /**
     * Get Sql strins for KPI calculation results maintenance
     *
     * @return Sql list
     */
    public static List<String> getSqlToSave() {
        List<String> list = new ArrayList<>();
        for (String item : SQL_SAVE_CALC_RESULTS) {
            list.add(item);
        }
        return list;
    }

    public static String getSqlToCancel() {
        return SQL_CANCEL_CALC_RESULTS;
    }

    public static void cancelCalcResultsSV() {
        MainDbProvider.execSQL(SQL_CANCEL_CALC_RESULTS_SV);
    }

    public static void saveCalcResults(Object data, boolean supervisor) {
        // data must be a JSON array string; for example
        // [{"kpiID":"5","versionID":"1","fact":0.75}] runs one statement with 5, 1 and 0.75. Null
        // or any non-String value is ignored.
        if (data == null || !(data instanceof String)) return;

        // A transaction is opened and ended here only when none is active, so an outer transaction
        // is joined. On a JSON error it ends without being marked successful.
        boolean inTransaction = MainDbProvider.inTransaction();
        try {
            if (!inTransaction) MainDbProvider.beginTransaction();

            JSONObject item;
            JSONArray jso = new JSONArray((String) data);
            for (int i = 0; i < jso.length(); i++) {
                item = jso.getJSONObject(i);
                MainDbProvider.execSQL(supervisor ? SQL_SAVE_CALC_RESULTS_SV : SQL_SAVE_TEMP_RESULTS,
                        item.getString("kpiID"),
                        item.getString("versionID"),
                        item.getDouble("fact"));
            }

            if (!inTransaction) MainDbProvider.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!inTransaction) MainDbProvider.endTransaction();
        }
    }
}
