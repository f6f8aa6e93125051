/*
 * Declares the query for the script parts of one KPI setting, ordered by PartId. get() returns a
 * new implementation on each call, and the private SQL text matches the implementation's query,
 * with ?1 in place of :KPISettingsId:.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

import java.util.List;

public abstract class KPISettingsForEmployeesScriptsDao {

    private static final String GET_SQL_KPI_SCRIPT_LIST = "SELECT " +
            "kses.ScriptMdb, " +
            "kses.UseTemp " +
            "FROM " +
            "tblKPISettingsForEmployeesScripts kses " +
            "WHERE " +
            "kses.KPISettingsId=:KPISettingsId: " +
            "ORDER BY " +
            "kses.PartId ";

    public static KPISettingsForEmployeesScriptsDao get() {
        return new KPISettingsForEmployeesScriptsDao_Impl();
    }

    public abstract List<KPISettingsForEmployeesScriptsModel> getKPISettingsForEmployeesScriptsList(int KPISettingsId);

}
