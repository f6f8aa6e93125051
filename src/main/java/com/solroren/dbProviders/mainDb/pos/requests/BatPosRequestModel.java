/*
 * Plain holder of public fields describing one request entry, with no behavior or validation.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class BatPosRequestModel {
    public boolean canEdit;
    public String requestNr;
    public String name;
    public String serialNo;
    public int requestType;
    public String created;
    public int posId;
    public String inventNo;
}
