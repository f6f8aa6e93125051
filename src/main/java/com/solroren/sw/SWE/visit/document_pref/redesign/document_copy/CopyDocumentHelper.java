/*
 * Copies parts of an earlier visit's documents into a destination order, and decides which of
 * those copies are allowed. copy runs a SQL command that moves distribution or facing data from a
 * visit into an order, then runs a cleanup command for out-of-payform data. copyOrder first
 * re-initialises the static ordering state for the destination order, then runs the order copy
 * and, when pricing is enabled, a second pricing block, and finally refreshes discount usage. The
 * allow methods combine preference flags with database checks on the source and destination.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_copy;

import android.util.Log;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db.CopyDocumentModel;


public class CopyDocumentHelper {

    public static void copy(long fromVisitId, long toOrderNo, VisitDetailsChecker.eMode what, long orderNo)
    {
        Log.i("Copy " + what.toString(), "from visit " + String.valueOf(fromVisitId) + " to order " + String.valueOf(toOrderNo));

        VisitDetailsChecker.CopyDistributionOrFacingSqlCommandSource mSourceCommand = new VisitDetailsChecker.CopyDistributionOrFacingSqlCommandSource(fromVisitId, toOrderNo, what);

        mSourceCommand.execute();

        // Runs only after the copy has executed, so the cleanup also sees the rows that were just
        // copied.
        cleanOutOfPayformData(orderNo);
    }

    public static void cleanOutOfPayformData(long destinationOrderNo) {
        VisitDetailsChecker.CleanCopiedOutOfPayformSqlCommandSource sql = new VisitDetailsChecker.CleanCopiedOutOfPayformSqlCommandSource(destinationOrderNo);
        sql.execute();
    }

    public static void copyOrder(long toVisit, long toOutlet, CopyDocumentModel model, long toOrderNo)
    {
        // re-init the static ordering state for the destination order
        OrderRecommendedParamHolder.init(toOrderNo);
        // The param holder and product cache are set to toOrderNo before the fake distribution is
        // built, so all three refer to the destination order.
        ProductCache.init(toOrderNo, true);
        OrderRecommendedEngine.makeFakeDistribution();

        VisitDetailsChecker.CopyOrderSC sqlQueryBlock = new VisitDetailsChecker.CopyOrderSC();
        // A draft is copied from its template id, and any other document from its own id.
        if (model.isDraft)
            sqlQueryBlock.init(model.templateId, toOrderNo);
        else
            sqlQueryBlock.init(model.id, toOrderNo);

        sqlQueryBlock.execute();

        // The same command object is re-initialised for the pricing block, so this must stay after
        // the first execute.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            sqlQueryBlock.initPricingActionProductsStockSQLBlock(toOrderNo);
            sqlQueryBlock.execute();
        }
        DbPromotionDiscounts.refreshDiscountUsage();
    }

    /**
     * Distribution may be copied only when the copy-distribution preference is on, both sides use
     * the same distribution mode, and the destination has no checked distribution or facing yet.
     * The && chain stops at the first false term, so the database checks are skipped when the
     * preference is off.
     */
    public static boolean allowCopyDistribution(long sourceVisitId, long destinationOrderNo) {
        return  Preferences.getObj().getCopyDistribution()      &&
                VisitDetailsChecker.isDistributionModeEquals(sourceVisitId, destinationOrderNo) &&
                !VisitDetailsChecker.isCheckedDistributionOrFacing(destinationOrderNo);
    }
    /**
     * Facing is gated by the same copy-distribution preference, plus the I_INSTALLED_COL_SHOW flag
     * and a matching facing mode.
     */
    public static boolean allowCopyFacing(long sourceVisitId, long destinationOrderNo) {
        return  Preferences.getObj().getCopyDistribution()      &&
                Preferences.getObj().I_INSTALLED_COL_SHOW.get() &&
                VisitDetailsChecker.isFacingModeEquals(sourceVisitId, destinationOrderNo) &&
                !VisitDetailsChecker.isCheckedDistributionOrFacing(destinationOrderNo);
    }

    public static boolean allowCopyOrder(long sourceOrderNo, long destinationOrderNo) {
        // An order copy needs the copy-document preference and a destination order that has
        // nothing ordered yet.
        return  Preferences.getObj().getCopyDocument() &&
                !VisitDetailsChecker.isSomethingOrdered(destinationOrderNo);
    }
}
