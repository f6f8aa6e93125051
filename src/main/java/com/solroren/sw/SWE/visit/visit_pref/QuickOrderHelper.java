package com.solroren.sw.SWE.visit.visit_pref;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakVisit;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.util.List;

/**
 * Automatically chooses customer and performs Quick Order
 */

public class QuickOrderHelper {
    /**
     * Customers that have at least one pay form that is neither a pre-order nor locked by history.
     * Preference 364 picks the branch: when it is off, warehouses come through
     * tblWarehouseRelations by order type. When it is on, warehouses are the outlet's own plus
     * every customer's base warehouse. The EXISTS / NOT EXISTS pair means only one branch ever
     * yields rows.
     */
    private static final String ORDER_DATA_EXISTS_CONDITION =
            "WITH orderDataExists as ( " +
                    "SELECT w.cust_id cust_id " +
                    "FROM tblOrderTypes ot, tblWarehouses w, tblWarehouseRelations wr, tblPayForms pf " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                    "AND w.W_ID=wr.W_ID AND ot.OrderType=wr.OrderType AND ot.OrderType=pf.OrderType AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 AND w.cust_id=pf.cust_id " +
                    "GROUP BY w.cust_id " +
                    "UNION ALL " +
                    "SELECT w.cust_id " +
                    "FROM tblWarehouses w, tblPayForms pf " +
                    "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                    "AND w.cust_id=pf.cust_id AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 AND w.w_id IN( " +
                    "SELECT w_id FROM tblOutletWarehouses WHERE ol_id=[outletId] " +
                    "UNION " +
                    "SELECT WarehouseBaseID FROM tblCustomers WHERE WarehouseBaseID IS NOT NULL) " +
                    "GROUP BY w.cust_id " +
                    ")";
    /**
     * Both halves of the UNION ALL are gated on preference 364 in opposite ways, so only one
     * contributes. When preference 415 is on, a customer must also be linked to this outlet in
     * tblLocalOutlets. In the second half, clist holds the outlet's customer, if it has a base
     * warehouse, plus owners of the outlet's warehouses. If clist is empty (Cust_Count=0), only
     * the outlet's own customer is offered. In the first half Cust_Count is at least 1, even with
     * an empty tblCustomers.
     */
    private static final String sGET_CUSTOMER_LIST =
                    ORDER_DATA_EXISTS_CONDITION +
                    ", clist(cust_id) AS " +
                    "(SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND c.WarehouseBaseID IS NOT NULL " +
                    "UNION " +
                    "SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id ) " +
                    "SELECT c.Cust_id ID, c.Cust_Name Name, max(Cust_Count,1) Cust_Count " +
                    "FROM tblCustomers c, (SELECT count(*) Cust_Count FROM tblCustomers), orderDataExists dx " +
                    "WHERE " +
                    "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                    "AND dx.cust_Id=c.Cust_id " +
                    "AND " +
                    "CASE " +
                    "WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue=1) " +
                    "THEN (SELECT count(*) LocalOl_Count FROM tblLocalOutlets WHERE cust_Id=c.Cust_id AND ol_id=[outletId]) > 0 " +
                    "ELSE 1 " +
                    "END " +
                    "UNION ALL " +
                    "SELECT c.Cust_id, c.Cust_Name, Cust_Count " +
                    "FROM tblCustomers c, (SELECT count(*) Cust_Count FROM clist), orderDataExists dx " +
                    "WHERE " +
                    "dx.cust_Id=c.Cust_id " +
                    "AND EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                    "AND " +
                    "CASE " +
                    "WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue=1) " +
                    "THEN (SELECT count(*) LocalOl_Count FROM tblLocalOutlets WHERE cust_Id = c.Cust_id AND ol_id=[outletId]) > 0 " +
                    "ELSE 1 " +
                    "END " +
                    "AND ((Cust_Count>0 AND c.cust_id IN(SELECT cust_id FROM clist)) " +
                    "OR (Cust_Count=0 AND c.cust_id=(SELECT cust_id FROM tblOutlets WHERE ol_id=[outletId]))) " +
                    "ORDER BY c.Cust_Name COLLATE LOCALIZED";
    /**
     * Customers are reached through the org structures that own the outlet, still limited to those
     * in orderDataExists. DISTINCT drops repeats when an outlet has several owners sharing a
     * customer.
     */
    private static final String sGET_CUSTOMER_LIST_MARS =
                    ORDER_DATA_EXISTS_CONDITION +
                    "SELECT DISTINCT c.Cust_id ID, c.Cust_Name Name " +
                    "FROM tblOutletOwners oo " +
                    "INNER JOIN tblCustomersByOrgStructure cos ON oo.OrgStructureID = cos.OrgStructureID " +
                    "INNER JOIN tblCustomers c ON c.Cust_Id = cos.Cust_id " +
                    "INNER JOIN orderDataExists dx ON dx.cust_Id=c.Cust_id " +
                    "WHERE oo.OL_Id = [outletId] ORDER BY Cust_Name COLLATE LOCALIZED";
    private static final String IS_IT_QUICK_ORDER =
            "SELECT 1 FROM tblOutletCardH WHERE OlCard_Id=[OLCard_Id] AND QuickOrder!=0";
    private static final String CURRENT_VISIT_IS_QUICK_ORDER =
            "SELECT 1 FROM tblOutletCardH WHERE Edit<>0 AND QuickOrder!=0";
    private static final String SQL_GET_DATA_FOR_ORDER =
            "SELECT v.Ol_Id, ifnull(v.Route_Id, -1) Route_Id, v.Cust_id " +
                    "FROM tblOutletOrderH o, tblOutletCardH v " +
                    "WHERE o.OrderNo=[orderNo] AND o.Edit=0 AND o.OlCard_Id=v.OlCard_Id AND v.Edit=0";
    /**
     * Tag for customer choose dialog
     */
    public static final String DIALOG_TAG_CUST = "DIALOG_TAG_CUST";
    /**
     * Flag to track, if customer dialog currently open or not (to avoid overlapping)
     */
    private boolean mIsCustDialogVisible = false;
    /**
     * Bundle for save & restore visibility of dialog on the screen
     */
    private static final String BUNDLE_IS_CUST_DIALOG_VISIBLE = "BUNDLE_IS_CUST_DIALOG_VISIBLE";

    public QuickOrderHelper() { }

    /**
     * Constructor with restore activity state
     */
    public QuickOrderHelper(Bundle icicle) {
        // icicle must be non-null. A missing key restores as "dialog not visible".
        mIsCustDialogVisible = icicle.getBoolean(BUNDLE_IS_CUST_DIALOG_VISIBLE, false);
    }

    /**
     * Prepare environment (DbVisits table and dialog, etc) and perform quick order
     *
     * @param outletId - selected outlet id for visit
     * @param routeId  - selected distributor line id for visit
     */
    public void prepareAndStartQuickOrder(FragmentActivity context, long outletId, long routeId) {
        List<DbCustomers.CustomerModel> customerList = getCustForQuickOrder(outletId);
        // The dialog is shown only when there is a real choice. With a single customer the visit
        // is created for it directly.
        if (customerList.size() > 1) {
            // show dialog to choose customer
            VisitPrefs.CustomerDialog customerDlg = VisitPrefs.CustomerDialog.newInstance();
            setUpDialog(context, outletId, routeId, customerList, customerDlg);
            customerDlg.show(context.getSupportFragmentManager(), DIALOG_TAG_CUST);
            // This flag is kept so the host can avoid opening a second customer dialog. saveState
            // carries it across recreation.
            mIsCustDialogVisible = true;
        } else if (customerList.size() == 1) {
            // only one customer - immediately perform Quick Order
            DbBizVisit.createVisit(routeId, outletId, true, String.valueOf(customerList.get(0).mCustId));
            performQuickOrder(context, outletId, routeId, false);
        }
    }

    /**
     * Set up dialog: set dialog data, and configure dialog buttons click events
     *
     * @param context       - context
     * @param outletId      - selected outlet id for visit
     * @param routeId       - selected distributor line id for visit
     * @param customerList  - list of customers
     * @param customerDlg   - reference on Customer Dialog (CustomerDialog)
     */
    public void setUpDialog(FragmentActivity context, long outletId, long routeId, List<DbCustomers.CustomerModel> customerList, VisitPrefs.CustomerDialog customerDlg) {
        customerDlg.setDbCollection(customerList);
        customerDlg.setDialogButtonsClickListener(new VisitPrefs.DialogButtonsClickListener() {
            @Override
            public void onOkClick(int custId) {
                // if user choose customer - perform Quick Order
                DbBizVisit.createVisit(routeId, outletId, true, String.valueOf(custId));
                performQuickOrder(context, outletId, routeId, false);
            }

            @Override
            public void onCancelClick() {
                // do not reset saved data - pass
                mIsCustDialogVisible = false;
            }
        });
    }

    /**
     * Performs quick return from Orders list
     *
     * @param context      - current activity context
     * @param orderNo      - order id
     * @param initByWorker - used to start visit by worker
     */
    public static void performQuickReturnOrder(Context context, long orderNo, boolean initByWorker) {
        VisitInfoModel visitInfo = getVisitInfo(orderNo);
        // Null means there is no saved order (Edit=0) joined to a saved visit card for this
        // number.
        if (visitInfo == null)
            throw new IllegalArgumentException("Unexistent OrderNo provided!");

        long outletId = visitInfo.outletId;
        long routeId = visitInfo.routeId;

        // The visit is created from the original order's outlet, route and customer before the
        // ordering screen starts.
        DbBizVisit.createVisit(visitInfo.routeId, outletId, true, Integer.toString(visitInfo.custId));
        performQuickOrderImpl(context, outletId, routeId, initByWorker, orderNo);
    }

    /**
     * Performs quick order, activity already defined in SystemParams
     * Use it only after creating visit to DB (tblOutletCardH)
     *
     * @param context      - current activity context
     * @param outletId     - selected outlet id
     * @param routeId      - selected distributor line id
     * @param initByWorker - used to start visit by worker
     */
    public static void performQuickOrder(Context context, long outletId, long routeId, boolean initByWorker) {
        performQuickOrderImpl(context, outletId, routeId, initByWorker, null);
    }

    public static void performQuickOrderImpl(Context context, long outletId, long routeId, boolean initByWorker, Long baseOrderNo) {
        // logging
        Logger.log(Event.QuickOrder, Activity.Start);

        // track timings
        if (TimingsController.isVisitTimingEnabled()) {
            // This reads the active visit's card id, so the visit must already be created.
            TimingsController.createActivityWithSameBeginAndEndDateTime(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                    TimingsActivities.CREATE_VISIT.getActivityCode());
        }

        // remove old rules
        DbVisitPref.deleteRulesTableForReportsAfterSynchronization();

        // init sneak
        TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT,
                new Object[]{outletId});
        ((TimeSneakVisit) TimeKeeperConfig.getInstance().getSneak()).saveInitialVisitSneak();

        // start TargetActivity
        Intent intent = new Intent(context, TargetActivity.class);
        intent.putExtra("KEY_OUTLET_ID", outletId);
        intent.putExtra("KEY_ROUTE_ID", routeId);
        // 3 - quick return order mode, 1 - quick order mode
        intent.putExtra("KEY_VISIT_MODE",
                initByWorker ? 3 : 1);
        intent.putExtra("KEY_EDIT_ACTIVITY", "act_Ordering");
        if (baseOrderNo != null) {
            // The extra is added only for returns based on an existing order. Plain quick orders
            // leave it absent.
            intent.putExtra("KEY_BASE_ORDER_NO", baseOrderNo.longValue());
        }
        // The caller must pass a ToolbarActivity or the cast fails. The result arrives with
        // request code 2.
        ToolbarActivity activity = (ToolbarActivity) context;
        activity.startActivityForResult(intent, 2);
    }

    public boolean isCustDialogVisible() {
        return mIsCustDialogVisible;
    }

    /**
     * Method to save some fields
     *
     * @param outState - Bundle for saving
     */
    public void saveState(Bundle outState) {
        outState.putBoolean(BUNDLE_IS_CUST_DIALOG_VISIBLE, mIsCustDialogVisible);
    }

    /**
     * Getting customer list for specific outlet
     *
     * @param olId - specific outlet id
     * @return list of CustomerModel
     */
    public static List<DbCustomers.CustomerModel> getCustForQuickOrder(long olId) {
        String res;

        // With the customer choice hidden, at most one row is returned: the outlet's own customer,
        // with a blank name. This means no dialog is shown.
        if (UserPrefs.getObj().HIDE_CUSTOMER_CHOICE.get())
            res = "SELECT Cust_Id ID, ' ' Name FROM tblOutlets WHERE OL_Id = [outletId]";
        else {
            res = Preferences.getObj().B_MARS_MODE.get()
                    ? sGET_CUSTOMER_LIST_MARS
                    : sGET_CUSTOMER_LIST;
        }

        // String.replace substitutes every placeholder. The id is rendered as digits only, so the
        // SQL stays well-formed.
        res = res.replace("[outletId]", Long.toString(olId));

        return MainDbProvider.queryForList(DbCustomers.CustomerModel::new, res);
    }

    /**
     * Check if Quick Order
     *
     * @param olCardId - specific visit (outlet card) id
     * @return true if is Quick Order otherwise false
     */
    public static boolean isQuickOrder(long olCardId) {
        // SELECT 1 yields a value only for a flagged card. Any nonzero result counts as a quick
        // order.
        return MainDbProvider.queryForInt(
                IS_IT_QUICK_ORDER.replace("[OLCard_Id]", Long.toString(olCardId))
        ) != 0;
    }

    /**
     * Check if Quick Order for current edit order
     *
     * @return true if is Quick Order otherwise false
     */
    public static boolean currentVisitIsQuickOrder() {
        // This checks whichever visit card is currently being edited (Edit<>0), not a given id.
        return MainDbProvider.queryForInt(CURRENT_VISIT_IS_QUICK_ORDER) != 0;
    }

    /**
     * Returns info about visit made using specified OrderNo
     *
     * @param orderNo - target order number
     * @return visit info, or null if no such order exists
     */
    static VisitInfoModel getVisitInfo(long orderNo) {
        VisitInfoModel res = null;
        String sql = SQL_GET_DATA_FOR_ORDER.replace("[orderNo]", Long.toString(orderNo));
        try (Cursor c = MainDbProvider.query(sql)) {
            // Only the first matching row is used. A missing route comes back as -1 through
            // ifnull.
            if (c.moveToFirst()) {
                res = new VisitInfoModel();
                res.outletId = c.getLong(0);
                res.routeId = c.getLong(1);
                // The customer id is kept as an int. Callers pass it on as a string through
                // Integer.toString.
                res.custId = c.getInt(2);
            }
        }
        return res;
    }

    /**
     * Plain holder for one row of SQL_GET_DATA_FOR_ORDER.
     */
    static class VisitInfoModel {
        public long outletId;
        public long routeId;
        public int custId;
    }
}
