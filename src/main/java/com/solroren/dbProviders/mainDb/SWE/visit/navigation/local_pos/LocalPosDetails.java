/*
 * Holds the display fields of one local POS read by LocalPosDetailsDao_Impl. From that query the
 * date fields arrive as day.month.year text, and most fields are empty strings rather than null.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

public class LocalPosDetails {
    public String localPosCode;
    public String localPosName;
    public String posTypeName;
    public String posTypeBrand;
    public String serialNo;
    public String inventNo;
    public String installationDate;
    public String threeSideContractNumber;
    public String threeSideContractStartDate;
    public String threeSideContractEndDate;
    public String comments1;
    public String comments2;
    public String comments3;
    public String comments4;
    public String comments5;
    public String comments6;
    public String comments7;
    public String comments8;
    public String comments9;
}
