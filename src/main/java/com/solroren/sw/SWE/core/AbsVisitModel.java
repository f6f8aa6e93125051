package com.solroren.sw.SWE.core;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.solroren.sw.SWE.activity_model.VisitFlipperActivityModel;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.db.units.Visit.DbVisits;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.SWE.visit.transactions.eTransactions;

/**
 * Helper class to handle the flow of the transaction
 */
public abstract class AbsVisitModel extends AbsModel{

    /**
     * Menu ids are contiguous from 0 to 21. A new item needs an unused value, or two items would
     * share one id.
     */
    protected static final int MENU_HTML_REPORT          = 0;
    protected static final int MENU_ADD_PHOTO            = 1;
    protected static final int MENU_ADD_TASK             = 2;
    protected static final int MENU_INFO                 = 3;
    protected static final int MENU_ACTIVETE             = 4;
    protected static final int MENU_CANCEL               = 5;
    protected static final int MENU_COPY_VISIT           = 6;
    protected static final int MENU_UNITS                = 7;
    protected static final int MENU_DISCOUNT             = 8;
    protected static final int MENU_POS_TYPE             = 9;
    protected static final int MENU_SCANNED_CODES        = 10;
    protected static final int MENU_NFC_TAGS             = 11;
    protected static final int MENU_USE_LAST_SALOUT_PRICES = 12;
    protected static final int MENU_DEBTS                = 13;
    protected static final int MENU_TASKS                = 14;
    protected static final int MENU_POS_ADD_REQUEST      = 15;
    protected static final int MENU_INVENTORY_POS_ADD    = 16;
    protected static final int MENU_DOCUMENTS            = 17;
    protected static final int MENU_MULTISELECT          = 18;
    protected static final int MENU_DOCUMENT_SIGNATURE   = 19;
    protected static final int MENU_SIGNATURE_CLEAN      = 20;
    protected static final int MENU_BLE_SCAN             = 21;


    private eTransactions mCurrentTransaction;

    /** Contains instance of the visit Pricing Contracts */
    protected PricingContracts prContracts = null;

    /**Contains instance of the Outlet*/
    protected Outlet mOutlet    = null;
    /**Contains instance of the Visit*/
    protected Visit mVisit      = null;
    /**Contains instance of the Order*/
    protected Order mOrder      = null;

    /**
     * -1 is kept when no extras are present.
     */
    private long mOutletId = -1;
    private long mRouteId = -1;
    /**
     * Boxed so that "not yet read" (null) can be told apart from false.
     */
    private Boolean mCreateNewVisit = null;

    private boolean mIsVisitRecovering = false;

    @Override
    public int getLayoutId() {
        return 0;
    }

    protected static boolean sIsCameraAvailable = false;

    /**
     * Output:<br>  mCurrentTransaction
     * Gets input parameters from activity's Intent extras and fills in corresponding class's fields with data.
     */
    protected void initVisitInputData (){
        final FragmentActivity lActivity = getHostActivity();
        final Bundle lBundle = lActivity.getIntent().getExtras();
        // With no extras, none of the fields are filled and initVisitInstance() is not called, so
        // mVisit, mOutlet and prContracts stay null.
        if (lBundle != null){
            mCurrentTransaction = eTransactions.fromId(lBundle.getInt("visitType"));
            mOutletId = lBundle.getLong("visitOutletId");
            mRouteId  = lBundle.getLong("visitRouteId");
            mCreateNewVisit = lBundle.getBoolean("createNewVisit");
            // Recovering reuses the last visit and skips starting edit sessions in
            // initVisitInstance.
            mIsVisitRecovering = lBundle.getBoolean("isVisitRecovering", false);
            initVisitInstance();
        }
    }

    /**
     * Checks the last screen on sequence.<br>
     * By default, all screens are set as last.<br>
     * Must be overridden in CHECKING transaction.
     * @return false if there are further screens in this activity's sequence. True otherwise.
     */
    public boolean isLastScreen() {
        return true;
    }
    
    /**
     * Refreshes all bindings to all fields of last sequence. By default, only logs the call. Must be overridden.
     */
    public void refresh(){
        Log.i("refresh", this.getClass().getCanonicalName());
    }

    /**
     * Contains an actual Transaction type which is currently started
     * @return Transaction type
     */
    protected eTransactions getCurrentTransaction() {
        return mCurrentTransaction;
    }
    
    /**
     * Gets the visit outlet ID. Could be overridden
     * @return outlet ID
     */
    protected long getOutletId (){
        return mOutletId;
    }

    protected long getRouteId(){
        return mRouteId;
    }
    
    /**
     * Does this activity has to create new visit or not.
     * @return True if new visit is being created. False - otherwise.
     */
    protected boolean isCreateNewVisit() {
        // Valid only after initVisitInputData found extras. Before that the field is null and
        // unboxing it fails.
        return mCreateNewVisit;
    }

    protected boolean isVisitRecovering() {
        return mIsVisitRecovering;
    }

    /**
     * Gets the order of the flipper model.<br>
     * Creates a new order for the current visit if no order number is passed, otherwise reloads the order when it differs.
     * @return order instance
     */
    protected Order getOrderInstance() {
        // -2 is the "no order passed" marker used here and in initVisitInstance.
        final long lOrderNo = getHostActivity().getIntent().getExtras().getLong("orderNo", -2L);
        final VisitFlipperActivityModel lFlipperModel = getFlipperModel();
        if (lOrderNo == -2L){
            lFlipperModel.mOrder = Order.getNewOrder(mVisit.getOlCardId(), null);//on_coming
            // The new number is written back into the Intent, so the next call reloads this order
            // instead of creating another one.
            getHostActivity().getIntent().putExtra("orderNo", lFlipperModel.mOrder.getOrderNo());
        }
        else{
            // The cached order is reloaded when it is missing, belongs to another number, or has
            // an edit value that differs from the current edit document preference.
            if (lFlipperModel.mOrder == null || lFlipperModel.mOrder.getOrderNo() != lOrderNo || lFlipperModel.mOrder.getEdit() != Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get()){
                lFlipperModel.mOrder = Order.getOrder(lOrderNo);
            }
        }
        return lFlipperModel.mOrder;
    }

    /**
     * Output:<br>  mVisit, mOutlet, prContracts
     * Invokes the correspondent Visit constructor depending on the fact of the current visit is new or not.<br>
     * Initializes visit-related classes' fields with corresponding values depending on the current class's type.
     */
    protected void initVisitInstance(){
        // Exact class comparison: only the flipper model itself loads the visit. Every other
        // model, including subclasses of the flipper, copies from the registered flipper.
        if(this.getClass() == VisitFlipperActivityModel.class){
            final long lOrderNo = getHostActivity().getIntent().getExtras().getLong("orderNo", -2L);
            if (lOrderNo != -2L){
                final Cursor lOlCard = DbOrders.getItemCursor(lOrderNo);
                // If the order has no row, mVisit stays null and falls through to the new/last
                // visit choice below.
                if (lOlCard.moveToNext()){
                    final long lOlCardId = lOlCard.getLong(lOlCard.getColumnIndex("OLCard_Id"));
                    mVisit = Visit.getVisit(lOlCardId);
                    // Stored so that models without a flipper can load the same visit in the else
                    // branch.
                    getHostActivity().getIntent().putExtra("olCardId", lOlCardId);
                }
                // Closed whether or not a row was found.
                lOlCard.close();
            }
            if (mVisit == null){
                // A new visit is created only when requested and not recovering. Otherwise the
                // outlet's last visit is reused.
                mVisit = (mCreateNewVisit && !mIsVisitRecovering) ? Visit.getNewVisit(mOutletId, mRouteId, getCurrentTransaction()) : Visit.getLastVisit(mOutletId);
            }
            mOutlet = Outlet.getOutlet(mVisit.getOutletId());
            // Ordering view starts no edit sessions and leaves the last visit preferences
            // unchanged.
            if (getCurrentTransaction() != eTransactions.eOrderingView){
                if (!mIsVisitRecovering) {
                    // Only existing visits need their editing tables started. A new visit is
                    // created by getNewVisit above.
                    if (!mCreateNewVisit){//existing visit do something with editing tables
                        getHostActivity().getContentResolver().update(DbVisits.getUriVisitStartEdit(mVisit.getOlCardId(), getCurrentTransaction()), null, null, null);
                        if (lOrderNo != -2L){
                            DbOrdering.startEditDocument(lOrderNo);
                            OutletRecommendWorksetOperations.init();
                        }
                    }
                    // The POS edit session starts for the POS or Visit transaction, and only if
                    // the outlet lists ePOS among its transactions.
                    if ((getCurrentTransaction() == eTransactions.ePOS || getCurrentTransaction() == eTransactions.eVisit) && mOutlet.getRawTransactionList().contains(eTransactions.ePOS)) {
                        DbPosEquipment.initEditSession(mVisit.getOutletId(), mVisit.getOlCardId());
                    }
                    if ((getCurrentTransaction() == eTransactions.eLocalPOS || getCurrentTransaction() == eTransactions.eVisit) && mOutlet.getRawTransactionList().contains(eTransactions.eLocalPOS)){
                        if (LocalPosWorksetOperations.hasLocalPos(mVisit.getOutletId())) {
                            LocalPosWorksetOperations.init();
                        }
                    }
                }
                // Saved even while recovering, so it reflects the transaction just opened.
                Preferences.getObj().I_LAST_VISIT_TYPE_ID.set(getCurrentTransaction().getId());
                Preferences.getObj().B_LAST_VISIT_WAS_NEW.set(mCreateNewVisit);
            }
            // Outlet-specific contracts are loaded only for Pricing and Visit. Other transactions
            // get the no-argument PricingContracts.
            prContracts = ((getCurrentTransaction() == eTransactions.ePricing) || (getCurrentTransaction() == eTransactions.eVisit)) ? new PricingContracts(mOutletId) : new PricingContracts();
        }
        else{
                VisitFlipperActivityModel flipperModel = getFlipperModel();
                // Sharing the flipper's instances keeps every model in the flipper on the same
                // visit, outlet and contracts objects.
                if (flipperModel != null){
                mOutlet     = flipperModel.mOutlet;
                mVisit      = flipperModel.mVisit;
                prContracts = flipperModel.prContracts;
            }
            else{
                final long lOlCardId = getHostActivity().getIntent().getExtras().getLong("olCardId", -1L);
                // -1 means no olCardId was stored, so the outlet's last visit is used.
                mVisit = (lOlCardId == -1) ? Visit.getLastVisit(mOutletId) : Visit.getVisit(lOlCardId);
            }
        }
    }

    /**
     * Handles the visit's creation flow
     * @param activity Activity that is hosting model
     */
    public void initVisitModel(FragmentActivity activity){
        // init() must come first, because reading input needs getHostActivity().
        super.init(activity);
        initVisitInputData();
    }
    
    /**
     * Allows/forbids handling a Back button press. Could be overridden
     * @return True to handle back hard key press. False - otherwise.
     */
    public boolean isBackPressEnabled(){
        return true;
    }

    protected boolean isModelValid() {
        return true;
    }

    protected VisitFlipperActivityModel getFlipperModel(){
        // Returns null when no VisitFlipperActivityModel is registered with the host. Requires the
        // host to be a BaseActivity.
        return (VisitFlipperActivityModel)((BaseActivity)getHostActivity()).getModelForType(VisitFlipperActivityModel.class);
    }

}
