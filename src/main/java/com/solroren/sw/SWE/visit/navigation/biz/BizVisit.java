/*
 * BizVisit wraps one visit row read from a database cursor into a private VisitModel, and exposes
 * getters plus change-tracking setters over it. Each setter writes to the model only when the new
 * value differs, then marks the object changed and calls update, which persists through
 * DbBizVisit.updateVisit unless mIsTransaction is set. Instances get their model only through
 * loadFromCursor. On a plain new BizVisit every getter except isQuickOrder throws
 * NullPointerException.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.database.Cursor;

import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;

public class BizVisit {

    /**
     * Each key's string value is identical to its constant name.
     */
    public static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    public static final String KEY_VISIT_MODE = "KEY_VISIT_MODE";
    public static final String KEY_ROUTE_ID = "KEY_ROUTE_ID";
    public static final String KEY_OUTLET_ID = "KEY_OUTLET_ID";
    public static final String KEY_OLCARD_ID = "KEY_OLCARD_ID";
    public static final String KEY_EDIT_ACTIVITY = "KEY_EDIT_ACTIVITY";
    public static final String KEY_BASE_ORDER_NO = "KEY_BASE_ORDER_NO";
    public static final String KEY_DOCUMENT_INSIDE_VISIT = "KEY_DOCUMENT_INSIDE_VISIT";
    public static final String KEY_ACTIVITY_FLAG = "KEY_ACTIVITY_FLAG";

    /**
     * Three distinct mode values: new is 1, edit is 2 and restore is 3.
     */
    public static final int VISIT_MODE_NEW = 1;
    public static final int VISIT_MODE_EDIT = 2;
    public static final int VISIT_MODE_RESTORE = 3;

    /**
     * A -1 sentinel that no valid row id in the long id fields can take.
     */
    public static final long VISIT_NOT_FOUND = -1;

    /**
     * While true, update returns early without clearing mChanged, so pending edits stay flagged
     * and are written by the next update call made after this is false.
     */
    private boolean mIsTransaction = false;
    private boolean mChanged = false;
    private VisitModel mVisitModel;

    /**
     * Writes the whole object at most once per batch of changes and resets mChanged only after a
     * write. With no pending change it does nothing.
     */
    private void update() {
        if (mIsTransaction) return;
        if (mChanged) {
            DbBizVisit.updateVisit(this);
            mChanged = false;
        }
    }

    public String getComments() {
        return mVisitModel.comments;
    }

    public int getCommentsDestination() {
        return mVisitModel.commentsDestination;
    }

    public int getCustId() {
        return mVisitModel.custId;
    }

    public int getDistributionMode() {
        return mVisitModel.distributionMode;
    }

    public int getFacingMode() {
        return mVisitModel.facingMode;
    }

    public boolean isInaccessible() {
        return mVisitModel.inaccessible;
    }

    public long getOlCardId() {
        return mVisitModel.olCardId;
    }

    public long getOutletId() {
        return mVisitModel.outletId;
    }

    public int getReasonId() {
        return mVisitModel.reasonId;
    }

    public long getRouteId() {
        return mVisitModel.routeId;
    }

    public int getOlCardTypeId() {
        return mVisitModel.olCardTypeId;
    }

    public Integer getVisitTypeId() {
        return mVisitModel.visitTypeId;
    }

    /**
     * This is the only getter that checks for a missing model: it answers false instead of
     * throwing.
     */
    public boolean isQuickOrder(){
        if (mVisitModel == null){
            return false;
        }
        return mVisitModel.isQuickOrder;
    }

    public boolean isDraft() { return mVisitModel.isDraft; }

    public BizVisit setComments(String comments) {
        // A stored null always counts as a change, so setting null over null still marks the visit
        // changed and triggers a write.
        if (mVisitModel.comments == null || !mVisitModel.comments.equals(comments)) {
            mVisitModel.comments = comments;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setCommentsDestination(int commentsDestination) {
        if (mVisitModel.commentsDestination != commentsDestination) {
            mVisitModel.commentsDestination = commentsDestination;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setVisitTypeId(int visitTypeId) {
        // The null check must come first, because comparing a null Integer with an int unboxes it
        // and throws. A null stored value is always replaced.
        if (mVisitModel.visitTypeId == null || mVisitModel.visitTypeId != visitTypeId) {
            mVisitModel.visitTypeId = visitTypeId;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setCustId(int custId) {
        if (mVisitModel.custId != custId) {
            mVisitModel.custId = custId;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setDistributionMode(int distributionMode) {
        if (mVisitModel.distributionMode != distributionMode) {
            mVisitModel.distributionMode = distributionMode;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setInaccessible(boolean inaccessible) {
        if (mVisitModel.inaccessible != inaccessible) {
            mVisitModel.inaccessible = inaccessible;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setReasonId(int reasonId) {
        if (mVisitModel.reasonId != reasonId) {
            mVisitModel.reasonId = reasonId;
            mChanged = true;
            update();
        }
        return this;
    }

    public BizVisit setOlCardTypeId(int olCardTypeId) {
        if (mVisitModel.olCardTypeId != olCardTypeId) {
            mVisitModel.olCardTypeId = olCardTypeId;
            mChanged = true;
            update();
        }
        return this;
    }

    /**
     * The cursor must already be positioned on a row. Values are read by fixed column index, so
     * the query's column order must match these indexes. Columns 1, 3 to 6, 13 and 17 to 20 are
     * not read.
     */
    public static BizVisit loadFromCursor(Cursor cursor) {
        VisitModel model = new VisitModel();
        model.olCardId = cursor.getLong(0);
        model.outletId = cursor.getLong(2);
        // Integer flags map to booleans by nonzero test, so a stored 2 or -1 reads as true and
        // only 0 reads as false.
        model.inaccessible = cursor.getInt(7) != 0;
        model.reasonId = cursor.getInt(8);
        model.distributionMode = cursor.getInt(9);
        model.comments = cursor.getString(10);
        model.commentsDestination = cursor.getInt(11);
        model.routeId = cursor.getLong(12);
        model.facingMode = cursor.getInt(14);
        model.custId = cursor.getInt(15);
        // Read as a short and widened into the int field.
        model.olCardTypeId = cursor.getShort(16);
        model.isQuickOrder = (cursor.getInt(21)) !=0;
        model.isDraft = cursor.getInt(22) !=0;
        // The isNull check keeps a database null as null instead of letting getInt turn it into a
        // number. This is what lets setVisitTypeId detect "unset".
        model.visitTypeId = !cursor.isNull(23) ? cursor.getInt(23) : null;
        BizVisit visit = new BizVisit();
        visit.setVisitModel(model);
        return visit;
    }

    /**
     * Private, so only loadFromCursor can attach a model.
     */
    private void setVisitModel(VisitModel visitModel) {
        mVisitModel = visitModel;
    }

    /**
     * A plain holder with package-private fields that the enclosing class reads and writes
     * directly. It has no validation of its own.
     */
    private static class VisitModel {
        long routeId;
        long olCardId;
        long outletId;

        String comments;
        int commentsDestination;
        int facingMode;
        int distributionMode;
        int custId;
        int reasonId;
        boolean inaccessible;
        int olCardTypeId;
        Integer visitTypeId;
        boolean isQuickOrder;
        boolean isDraft;
    }
}
