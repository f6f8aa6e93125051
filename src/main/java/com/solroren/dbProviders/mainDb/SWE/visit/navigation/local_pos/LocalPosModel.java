/*
 * Plain holder for one row from LocalPosDao_Impl: text fields may be null, equipmentExists and
 * equipmentState hold raw integers, and the two booleans come from nonzero column values.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

public class LocalPosModel {

    public String localPOSID;
    public String localPOSCode;
    public String localPosName;
    public int equipmentExists;
    public int equipmentState;
    public String comments;
    public String serialNo;
    public String inventNo;
    public String installationDate;
    public String threeSideContractNumber;
    public String threeSideContractStartDate;
    public String threeSideContractEndDate;
    public boolean canSetExists;
    public boolean codeWasScanned;
}
