package com.solroren.sw.SWE.biz.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.db.units.Visit.DbVisits;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.photo.db.DbVisitPhoto;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Basic class for visit data incapsulating
 * Loads snapshot of visit data without any link to datachanges
 * supports save and loadfromcursor methods
 * <p/>
 * {@link Visit} contains data in variables and saves data through the content resolver.
 */
public class Visit {
    public static final long VISIT_NOT_FOUND = -1L;
    /**
     * loadFromCursor(Cursor) reads columns by position, so reordering this array breaks every
     * index used there.
     */
    private static final String[] sProjection = {"OLCard_Id", "Merch_Id",
            "Ol_Id", "OLCardDate", "BeginTime", "EndTime",
            "SyncStatus", "Inaccessible", "Reason_Id",
            "DistributionCaptureMode ", "FacingCaptureMode", "Comments",
            "CommentsDestination", "Route_Id", "VisitTimeSec",
            "Cust_id", "OLCardType"
    };

    private final long mOlCardId;
    private final long mOutletId;
    private int mSyncStatus;
    private boolean mInaccessible;
    private int mReasonId;
    private int mDistributionMode;
    private int mFacingMode;
    private String mComments;
    private int mCommentsDestination;
    private long mRouteId;
    private long mVisitTimeSec;
    private int mCustId;
    private int mVisitTypeId;

    protected Visit(long aOlCardId, long aOutletId) {
        mOlCardId = aOlCardId;
        mOutletId = aOutletId;
    }

    protected Visit(long aOlCardId, long aOutletId, int aSyncStatus, boolean aInaccessible, int aReasonId,
                    int aDistributionMode, int aFacingMode, String aComments, int aCommentsDistination,
                    long aRouteId, long aVisitTimeSec, int aCustomer, int aVisitTypeId) {
        mOlCardId = aOlCardId;
        mOutletId = aOutletId;
        mSyncStatus = aSyncStatus;
        mInaccessible = aInaccessible;
        mReasonId = aReasonId;
        mDistributionMode = aDistributionMode;
        mFacingMode = aFacingMode;
        mComments = aComments;
        mCommentsDestination = aCommentsDistination;
        mRouteId = aRouteId;
        mVisitTimeSec = aVisitTimeSec;
        mCustId = aCustomer;
        mVisitTypeId = aVisitTypeId;
    }

    /**
     * Returns null when no row exists for this id.
     */
    public static Visit getVisit(long olCardId) {
        return loadFromCursor(olCardId);
    }

    /**
     * Correct visit should has proper olcardId loaded from database
     *
     * {@link #loadFromCursor(Long)}
     * @return true if correct, false otherwise
     */
    public boolean isCorrect() {
       // Only VISIT_NOT_FOUND (-1) marks a visit as not correct; any other id passes.
       return VISIT_NOT_FOUND != mOlCardId;
    }

    /**
     * Rolls back every edit workset tied to the visit. The count includes GPS rows and one for the
     * visit itself. Distribution SQL and the other cancel calls are not counted.
     */
    synchronized public int cancel() {
        int deletedCount = 0;
        DbPreOrder.cancelPreOrderData();

        for (String sql : DbDistribution.getSQLtoCancel(mOlCardId)) {
            MainDbProvider.execSQL(sql);
        }

        deletedCount += OutletCardGPSDBUnit.delete(mOlCardId);

        DbPosEquipment.cancelEditSession();
        LocalPosWorksetOperations.cancel();
        ScannedCodesWorksetOpeartions.cancel();

        deletedCount++;
        DbVisits.cancelUriVisitEdit(mOlCardId);

        DbOutletTasks.cancelEditSession();
        DbContentFiles.cancelWorkingSet();

        return deletedCount;
    }

    /**
     * Writes the current field values into the visit's edit row and returns the updated-row count.
     */
    synchronized public int save() {
        ContentValues values = filledValues();
        int updatedCount = DbVisits.updateVisit(mOlCardId, values);
        return updatedCount;
    }


    /**
     * Saves the edit row first, then commits outlet tasks and content files for this
     * card. Temporary data is cleared only afterwards.
     */
    synchronized public int finalSave() {
        ContentValues values = filledValues();
        int updatedCount = DbVisits.updateVisitSaveEdit(mOlCardId, values);
        DbOutletTasks.saveEditSession();
        DbContentFiles.saveWorkingSet(mOlCardId);
        clearTemporaryData();

        return updatedCount;
    }

    public long getOlCardId() {
        return mOlCardId;
    }

    public long getOutletId() {
        return mOutletId;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public boolean isInaccessible() {
        return mInaccessible;
    }

    public int getReasonId() {
        return mReasonId;
    }

    public int getDistributionMode() {
        return mDistributionMode;
    }

    public int getFacingMode() {
        return mFacingMode;
    }

    public String getComments() {
        return mComments;
    }

    public long getRouteId() {
        return mRouteId;
    }

    public int getCustId() {
        return mCustId;
    }

    /**
     * Each setter persists only on an actual change, and every change triggers a full save() of
     * all fields.
     */
    public void setInaccessible(boolean aInaccessible) {
        if (mInaccessible != aInaccessible) {
            mInaccessible = aInaccessible;
            save();
        }
    }

    public void setReasonId(int aReasonId) {
        if (mReasonId != aReasonId) {
            mReasonId = aReasonId;
            save();
        }
    }

    public void setComments(String aComments) {
        if (!TextUtils.equals(mComments, aComments)) {
            mComments = aComments;
            save();
        }
    }

    public void setCustId(int aCustId) {
        if (mCustId != aCustId) {
            mCustId = aCustId;
            save();
        }
    }

    public int getCommentsDestination() {
        return mCommentsDestination;
    }

    public int getVisitTypeId() {
        return mVisitTypeId;
    }

    public void setDistributionMode(int aDistributionMode) {
        if (mDistributionMode != aDistributionMode) {
            mDistributionMode = aDistributionMode;
            save();
        }
    }

    public void setFacingMode(int aFacingMode) {
        if (mFacingMode != aFacingMode) {
            mFacingMode = aFacingMode;
            save();
        }
    }

    public void setCommentsDestination(int aCommentsDestination) {
        if (mCommentsDestination != aCommentsDestination) {
            mCommentsDestination = aCommentsDestination;
            save();
        }
    }

    public void setVisitTypeId(int aVisitTypeId) {
        if (mVisitTypeId != aVisitTypeId) {
            mVisitTypeId = aVisitTypeId;
            save();
        }
    }

    /**
     * Stores a photo taken at the visit's start or end, named by the time it is saved, and
     * returns its id.
     */
    public String saveVisitPhoto(byte[] image, boolean isStartImage) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return DbVisitPhoto.set(mOlCardId, isStartImage, name, image);
    }

    private void clearTemporaryData() {

        // apply cleaning actions here
        DbPosEquipment.cancelEditSession();
    }

    /**
     * Ol_Id, Merch_Id, Route_Id and the card id are never written here, so save() cannot change
     * them.
     */
    protected ContentValues filledValues() {
        ContentValues values = new ContentValues();
        values.put("SyncStatus", mSyncStatus);
        values.put("Inaccessible", mInaccessible);
        values.put("Reason_Id", mReasonId);
        values.put("DistributionCaptureMode", mDistributionMode);
        values.put("FacingCaptureMode", mFacingMode);
        values.put("Comments", mComments);
        values.put("CommentsDestination", mCommentsDestination);
        values.put("VisitTimeSec", mVisitTimeSec);
        values.put("Cust_id", mCustId);
        values.put("OLCardType", mVisitTypeId);

        return values;
    }

    /**
     * Returns null when the visit has no row; its edit row (Edit=1) is preferred to the saved one.
     * The cursor is closed in either case.
     */
    protected static Visit loadFromCursor(Long olCardId) {
        Visit result = null;
        try(Cursor cursor = MainDbProvider.query("SELECT " + TextUtils.join(",", sProjection)
                + " FROM tblOutletCardH WHERE OLCard_Id=? ORDER BY Edit DESC LIMIT 1", olCardId)) {
            if (cursor.moveToFirst()) {
                result = loadFromCursor(cursor);
            }
        }
        return result;
    }

    /**
     * @param cursor MUST contain ALL the fields in the order of sProjection
     * @return new Visit instance
     */
    protected static Visit loadFromCursor(Cursor cursor) {
        // Positions follow sProjection. Indices 1, 3, 4 and 5 (Merch_Id, OLCardDate, BeginTime,
        // EndTime) are not read.
        long olCardId = cursor.getLong(0);
        long outletId = cursor.getLong(2);
        int syncStatus = cursor.getInt(6);
        boolean inaccessible = cursor.getInt(7) != 0; // this way avoid cursor.getInt(7)==1 in weird cases
        int reasonId = cursor.getInt(8);
        int distributionMode = cursor.getInt(9);
        int facingMode = cursor.getInt(10);
        String comments = cursor.getString(11);
        int commentsDestination = cursor.getInt(12);
        int custId =cursor.getInt(15);
        long routeId = cursor.getLong(13);
        long visitTimeSec = cursor.getLong(14);
        int visitTypeId = cursor.getInt(16);

        return new Visit(olCardId, outletId, syncStatus, inaccessible, reasonId,
                distributionMode, facingMode, comments, commentsDestination, routeId,
                visitTimeSec, custId, visitTypeId);

    }

    /**
     * The outlet's latest visit, or a not correct one (VISIT_NOT_FOUND) when it has none.
     */
    public static Visit getLastVisit(long olId) {
        long olCardId = MainDbProvider.queryForLong(VISIT_NOT_FOUND, "SELECT OLCard_Id FROM tblOutletCardH"
                + " WHERE Ol_Id=? ORDER BY Edit DESC, OLCardDate DESC, BeginTime DESC LIMIT 1", olId);
        Visit visit = olCardId == VISIT_NOT_FOUND ? null : loadFromCursor(olCardId);
        return visit != null ? visit : new Visit(VISIT_NOT_FOUND, olId);
    }

    public static Visit getNewVisit(long olId, long routeId, eTransactions transactions) {
        return create(olId, routeId, transactions);
    }

    /**
     * A visit can be modified on its own day only.
     */
    public boolean isCanModify() {
        return MainDbProvider.queryForInt(0, "SELECT 1 FROM tblOutletCardH WHERE OLCard_Id=?"
                + " AND date(OLCardDate)=date('now','localtime') LIMIT 1", mOlCardId) == 1;
    }

    /**
     * create or load visit
     * olcardId is loaded if the outlet already has a visit with Edit=1
     *
     * @return new or loaded visit
     */
    protected static Visit create(long olId, long routeId, eTransactions transactions) {
        // An outlet visit still in Edit=1 is reused rather than starting a new one.
        long olCardId = DbVisits.getNewVisitId(olId);
        if (olCardId != 0) {
            Log.e("Visit creating... ", "loaded - " + olCardId);
        } else {
            olCardId = Counters.getNewVisitId();
            Log.d("Visit creating... ", "created - " + olCardId);

            // Preference values below 4 are used as they are; anything else falls back to 2. For
            // example 3 gives 3 and 5 gives 2.
            int defaultDistrMode = Preferences.getObj().I_DISTR_CAPTURE_DEFAULT.get() < 4 ?  Preferences.getObj().I_DISTR_CAPTURE_DEFAULT.get() : 2;
            // The recommended-order mode applies only to eVisit with order mode 1, and only when
            // that preference is not -1.
            int distrMode          = (transactions == eTransactions.eVisit && OrderRecommendedEngine.getOrderMode() == 1) && Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get() != -1 ? Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get() : defaultDistrMode;
            int cust_id          = DbVisits.getDefaultCustomerForVisit(olId);

            ContentValues values = new ContentValues();
            values.put("Ol_Id", olId);
            values.put("Route_Id", routeId);
            values.put("Merch_Id", Counters.getMerchId());
            values.put("FacingCaptureMode", Preferences.getObj().I_FACING_MODE.get());
            values.put("DistributionCaptureMode", distrMode);
            values.put("Cust_id", cust_id);
            values.put("Transactions", transactions.getId());

            DbVisits.insertVisit(olCardId, values);
        }
        // Reloads from the database, so the returned visit reflects stored values. It can be null
        // if no row is found.
        return loadFromCursor(olCardId);
    }
}
