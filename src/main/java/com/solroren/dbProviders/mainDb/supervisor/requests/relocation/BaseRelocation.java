/*
 * Holds the fields shared by InstallationModel and MovementModel, which both extend it; it has no
 * behaviour, and creationDate and expectedDate are stored as double values rather than strings.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class BaseRelocation
{
    public String id;
    public String orgStructureName;
    public String outletCode;
    public long outletId;
    public int synchronizedStatusId;
    public boolean isExported;
    public boolean wasChanged;
    public int statusId;
    public String statusName;
    public String outletAddress;
    public String poswExternalCode;
    public double creationDate;
    public int syncStatusId;
    public String posTypeName;
    public double expectedDate;
    public String inventNo;
    public String serialNo;
}
