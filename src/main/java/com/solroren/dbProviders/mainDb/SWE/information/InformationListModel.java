/*
 * Plain row holder filled field by field by InformationDao_Impl; every field is public and set
 * once per query row.
 */
package com.solroren.dbProviders.mainDb.SWE.information;

/**
 * Model for list of Informations
 *
 */
public class InformationListModel {
    public String info_Id;
    public String info_ShortName;
    public String info_Name;
    public int viewStatus;
    public boolean isLoadContent;
    public boolean readyToUse;
    public String destination;
    public String informationTypeName;
    public String informationDestinationName;
    public boolean readOnLogin;
}
