/*
 * Row holder for one request in a list, filled by RequestDao_Impl; createdDate keeps the numeric
 * value read from the query.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class RequestListModel {
    public String requestId;
    public String requestNumber;
    public double createdDate;
    public short type;
    public short status;
    public boolean hasDocument;
    public short syncStatus;
}
