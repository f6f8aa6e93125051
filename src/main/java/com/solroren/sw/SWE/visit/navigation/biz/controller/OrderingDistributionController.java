/*
 * Reads the outlet card currently in edit (the tblOutletCardH row with Edit=1) to get the outlet
 * and card ids that every query here is scoped to. hasData asks two things: whether the outlet may
 * order at all, and whether order data exists. The save and cancel methods each build one ordered
 * list of SQL from the order, distribution, bonus, pre-order, manufacture-date, estimate and
 * recommendation helpers, and finish with the list from a new PriceCutController. getCheckRule
 * adds the distribution rule on top of the inherited rules.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for the ordering and distribution page of a visit. It checks whether ordering is
 * allowed for the outlet card being edited, and builds the save and cancel SQL for the orders,
 * distribution, bonus, pre-order, manufacture-date, estimate and recommendation working sets, and
 * the price cut working set of the pager's price cut page, kept or dropped as the price cut step does.
 */
public class OrderingDistributionController extends AbsController {

    /**
     * Key of the check rule built in getRuleNecessaryDistribution; it is public so code outside
     * this class can refer to the same key.
     */
    public static final String RULE_NECESSARY_DISTRIBUTION = "RULE_NECESSARY_DISTRIBUTION";

    /**
     * The inner union gives one row per permission source. The first branch gives the debt row's
     * CanSale, or 1 when no debt row joins (for example when preference 423 is not 0). The second
     * branch adds 1 for each return pay form of an outlet blocked for sale. The summed result is
     * then ANDed with a license test: when LicenseUsage is 2, an active license (Status 2, today
     * between StartDate and EndDate) must exist. Example: CanSale 0 and no return pay forms gives
     * a sum of 0, so ordering is denied.
     */
    private static final String SQL_CAN_ORDERING =
            "SELECT sum(canOrder.Allow) " +
                    "AND (CASE WHEN o.LicenseUsage = 2 THEN l.LicenseNumber NOTNULL ELSE 1 END) " +
                    "FROM (" +
                    "SELECT ifnull(d.CanSale,1) Allow FROM tblOutlets o " +
                    "INNER JOIN(" +
                    "SELECT OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit = 1)och " +
                    "ON och.OL_Id = o.OL_Id " +
                    "LEFT JOIN tblOutletDebts d " +
                    "ON d.OL_Id = o.OL_Id AND (SELECT PrefValue FROM tblPreferences p WHERE p.Pref_Id = 423) = 0 " +
                    "AND d.Cust_Id = och.Cust_Id " +
                    "WHERE o.OL_Id = [olId] " +
                    "UNION ALL " +
                    "SELECT 1 FROM tblOutletDebts od " +
                    "INNER JOIN (SELECT OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit = 1)och " +
                    "ON och.OL_Id = od.OL_Id " +
                    "INNER JOIN tblOutletPayForms opf ON od.OL_Id = opf.OL_Id " +
                    "INNER JOIN tblPayForms pf ON opf.PayForm_Id = pf.PayForm_Id " +
                    "INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType " +
                    "WHERE od.OL_Id = [olId] AND od.Cust_Id = och.Cust_Id " +
                    "AND pf.Cust_Id = och.Cust_Id AND od.CanSale = 0 " +
                    "AND ot.IsReturn = 1 AND pf.LockedByHistory=0 " +
                    ")canOrder " +
                    "INNER JOIN tblOutlets o ON o.OL_Id = [olId] " +
                    "LEFT JOIN tblOutletLicenses l ON l.OL_Id = o.OL_Id " +
                    "AND julianday('now', 'localtime', 'start of day') BETWEEN l.StartDate AND l.EndDate " +
                    "AND l.Status=2 ";

    private static final String SQL_GET_OUTLET_ID =
            "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1";

    private static final String SQL_GET_OUTLET_CARD_ID =
            "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1";

    @Override
    public boolean hasData(ContentValues values) {
        // The outlet id comes from the card in edit, not from the ContentValues passed in.
        long olId = getOlId();
        boolean canOrdering = allowOrdering(olId);
        // Order data counts only when ordering is allowed, so a blocked outlet reports no data
        // even if orders exist.
        return (canOrdering) && DbOrders.hasOrderData(olId);
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        // Clears the selected document template before any cancel queries are built.
        Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(null);
        List<String> listQueries = new ArrayList<>();
        // Orders that DbOrdering lists for saving get their save queries placed first, ahead of
        // the order removal and working-set cleanup queries.
        List<Long> ordersToSave = DbOrdering.getOrdersToSave();
        if (!ordersToSave.isEmpty())
            listQueries.addAll(DbOrdering.saveOrder(ordersToSave));

        listQueries.addAll(OrderRemover.cancelOrdersQueries());
        listQueries.addAll(DbDistribution.getSQLtoCancel(getCurrentOlCardId()));
        listQueries.addAll(DbPricingBonusOrdering.deleteWorkingSettQueries());
        listQueries.addAll(DbPreOrder.cancelPreOrderDataQueries());
        listQueries.addAll(DBProductsOrdered.clearTempManufactureDatesQueries());
        listQueries.addAll(DbEstimateOrder.deleteWorkingSetQueries());
        listQueries.addAll(OutletRecommendWorksetOperations.getCancelQueries());
        // Price cut cancel is delegated; that controller keeps its working set when paid or
        // printed orders exist.
        listQueries.addAll(new PriceCutController().getSQLtoCancel(values));
        return listQueries;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        ArrayList<String> listQueries = new ArrayList<>();
        // The order amount update is queued before the order save queries, so the saved orders
        // carry the updated amounts.
        listQueries.add(DbOrdering.getUpdateOrdersAmountQuery());
        listQueries.addAll(DbOrders.saveQueries(-1L));
        listQueries.addAll(DbDistribution.getSQLtoSave(getCurrentOlCardId()));
        listQueries.addAll(DbPricingBonusOrdering.saveWorkingSetQueries());
        listQueries.addAll(DbPreOrder.savePreOrderDataQueries());
        listQueries.addAll(DBProductsOrdered.finalSaveManufactureDatesQueries());
        listQueries.addAll(DbEstimateOrder.saveWorkingSetQueries());
        listQueries.addAll(OutletRecommendWorksetOperations.getSaveQueries());
        // Price cut save is delegated so both pages persist the same working set in one batch.
        listQueries.addAll(new PriceCutController().getSQLtoSave(values));
        return listQueries;
    }

    @Override
    public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues values) {
        List<DbActivityCheckRule.CheckRuleModel> checkRule = super.getCheckRule(values);
        // The rule is added only when the preference forbids leaving the page with unchecked
        // distribution and the capture mode is anything but NOT_FIX.
        if (Preferences.getObj().B_DENY_MOVE_TO_NEXT_PAGE_UNCHEKED_DISTRIBUTION.get()
                && !DbDistribution.getCurrentDistributionMode().equals(CaptureModeEnum.NOT_FIX)) {
            checkRule.add(getRuleNecessaryDistribution());
        }
        return checkRule;
    }

    /**
     * Get rule necessary distribution model
     */
    public static DbActivityCheckRule.CheckRuleModel getRuleNecessaryDistribution() {
        // The filter fragment keeps only rows with no distribution record (d.Product_Id IS NULL),
        // plus whatever the [distributionNecessaryExpression] placeholder is replaced with. The
        // rule is bound to the Ordering form.
        return new DbActivityCheckRule.CheckRuleModel(RULE_NECESSARY_DISTRIBUTION,
                SalesWorksApplication.getContext().getString(R.string.label_distribution_required),
                SalesWorksApplication.getContext().getString(R.string.msg_distribution_wasnt_entered),
                1, DBProductsOrdered.getUnenteredNecessaryDistributionQuery(),
                " AND d.Product_Id IS NULL AND [distributionNecessaryExpression] ",
                FilterForms.Ordering.mFormId, (short) 2);
    }

    private static long getOlId() {
        return MainDbProvider.queryForLong(-1L, SQL_GET_OUTLET_ID);
    }

    private long getCurrentOlCardId() {
        return MainDbProvider.queryForLong(-1L, SQL_GET_OUTLET_CARD_ID);
    }

    static boolean allowOrdering(long olId) {
        // Every [olId] in the query is replaced with the decimal id, which appears three times.
        // For example, olId 15 yields "o.OL_Id = 15". A result above 0 means ordering is allowed.
        return MainDbProvider.queryForInt(SQL_CAN_ORDERING.replace("[olId]", Long.toString(olId))) > 0;
    }
}
