/*
 * Plain holder for one script part: its text and a flag that is true for any nonzero stored value.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

public class KPISettingsForEmployeesScriptsModel {

    public String scriptMdb;
    public boolean useTemp;

}
