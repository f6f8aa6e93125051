/*
 * Holds three photo-report flags for a visit: before-visit, after-visit and photo reminder.
 * refresh loads them from one cursor row, and toDefault clears them.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import android.database.Cursor;

public class MerchRequiredPhotoModel {

    private boolean mBeforeVisitRequired;
    private boolean mAfterVisitRequired;
    private boolean mRemindOfPhoto;

    public void toDefault() {
        mBeforeVisitRequired = false;
        mAfterVisitRequired = false;
        mRemindOfPhoto = false;
    }

    /**
     * The three flag columns must exist, or getColumnIndexOrThrow throws; each flag is true only
     * when its value is exactly 1.
     */
    public void refresh(final Cursor cursor) {
        int idxPhotoReport = cursor.getColumnIndexOrThrow("BeforeVisitRequired");
        mBeforeVisitRequired = cursor.getInt(idxPhotoReport) == 1;

        int idxExitPhotoReportRequired = cursor.getColumnIndexOrThrow("AfterVisitRequired");
        mAfterVisitRequired =  cursor.getInt(idxExitPhotoReportRequired) == 1;

        int idxOfferPhotoReport = cursor.getColumnIndexOrThrow("RemindOfPhotoCanBe");
        mRemindOfPhoto =  cursor.getInt(idxOfferPhotoReport) == 1;

        int wasBenginPhotoReport = cursor.getInt(cursor.getColumnIndex("WasBegin"));
        int wasEndPhotoReport = cursor.getInt(cursor.getColumnIndex("WasEnd"));

        // A flag already set from its Required column stays true. Otherwise it follows WasBegin or
        // WasEnd: for example, BeforeVisitRequired=0 with WasBegin=1 still makes isBeforeVisitReq
        // true. The reminder flag has no such fallback.
        if (!mBeforeVisitRequired)
            mBeforeVisitRequired = wasBenginPhotoReport == 1;

        if (!mAfterVisitRequired)
            mAfterVisitRequired = wasEndPhotoReport == 1;
    }

    public boolean isBeforeVisitReq() {
        return mBeforeVisitRequired;
    }

    public boolean isAfterVisitReq() {
        return mAfterVisitRequired;
    }

    public boolean isRemindOfPhoto() {
        return mRemindOfPhoto;
    }

}
