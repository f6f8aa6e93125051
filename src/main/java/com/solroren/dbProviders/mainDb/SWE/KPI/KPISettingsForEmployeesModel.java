/*
 * Plain mutable holder for one KPI settings row, in which HReportID is -1 when the stored report
 * id is NULL.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

public class KPISettingsForEmployeesModel {

    public int KPISettingsId;
    public String KPISettingsName;
    public int widgetTypeId;
    public byte[] pictogram;
    public int HReportID;
    public String activityName;

}
