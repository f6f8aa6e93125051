/*
 * Field-only license entry tied to a request by RequestID, with both dates stored as doubles.
 */
package com.solroren.dbProviders.mainDb.SWE.ol_ca_requests;

public class OutletRequestLicenseModel {
    public String RequestID;
    public String LicenseNumber;
    public int LicenseKind_ID;
    public int LicenseType_ID;
    public double LicenseDateFrom;
    public double LicenseDateTo;
    public int RecNo;
}
