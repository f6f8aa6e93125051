/*
 * Holds one repair request row as public mutable fields, filled column by column by
 * RepairDao_Impl; any of the String fields may be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.repairs;

public class RepairRequestModel {

    public long repairId;

    public int statusId;

    public int synchronizedStatusId;

    public boolean wasChanged;

    public String statusName;

    public int serialNo;

    public String posTypeName;

    public double repairDate;

    public String orgStructureName;

    public String serviceCenterName;

    public String breakages;

    public String warehouseName;

    public String olLegalName;
}
