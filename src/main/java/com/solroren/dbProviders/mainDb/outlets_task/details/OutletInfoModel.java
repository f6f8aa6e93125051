/*
 * Name and address of one outlet, each possibly null.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public class OutletInfoModel {
    public String mOutletName;
    public String mOutletAddress;
}
