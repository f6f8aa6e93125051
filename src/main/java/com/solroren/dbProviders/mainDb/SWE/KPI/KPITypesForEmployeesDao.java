/*
 * Declares the query that lists KPI types, with get() returning a new implementation on each call.
 * The private SQL text matches the query the implementation runs.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

import java.util.List;

public abstract class KPITypesForEmployeesDao {

    /**
     * Settings without a type become pseudo-types through the group key ifnull(kte.KPIType_id,
     * -kse.KPISettingsId): setting 5 with no type appears as type -5, named '-' with UseKPIType 0.
     * That is the same negative id the settings query matches back to setting 5. Priority 0 sorts
     * these untyped entries ahead of real types.
     */
    private static final String GET_SQL_KPI_TYPE_LIST = "SELECT " +
            "KPIType_id, " +
            "KPITypeName, " +
            "UseKPIType " +
            "FROM " +
            "(" +
            "SELECT " +
            "ifnull(kte.KPIType_id, -kse.KPISettingsId) KPIType_id, " +
            "ifnull(min(kte.KPITypeName), '-') KPITypeName, " +
            "ifnull(kte.UseKPIType, 0) UseKPIType, " +

            "kse.KPISettingsName KPISettingsName, " +
            "(CASE WHEN kte.KPIType_id IS NULL THEN 0 ELSE 1 END) Priority, " +
            "ifnull(kte.SortOrder, 0) SortOrderType, " +
            "ksemp.SortOrder SortOrderWidget " +

            "FROM tblKPISettingsForEmployees kse INNER JOIN tblKPISettingsForEmployeesMMUProfiles ksemp ON kse.KPISettingsId=ksemp.KPISettingsId " +
            "LEFT JOIN tblKPITypesForEmployees kte ON kse.KPIType_id=kte.KPIType_id " +
            "GROUP BY ifnull(kte.KPIType_id, -kse.KPISettingsId) " +
            ")" +
            "ORDER BY " +
            "Priority, " +
            "SortOrderType, " +
            "SortOrderWidget, " +
            "KPISettingsName ";

    public static KPITypesForEmployeesDao get() {
        return new KPITypesForEmployeesDao_Impl();
    }

    public abstract List<KPITypesForEmployeesModel> getKPITypesForEmployeesList();

}
