/*
 * Declares the query for the KPI settings of one KPI type; get() returns a new implementation
 * instance on each call and holds no shared state. The private SQL text matches what the
 * implementation runs, with :KPITypeId: where the implementation binds ?1.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

import java.util.List;

public abstract class KPISettingsForEmployeesDao {

    /**
     * A setting with a null KPIType_id is matched by its negated id, so KPITypeId -7 selects
     * setting 7 alone. The cross join with the inline VALUES list turns a widget type name into a
     * fixed number from 1 to 8, and a name outside that list produces no row.
     */
    private static final String GET_SQL_KPI_SETTING_LIST = "SELECT " +
            "kse.KPISettingsId, " +
            "kse.KPISettingsName, " +
            "w2w.WidgetTypeId, " +
            "ksewt.Pictogram, " +
            "ifnull(kse.HReport_ID, -1) HReport_ID, " +
            "kse.Activity " +
            "FROM " +
            "tblKPISettingsForEmployees kse, " +
            "tblWidgetTypes wt, " +
            "tblKPISettingsForEmployeesWidgetTypes ksewt, " +
            "tblKPISettingsForEmployeesMMUProfiles ksemp " +
            "CROSS JOIN (" +
            "SELECT 1 WidgetTypeId, 'SingleValue' WidgetTypeName UNION ALL " +
            "VALUES (2,'CircleText'),(3,'CirclePercent'),(4,'Line'),(5,'Text'),(6,'BarTrend'),(7,'BarStatuses'),(8,'CircleGeneric')" +
            ") w2w " +
            "WHERE " +
            "((kse.KPIType_id IS NULL AND -kse.KPISettingsId=:KPITypeId:) OR kse.KPIType_id=:KPITypeId:) AND " +
            "ksewt.WidgetTypeId=wt.WidgetTypeId AND " +
            "wt.WidgetTypeName=w2w.WidgetTypeName AND " +
            "kse.KPISettingsForEmployeesWidgetTypesId=ksewt.KPISettingsForEmployeesWidgetTypesId AND " +
            "kse.KPISettingsId=ksemp.KPISettingsId " +
            "ORDER BY " +
            "ksemp.SortOrder, " +
            "kse.KPISettingsName ";

    public static KPISettingsForEmployeesDao get() {
        return new KPISettingsForEmployeesDao_Impl();
    }

    public abstract List<KPISettingsForEmployeesModel> getKPISettingsForEmployeesList(int KPITypeId);

}
