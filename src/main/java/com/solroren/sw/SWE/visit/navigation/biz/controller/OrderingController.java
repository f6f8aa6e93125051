/*
 * Collects the SQL to save or cancel the ordering step of the visit card being edited, one working
 * set after another, with the price cut step's queries added last. It also decides whether the
 * step has data.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering step of a visit (without distribution): the same order, bonus, pre-order, manufacture-date,
 * estimate and recommendation working sets as {@link OrderingDistributionController}, and the price cut
 * working set of the pager's price cut page, kept or dropped as the price cut step does.
 */
public class OrderingController extends AbsController {

    /** True when the outlet may order (debts, return pay forms and licence allow it). */
    public static boolean allowOrdering(long olId) {
        // Delegates to the distribution controller, so both steps apply the same rule.
        return OrderingDistributionController.allowOrdering(olId);
    }

    @Override
    public boolean hasData(ContentValues values) {
        // The outlet of the card being edited, or -1 when no card has Edit=1.
        long olId = MainDbProvider.queryForLong(-1L, "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
        // Order data is looked up only when the outlet may order at all.
        return allowOrdering(olId) && DbOrders.hasOrderData(olId);
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        // Cleared at once, not through the returned queries.
        Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(null);
        List<String> listQueries = new ArrayList<>();
        // Orders flagged to be kept are saved before the cancel queries that follow.
        List<Long> ordersToSave = DbOrdering.getOrdersToSave();
        if (!ordersToSave.isEmpty())
            listQueries.addAll(DbOrdering.saveOrder(ordersToSave));
        listQueries.addAll(OrderRemover.cancelOrdersQueries());
        listQueries.addAll(DbPricingBonusOrdering.deleteWorkingSettQueries());
        listQueries.addAll(DbPreOrder.cancelPreOrderDataQueries());
        listQueries.addAll(DBProductsOrdered.clearTempManufactureDatesQueries());
        listQueries.addAll(DbEstimateOrder.deleteWorkingSetQueries());
        listQueries.addAll(OutletRecommendWorksetOperations.getCancelQueries());
        // The price cut working set is cancelled by its own controller, so both steps drop it in
        // the same way.
        listQueries.addAll(new PriceCutController().getSQLtoCancel(values));
        return listQueries;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        List<String> listQueries = new ArrayList<>();
        // The order amounts are updated before the orders are saved.
        listQueries.add(DbOrdering.getUpdateOrdersAmountQuery());
        listQueries.addAll(DbOrders.saveQueries(-1L));
        listQueries.addAll(DbPricingBonusOrdering.saveWorkingSetQueries());
        listQueries.addAll(DbPreOrder.savePreOrderDataQueries());
        listQueries.addAll(DBProductsOrdered.finalSaveManufactureDatesQueries());
        listQueries.addAll(DbEstimateOrder.saveWorkingSetQueries());
        listQueries.addAll(OutletRecommendWorksetOperations.getSaveQueries());
        // Added last, as in getSQLtoCancel.
        listQueries.addAll(new PriceCutController().getSQLtoSave(values));
        return listQueries;
    }
}
