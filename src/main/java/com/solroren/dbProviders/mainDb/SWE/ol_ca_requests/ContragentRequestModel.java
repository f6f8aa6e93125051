/*
 * Mutable holder for a counterparty request, with public fields and no behavior: registry codes,
 * network and sales channel ids, address parts, names and contacts, validation and holding flags,
 * a status code and the request id. Numbers default to zero and flags to false until set.
 */
package com.solroren.dbProviders.mainDb.SWE.ol_ca_requests;

public class ContragentRequestModel {
    public String ZKPO;
    public String Old_ZKPO;
    public int NetworkType2_Id;
    public String Network_ID;
    public int SalesChannel_ID;
    public boolean Assignment;
    public String GeographyID;
    public int NetworkType_Id;
    public boolean IsNewHolding;
    public int KLADR_ID;
    public String Place;
    public String Block;
    public String House;
    public boolean IsKA;
    public boolean ContractorTypeCode;
    public String ShortName;
    public String FullName;
    public String Phone;
    public String Email;
    public String IPN;
    public String AdditionalInfo;
    public boolean NeedSecondLevelValidation;
    public boolean mIsCreateRequest;
    public boolean HasHolding;
    public int mStatus;
    public String IBAN;
    public String mRequestId;
}
