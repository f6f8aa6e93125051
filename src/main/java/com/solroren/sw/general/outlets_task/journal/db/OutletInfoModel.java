/*
 * Row holder for an outlet's display details, where each public field is filled from the result
 * column named in its Column annotation, such as OLName or Cust_Name.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import com.solroren.sw.corelib.db.collection.Column;

public class OutletInfoModel {
    @Column(name = "OLDeliveryAddress")
    public String mOutletAddress;
    @Column(name = "Cust_Name")
    public String mOutletCustomerName;
    @Column(name = "OLName")
    public String mOutletName;
    @Column(name = "Network_Name")
    public String mOutletNetwork;
    @Column(name = "OwnerName")
    public String mOutletOwner;
    @Column(name = "OLSubTypeName")
    public String mOutletSubType;
}
