/*
 * Field-only request list row; createRequest is a boxed Boolean and may be null.
 */
package com.solroren.dbProviders.mainDb.SWE.ol_ca_requests;

public class RequestModel {
    public Boolean createRequest;
    public String requestId;
    public String name;
    public String address;
    public int requestStatus;
    public String requestDate;
}
