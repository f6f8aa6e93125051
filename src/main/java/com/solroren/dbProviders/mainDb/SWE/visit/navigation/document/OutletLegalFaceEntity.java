/*
 * Plain row holder filled by the outlet DAO; the ID is kept as text and CanSale as a boolean.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class OutletLegalFaceEntity {

    public String mId;

    public String mValue;

    public boolean mCanSale;
}
