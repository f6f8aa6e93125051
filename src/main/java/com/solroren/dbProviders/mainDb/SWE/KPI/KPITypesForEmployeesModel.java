/*
 * Plain holder for one KPI type row, where a negative KPITypeId is the negated id of a setting
 * that has no type.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

public class KPITypesForEmployeesModel {

    public int KPITypeId;
    public String KPITypeName;
    public boolean useKPIType;

}
