/*
 * Copies data from an earlier visit or document into a target order and decides which kinds of
 * copy may be offered. copy runs a distribution-or-facing copy command and then clears copied
 * out-of-payform data from the target order. copyOrder prepares recommended-order parameters, the
 * product cache and a fake distribution for the outlet, then runs the order copy command,
 * optionally a pricing stock block, and finally refreshes discount usage. The three allow methods
 * combine user and global preferences with checks on the target order.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

public class CopyDocumentHelper
{
    // copy distribution or facing from the source visit to the target order
    public static void copy(long orderNoSource, long orderNoTarget, VisitDetailsChecker.eMode copyMode)
    {
        Log.i("Copy " + copyMode.toString(), "from visit " + orderNoSource + " to order " + orderNoTarget);
        new VisitDetailsChecker.CopyDistributionOrFacingSqlCommandSource(orderNoSource, orderNoTarget, copyMode).execute();

        // Runs after the copy command so that out-of-payform rows brought over by the copy are
        // removed from the target order.
        cleanOutOfPayformData(orderNoTarget);
    }

    /**
     * clean copied OutOfPayform (OOP) data
     */

    public static void cleanOutOfPayformData(long orderNoTarget)
    {
        new VisitDetailsChecker.CleanCopiedOutOfPayformSqlCommandSource(orderNoTarget).execute();
    }

    // copy order from old-order(source-order) to new-order(customized-order)
    public static void copyOrder(long orderNoSource,
                                 long orderNoTarget,
                                 CopyDocumentModel copyDocumentModel,
                                 long outletCardId)
    {
        // The parameter holder, product cache and fake distribution are set up for this outlet
        // before the copy command is created and executed.
        OrderRecommendedParamHolder.init(outletCardId);
        ProductCache.init(outletCardId, true);
        OrderRecommendedEngine.makeFakeDistribution();
        VisitDetailsChecker.CopyOrderSC sc = new VisitDetailsChecker.CopyOrderSC();

        // A draft is copied by its templateId, and any other document by its own id.
        if (copyDocumentModel.isDraft)
            sc.init(copyDocumentModel.templateId, outletCardId);
        else
            sc.init(copyDocumentModel.id, outletCardId);

        sc.execute();

        // When pricing is enabled, the same command object is re-initialised with a pricing stock
        // block and executed a second time, after the main copy.
        if (Preferences.getObj().B_PRICING_ENABLED.get())
        {
            sc.initPricingActionProductsStockSQLBlock(outletCardId);
            sc.execute();
        }

        // Discount usage is refreshed last, once every copy step has run.
        DbPromotionDiscounts.refreshDiscountUsage();
    }

    public static boolean allowCopyDistribution(long olCard, long order)
    {
        // Needs the COPY_DISTRIB user preference, matching distribution modes for the outlet card
        // and order, and no distribution or facing already checked on the order.
        return UserPrefs.getObj().COPY_DISTRIB.get()
                && VisitDetailsChecker.isDistributionModeEquals(olCard, order)
                && !VisitDetailsChecker.isCheckedDistributionOrFacing(order);
    }

    public static boolean allowCopyFacing(long olCard, long order)
    {
        // Facing uses the same COPY_DISTRIB preference as distribution, and also needs
        // I_INSTALLED_COL_SHOW and matching facing modes.
        return UserPrefs.getObj().COPY_DISTRIB.get()
                && Preferences.getObj().I_INSTALLED_COL_SHOW.get()
                && VisitDetailsChecker.isFacingModeEquals(olCard, order)
                && !VisitDetailsChecker.isCheckedDistributionOrFacing(order);
    }

    public static boolean allowCopyOrder(long olCard, long order)
    {
        // Allowed only while nothing is ordered on the target order; the olCard argument is not
        // read here.
        return UserPrefs.getObj().COPY_DOC.get()
                && !VisitDetailsChecker.isSomethingOrdered(order);
    }

}
