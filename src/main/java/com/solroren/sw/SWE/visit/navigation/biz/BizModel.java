/*
 * Loads the visit record that a visit screen works on, choosing how to obtain it from the
 * database. Each static factory makes a new instance and passes a mode code to init, which maps
 * the code to one DbBizVisit call and stores the resulting BizVisit. The nested ViewModel keeps
 * one active-visit model and a dialog-shown flag for a screen's lifetime.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import androidx.lifecycle.ViewModel;

import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;

public class BizModel {

    public static final int BIZ_CREATE = 0;
    public static final int BIZ_EDIT = 1;
    public static final int BIZ_RESTORE = 2;
    public static final int BIZ_ACTIVE = 3;
    public static final int BIZ_LAST_EDIT = 4;


    private BizVisit mVisit;
    private boolean mIsEditVisit;


    private BizModel() {
        mIsEditVisit = false;
    }

    public static BizModel create(long custId, long outId, Integer visType) {
        return new BizModel().init(BIZ_CREATE, custId, outId, -1L, visType);
    }

    /**
     * Runs the edit path for the given card ID without returning the model it builds.
     */
    public static void initVisit(long OlCardId) {
        new BizModel().init(BIZ_EDIT, -1L, -1L, OlCardId);
    }

    public static BizModel get(long outId) {
        BizModel model = new BizModel();
        // Loads the last edited visit of the outlet and marks the model as editing.
        model.init(BIZ_LAST_EDIT, -1L, outId, -1L);
        model.setEditVisit(true);
        return model;
    }

    public static BizModel restore() {
        return new BizModel().init(BIZ_RESTORE, -1L, -1L, -1L);
    }

    public static BizModel getActive() {
        return new BizModel().init(BIZ_ACTIVE, -1L, -1L, -1L);
    }

    public static boolean hasActive() {
        return DbBizVisit.hasActiveVisit();
    }

    protected BizModel init(int type, long custId, long outId, long OLCardId) {
        return init(type, custId, outId, OLCardId, null);
    }

    /**
     * A type other than the five codes leaves mVisit null. Restore and active differ only in the
     * boolean passed to restoreVisit.
     */
    protected BizModel init(int type, long custId, long outId, long OLCardId, Integer visType) {
        switch (type) {
            case BIZ_CREATE:
                mVisit = DbBizVisit.createVisit(custId, outId, visType);
                break;
            case BIZ_EDIT:
                mVisit = DbBizVisit.editVisit(OLCardId);
                break;
            case BIZ_RESTORE:
                mVisit = DbBizVisit.restoreVisit(true);
                break;
            case BIZ_ACTIVE:
                mVisit = DbBizVisit.restoreVisit(false);
                break;
            case BIZ_LAST_EDIT:
                mVisit = DbBizVisit.editLastVisit(outId);
                break;
        }
        return this;
    }

    public BizVisit getVisit() {
        return mVisit;
    }

    boolean isEditVisit() {
        return mIsEditVisit;
    }

    void setEditVisit(boolean isEditVisit) {
        mIsEditVisit = isEditVisit;
    }

    public static class BizModelViewModel extends ViewModel {

        private BizModel mBizModel;
        private boolean mDialogWasShown;


        public BizModelViewModel() {
            mDialogWasShown = false;
        }

        /**
         * Loads the active visit on first call and caches it, so later calls reuse the same model
         * for as long as this ViewModel lives.
         */
        public BizModel getBizModel() {
            if (mBizModel == null) {
                mBizModel = BizModel.getActive();
            }

            return mBizModel;
        }

        public boolean wasDialogShown() {
            return mDialogWasShown;
        }

        public void setDialogWasShown(boolean dialogWasShown) {
            mDialogWasShown = dialogWasShown;
        }
    }
}
