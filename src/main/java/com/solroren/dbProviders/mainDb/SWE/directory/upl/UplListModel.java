/*
 * Plain row holder that UplsDao_Impl.getUplsList fills from one cursor row per item.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

public class UplListModel  {
    public String id;
    public String name;
    public int qty;
    public double min;
    public double max;
    public Integer order;
}
