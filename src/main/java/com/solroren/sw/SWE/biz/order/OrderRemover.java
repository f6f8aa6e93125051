package com.solroren.sw.SWE.biz.order;

import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.util.ArrayList;

/**
 * Remover for orders.
 * All the work in fact is done through
 * @see #deleteOrder(long)
 */
public class OrderRemover {

	/**
	 * No need to extend this (it is a utility class)
	 */
	private OrderRemover() {}

	/**
	 * Removes ALL unfinished orders (that might belong
	 * to ALL the visits)
	 */
	public static void deleteOrders() {
		// -1 is passed through to every helper as the value for all orders; only -2 means do
		// nothing.
		deleteOrder(-1);
	}

	/**
	 * For text reference see
	 * {@link OrderRemover#cancelOrder(long)}
	 * Does nothing for orderId == -2
	 * 
	 * @param orderId - order number
	 */
	public static void deleteOrder(long orderId) {
        // Don't do anything for -2 orderId
        if (orderId == -2) {
            return;
        }

		// Every step here must stay ahead of deleteDbOrder, because the stock and bonus
		// recalculations are meant to run while the order still exists.
		OutletRecommendWorksetOperations.deleteOrderBinding(orderId);
        DbPricingBonusOrdering.bonusStockUpdateDeleteOrder(orderId);
		recalculateStocksBeforeDeletingOrder(orderId);
        DbOutletContract.cancelOrderRecalculateBonusStocks(orderId);
		DbOutletCustFields.deleteOrderCustomFields(orderId);

        // Delete the order from DB (the last action)
		deleteDbOrder(orderId);
	}

    /**
     * Builds the queries that cancel ALL orders (that might belong
     * to ALL the visits)
     */
    public static ArrayList<String> cancelOrdersQueries() {
        ArrayList<String> result = new ArrayList<>();
        // The stock query is added first, so a caller that runs the list in order restores stocks
        // before the order rows are cancelled.
        result.addAll(DbProductStocks.updateStockCancellingOrderQueries(-1));
        result.addAll(DbOrders.cancelOrderQueries(-1));
        result.addAll(DbPromotionDiscounts.refreshDiscountUsageQueries());
        return result;
    }

	/**
	 * Deletes ALL canceled orders (that might belong
	 * to ALL the visits)
	 */
	public static int cancelOrders() {
		// Always returns Integer.MAX_VALUE, because -1 never hits the -2 check.
		return cancelOrder(-1);
	}

	/**
	 * Cancels an order
	 * @param orderId - order number
	 * @return
	 * Integer.MAX_VALUE - means the order is deleted
	 *                -2 - means orderId is -2 and nothing was done
	 */
	public static int cancelOrder(long orderId) {
        // Don't do anything for -2 orderId
		if (orderId == -2)
			return -2;
		// Stocks are recalculated before cancelDbOrder removes the order row.
		recalculateStocksBeforeCancelingOrder(orderId);
		return cancelDbOrder(orderId);
	}

	/**
	 * Recalculates stocks BEFORE the order is deleted,
	 * does nothing for orderId == -2
	 *
	 * @param orderId - order number
	 */
	private static void recalculateStocksBeforeDeletingOrder(long orderId) {
		// Repeats the -2 check of the public callers so this helper is also a no-op when called
		// directly.
		if (orderId != -2)
			DbProductStocks.updateStockDeleteExistingOrder(orderId);
	}

	/**
	 * Recalculates stocks BEFORE the order is canceled,
	 * does nothing for orderId == -2
	 *
	 * @param orderId - order number
	 */
	private static void recalculateStocksBeforeCancelingOrder(long orderId) {
		if (orderId != -2)
			DbProductStocks.updateStockCancellingOrder(orderId);
	}

	/**
	 * Cancels an order:
	 * 1/ Deletes it by an SQL DELETE (w/o any checks)
	 * 2/ Promotion discounts are re-calculated for recovery
	 *
	 * @param orderId - order number
	 * @return
	 * 0x7fffffff - means the order is deleted
	 * 0x00000000 - means nothing deleted (orderId is -2)
	 */
	private static int cancelDbOrder(long orderId) {
        // Stop any action for -2 orderId
		if (orderId != -2) {
			DbOrders.deleteOrder(orderId);
			// Cancelling uses the recovery variant of the discount refresh, while deleteDbOrder
			// uses refreshDiscountUsage; each path keeps its own variant.
			DbPromotionDiscounts.refreshDiscountUsageForRecovery();
			return Integer.MAX_VALUE;
		}
		return 0;
	}

	/**
	 * Deletes the order from DB (only, w/o any prior action)
	 * 
	 * @param orderId - order number
	 */
	private static void deleteDbOrder(long orderId){
	    if (orderId != -2) {
	        DbOrders.deleteOrder(orderId);
	        DbPromotionDiscounts.refreshDiscountUsage();
        }
	}

	/**
	 * Cancel working set for visit
	 */
	private static void cancelDbVisit() {
		DbPosEquipment.cancelEditSession();
		LocalPosWorksetOperations.cancel();
        ScannedCodesWorksetOpeartions.cancel();
	}
}
