/*
 * Holds a warehouse's ID, address, name and nullable execution flag.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventWarehouseEntity {
    public String mW_Id;
    public String mAddress;
    public String mName;
    public Boolean hasExecution;
}
