/*
 * Plain data holder for one local POS row; each public field is filled from the database column
 * named in its @Column annotation, with flags kept as int or boolean and dates kept as strings.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos.db;

import com.solroren.sw.corelib.db.collection.Column;

public class LocalPosModel {
    @Column(name = "Name")
    public String localPosName;
    @Column(name = "Comments")
    public String comments;
    @Column(name = "LocalPOS_Code")
    public String localPOSCode;
    @Column(name = "EquipmentExists")
    public int equipmentExists;
    @Column(name = "LocalPOS_ID")
    public String localPOSID;
    /**
     * The column EquipmentCondition is mapped to a field named equipmentState.
     */
    @Column(name = "EquipmentCondition")
    public int equipmentState;
    @Column(name = "Serial_No")
    public String serialNo;
    @Column(name = "Invent_No")
    public String inventNo;
    @Column(name = "CanSetExists")
    public boolean canSetExists;
    @Column(name = "InstallationDate")
    public String installationDate;
    @Column(name = "ThreeSideContractNumber")
    public String threeSideContractNumber;
    @Column(name = "ThreeSideContractStartDate")
    public String threeSideContractStartDate;
    @Column(name = "ThreeSideContractEndDate")
    public String threeSideContractEndDate;
}
