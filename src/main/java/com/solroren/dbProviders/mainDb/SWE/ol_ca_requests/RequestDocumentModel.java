/*
 * Field-only entry for one request document: id, name and two flags.
 */
package com.solroren.dbProviders.mainDb.SWE.ol_ca_requests;

public class RequestDocumentModel {
    public int Doc_id;
    public String Doc_Name;
    public boolean HasContent;
    public boolean OkToSave;
}
