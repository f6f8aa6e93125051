/*
 * Holds one row of photo-check flags filled by MerchDao_Impl. The flags are stored as integers,
 * and each boolean accessor treats exactly 1 as true, so 0, 2 or -1 all read as false.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

public class CheckMerchPhotoModel {
    public String mFPTypeId;

    public String mFP_id;

    public int mBeforeVisitRequired;

    public int mAfterVisitRequired;

    public int mRemindOfPhotoCanBe;

    public int mWasBegin;

    public int mWasEnd;

    public boolean isBeforeVisitRequired() {
        return mBeforeVisitRequired == 1;
    }

    public boolean isAfterVisitRequired() {
        return mAfterVisitRequired == 1;
    }

    public boolean isRemindOfPhotoCanBe() {
        return mRemindOfPhotoCanBe == 1;
    }

    public boolean hasBeforeContent() {
        return mWasBegin == 1;
    }

    public boolean hasAfterContent() {
        return mWasEnd == 1;
    }
}
