/*
 * Maintains the UsedByMobile column of tblPromotionPeriodsData, which is summed with UsedBySalout
 * and UsedByOrders and compared with DiscountLimit, and reports or strips discounts whose use
 * exceeds the limit. Every public method except refreshDiscountUsageForRecovery acts only when
 * I_DISCOUNT_USAGE_MODE is 2; otherwise it does nothing or returns an empty list. The per-line
 * methods shift UsedByMobile by an amount taken from one order line, and the global query rebuilds
 * it from all counted lines. revertOverusedDiscounts strips discounts before rebuilding. The
 * methods that write notify tblPromotionPeriodsData listeners, except setProductDiscountUsage.
 */
package com.solroren.sw.SWE.biz.promotion;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

public class DbPromotionDiscounts {

    /**
     * One row of the overuse report: the UPLShortName and whether the overuse passes the tolerance
     * read from pref_id 384.
     */
    public static class OverusedPromotionDiscount {

        private final String mName;
        private final boolean mIsStrongOverlimit;

        OverusedPromotionDiscount(String name, boolean isStrongOverlimit) {
            mName = name;
            mIsStrongOverlimit = isStrongOverlimit;
        }

        public String getName() {
            return mName;
        }

        public boolean isStrongOverlimit() {
            return mIsStrongOverlimit;
        }
    }

    /**
     * Lists discounts whose period appears on an edited order line and whose use (UsedBySalout +
     * UsedByOrders + UsedByMobile) is above DiscountLimit, worst overuse first. Column 2 compares
     * the overuse with the pref_id 384 value, which falls back to 0.0 when it is null, so with no
     * value every listed row is strong. Example: 50 + 40 + 30 = 120 against a limit of 100 is 20
     * over, which is strong with a tolerance of 15 and not strong with 25.
     */
    private static final String sGET_OVERUSED_DISCOUNT_LIST_QUERY =
            "SELECT u.UPLShortName," +
                    "(d.UsedBySalout+d.UsedByOrders+d.UsedByMobile-d.DiscountLimit) > ifnull((SELECT CAST(prefValue AS real) FROM tblPreferences WHERE pref_id=384), 0.0)" +
                    " FROM tblPromotionPeriodsData d, tblUplProperties u" +
                    " WHERE d.PromotionPeriodId IN(SELECT DISTINCT PromotionPeriodId FROM tblOutletOrderD WHERE Edit!=0)" +
                    " AND d.Upl_id=u.Upl_id" +
                    " AND (d.UsedBySalout+d.UsedByOrders+d.UsedByMobile)>d.DiscountLimit" +
                    " ORDER BY d.UsedBySalout+d.UsedByOrders+d.UsedByMobile-d.DiscountLimit DESC";

    /**
     * Adds to UsedByMobile the per-unit discount, round(BasePrice*Discount/100, PricePrecision),
     * times ([newOrderdQty] - Product_qty*[initSign]), rounded to 2 places. The bracketed tokens
     * are plain-text placeholders filled in by String.replace. A row is produced only for an
     * Edit=1 line on a header with Edit!=0 whose card has Edit=1 and matches the period's Ol_id;
     * otherwise nothing is written.
     */
    private static final String sREFRESH_DISCOUNT_4_PRODUCT_USAGE_QUERY =
            "REPLACE INTO tblPromotionPeriodsData (" +
                    "Ol_Id, PromotionPeriodId, UPL_Id, " +
                    "DateFrom, DateTo, DiscountValue, " +
                    "DiscountLimit, UsedBySalout, UsedByOrders, " +
                    "UsedByMobile" +
                    ") SELECT p.Ol_Id,p.PromotionPeriodId,p.UPL_Id,p.DateFrom,p.DateTo,p.DiscountValue,p.DiscountLimit,p.UsedBySalout,p.UsedByOrders," +
                    " p.UsedByMobile + round(round(d.BasePrice*d.Discount/100,pf.PricePrecision)*([newOrderdQty]-ifnull(d.Product_qty,0.0)*[initSign]),2)" +
                    " FROM tblOutletOrderH oh, tblOutletCardH ch, tblPromotionPeriodsData p, tblPayForms pf" +
                    " INNER JOIN tblOutletOrderD d ON d.orderNo=[orderNo] AND d.product_id=[productId]" +
                    " AND d.Edit=1 AND d.PromotionPeriodId=p.PromotionPeriodId" +
                    " WHERE oh.orderNo=[orderNo] AND oh.Edit!=0" +
                    " AND oh.olCard_id=ch.olCard_id AND ch.Edit=1 AND ch.ol_id=p.Ol_id" +
                    " AND pf.PayForm_id=oh.PayForm_id";

    /**
     * Rewrites each line with Edit > 0 whose period belongs to the outlet of the first card with
     * Edit!=0 and whose overuse exceeds the pref_id 384 tolerance. Price is set to BasePrice,
     * Discount to 0.0 and PromotionPeriodId to null; the other columns are copied. Discounts over
     * the limit but within the tolerance stay in place.
     */
    private final static String sREMOVE_OVERUSED_DISCOUNTS_QUERY =
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, ConsumerUnitId, Edit, PromoActivities_ID )" +
                    " SELECT OrderNo, Product_Id, BasePrice, 0.0, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, null, ConsumerUnitId, Edit, PromoActivities_ID" +
                    " FROM tblOutletOrderD" +
                    " WHERE Edit > 0" +
                    " AND PromotionPeriodId IN(" +
                    "SELECT PromotionPeriodId" +
                    " FROM tblPromotionPeriodsData" +
                    " WHERE ol_id=(SELECT ol_id" +
                    " FROM tblOutletCardH" +
                    " WHERE Edit!=0 LIMIT 1)" +
                    " AND (UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit) > ifnull((SELECT CAST(prefValue AS real) FROM tblPreferences WHERE pref_id=384), 0.0)" +
                    ")";

    /**
     * Rebuilds UsedByMobile for every row. The LEFT JOIN supplies, per outlet and period, the sum
     * of round(round(BasePrice*Discount/100, PricePrecision)*Product_qty, 2) over the counted
     * lines; rows without lines get 0.0. NOT EXISTS drops a saved order that also has an edited
     * header with the same OrderNo, so only the edited copy counts. Example: 10.00 per unit on 3
     * units plus 10.00 on 2 units gives 50.00.
     */
    private static final String sGLOBAL_REFRESH_DISCOUNT_USAGE_QUERY =
            "REPLACE INTO tblPromotionPeriodsData (" +
                    "Ol_Id, PromotionPeriodId, UPL_Id, " +
                    "DateFrom, DateTo, DiscountValue, " +
                    "DiscountLimit, UsedBySalout, UsedByOrders, " +
                    "UsedByMobile" +
                    ") SELECT p.Ol_Id, p.PromotionPeriodId, p.UPL_Id, p.DateFrom, p.DateTo" +
                    ", p.DiscountValue, p.DiscountLimit" +
                    ", p.UsedBySalout, p.UsedByOrders, ifnull(d.UsedByMobile,0.0)" +
                    " FROM tblPromotionPeriodsData p" +
                    " LEFT JOIN (" +
                    "SELECT o.OL_id,o.PromotionPeriodId,SUM(round(round(o.BasePrice*o.Discount/100,pf.PricePrecision)*o.Product_qty,2)) UsedByMobile" +
                    " FROM (" +
                    //  Собираем все заказы для накруток
                    //  - все заказы для ТТ, для которых еще нет выгрузок
                    "SELECT ch.OL_id,od.BasePrice,od.Discount,od.Product_qty,oh.PayForm_id,od.PromotionPeriodId" +
                    " FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od" +
                    " WHERE ch.Edit!=0" +
                    " AND ch.olcard_id=oh.olcard_id" +
                    " AND oh.OrderNo=od.OrderNo AND od.promotionPeriodId IS NOT NULL AND od.Edit!=0 AND oh.Edit!=0" +
                    " UNION ALL" +
                    // - все заказы для ТТ, для которых уже есть выгрузки
                    " SELECT ch.OL_id,od.BasePrice,od.Discount,od.Product_qty,oh.PayForm_id,od.PromotionPeriodId" +
                    " FROM tblOutletOrderD od, tblOutletOrderH oh, tblOutletCardH ch" +
                    " WHERE od.promotionPeriodId IS NOT NULL AND od.Edit=0 AND oh.OrderNo=od.OrderNo AND ch.olcard_id=oh.olcard_id AND oh.Edit=0" +
                    " AND ((" + SyncStatusFlag.qryIsNotSynced("ch.syncStatus") + " AND ch.Edit = 0) OR ch.Edit = 1) " +
                    " AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0))" +
                    // Теперь складываем, сколько суммарно сэкономили в каждой услуге
                    " o, tblPayForms pf WHERE pf.PayForm_id=o.PayForm_id GROUP BY o.OL_id, o.PromotionPeriodId) d" +
                    " ON p.ol_id=d.ol_id" +
                    " AND p.promotionPeriodId=d.promotionPeriodId";

    /**
     * Списки услуг, превысившие лимиты
     */
    public static List<OverusedPromotionDiscount> getOverusedDiscounts() {
        List<OverusedPromotionDiscount> overusedDiscounts = new ArrayList<>();
        // In any mode other than 2, the method returns an empty list without touching the
        // database.
        boolean posterior = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        if (posterior) {
            try (Cursor cursor = MainDbProvider.query(sGET_OVERUSED_DISCOUNT_LIST_QUERY)) {
                while (cursor.moveToNext()) {
                    // Column 1 is SQLite's comparison result, 1 or 0, so != 0 gives the strong
                    // flag. There is one entry per matching data row.
                    overusedDiscounts.add(new OverusedPromotionDiscount(
                            cursor.getString(0),
                            cursor.getInt(1) != 0));
                }
            }
        }
        return overusedDiscounts;
    }

    /**
     * Переоценка использованной мобильно скидки при изменении/удалении реализации
     *
     * @param orderNo orderId
     * @param productId productId
     */
    public static void initProductDiscountUsage(long orderNo, int productId) {
        // With newOrderdQty 0 and initSign -1, the factor becomes Product_qty, so the line's whole
        // current quantity is added. Example: BasePrice 200 with Discount 5 gives 10.00 per unit,
        // and 3 units add 30.00.
        if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2) {
            String query = sREFRESH_DISCOUNT_4_PRODUCT_USAGE_QUERY
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[productId]", Integer.toString(productId))
                    .replace("[newOrderdQty]", "0")
                    .replace("[initSign]", "-1");
            MainDbProvider.execSQL(query);
            Notifier.tblPromotionPeriodsData.fireEvent();
        }
    }

    /**
     * Переоценка использованной мобильно скидки при изменении/удалении реализации
     *
     * @param orderNo orderId
     * @param productId productId
     */
    public static void setProductDiscountUsage(long orderNo, int productId, double newOrderedQty) {
        if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2) {
            // With initSign 1, the factor is newOrderedQty minus the stored Product_qty. Going
            // from 3 to 5 units at 10.00 adds 20.00, and going from 5 to 3 subtracts 20.00. The
            // line must still hold the old quantity when this runs; if it already holds
            // newOrderedQty, the change is 0.
            String query = sREFRESH_DISCOUNT_4_PRODUCT_USAGE_QUERY
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[productId]", Integer.toString(productId))
                    .replace("[newOrderdQty]", Double.toString(newOrderedQty))
                    .replace("[initSign]", "1");
            // Unlike initProductDiscountUsage, no change event is fired after this update.
            MainDbProvider.execSQL(query);
        }
    }

    /**
     * Подготовка запроса переоценки мобильно использованных скидок
     */
    public static ArrayList<String> refreshDiscountUsageQueries() {
        // Returns the rebuild statement for the caller to run, or an empty list outside mode 2.
        // Nothing is executed or notified here.
        ArrayList<String> queries = new ArrayList<>();
        boolean posterior = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        if (posterior) {
            queries.add(sGLOBAL_REFRESH_DISCOUNT_USAGE_QUERY);
        }
        return queries;
    }

    /**
     * Переоценка мобильно использованных скидок
     */
    public static void refreshDiscountUsage() {
        boolean posterior = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        if (posterior) {
            MainDbProvider.execSQL(sGLOBAL_REFRESH_DISCOUNT_USAGE_QUERY);
            Notifier.tblPromotionPeriodsData.fireEvent();
        }
    }

    /**
     * Переоценка мобильно использованных скидок
     */
    public static void refreshDiscountUsageForRecovery() {
            // Runs the same rebuild whatever I_DISCOUNT_USAGE_MODE holds.
            MainDbProvider.execSQL(sGLOBAL_REFRESH_DISCOUNT_USAGE_QUERY);
            Notifier.tblPromotionPeriodsData.fireEvent();
    }

    /**
     * Удаление скидок из нарядов по услугам, превысившим лимит
     */
    public static void revertOverusedDiscounts() {
        boolean posterior = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        if (posterior) {
            // The removal must come first: once Discount is 0 and PromotionPeriodId is null, those
            // lines fall out of the rebuild's sums, so UsedByMobile drops by the amounts just
            // removed.
            MainDbProvider.execBlock(new String[]{
                    sREMOVE_OVERUSED_DISCOUNTS_QUERY,
                    sGLOBAL_REFRESH_DISCOUNT_USAGE_QUERY
            });
            Notifier.tblPromotionPeriodsData.fireEvent();
            // Both tables were rewritten, so listeners of both are notified.
            Notifier.tblOutletOrderD.fireEvent();
        }
    }

    /**
     * Private, since every member is static.
     */
    private DbPromotionDiscounts() {
    }
}
