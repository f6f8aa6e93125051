/*
 * Holds one FP_Id and MS_ID column pair per result row, and either field may be null.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

public class FacingPlaceStandartPairModel {
    public String mFpId;

    public String mStdId;
}
