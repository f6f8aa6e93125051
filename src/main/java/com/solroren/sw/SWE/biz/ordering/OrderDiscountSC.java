/*
 * Builds the SQLite query that picks one discount row for an edited order header, with result
 * columns indexed by the constants below. Candidate rows come from UNION ALL branches: an
 * order-type discount, the outlet's own discount, pay-form discount ranges that match the order
 * sum, and a fixed no-discount row. ORDER BY justForSort LIMIT 1 keeps the row with the lowest
 * key. The outer selects then clamp the default value and narrow AllowChange.
 */
package com.solroren.sw.SWE.biz.ordering;

/**
 * Holds no state; an instance only serves init.
 */
public class OrderDiscountSC {

    /**
     * Column of discount id in SC result:
     * 0 - outlet discount
     * -2 - no discount for order
     * -3 - discount is based on order type
     * otherwise tblDiscounts.Discount_Id
     */
    public static final int DISCOUNT_ID    = 0;
    /**
     * Indexes of the remaining result columns, in select order: the clamped default discount, the
     * minimum, the maximum and the change flag.
     */
    public static final int DISCOUNT_DEF   = 1;
    public static final int DISCOUNT_MIN   = 2;
    public static final int DISCOUNT_MAX   = 3;
    public static final int DISCOUNT_ALLOW_CHANGE = 4;

    /**
     * The order-type branch is keyed 0, the outlet branch 1, each pay-form range row by its own
     * Discount_Id, and the fallback by 2<<32 (8589934592). So the fallback, which yields -2 and
     * zeros, is picked only when no other row has a smaller key. The inner CASE raises a default
     * that is below the minimum up to the minimum: Def 2, Min 5, Max 10 gives 5. For a negative
     * default, a larger maximum replaces it. AllowChange survives only if abs(default) lies
     * between abs(min) and abs(max); here 5 lies between 5 and 10, so it is kept.
     */
    private static final String sGET_ORDER_DISCOUNT_QUERY =
            "SELECT "
            + "Discount_Id, "
            + "DiscountDef, "
            + "DiscountMin, "
            + "DiscountMax, "
            + "AllowChange AND (abs(DiscountDef) BETWEEN abs(DiscountMin) AND abs(DiscountMax)) AllowChange "
            + "FROM "
                + "(SELECT "
                    + "Discount_Id,"
                    + "CASE "
                        + "WHEN DiscountDef<DiscountMin THEN DiscountMin "
                        + "WHEN DiscountDef<0 AND DiscountMax>DiscountDef THEN DiscountMax "
                        + "ELSE DiscountDef "
                    + "END DiscountDef,"
                    + "DiscountMin,"
                    + "DiscountMax,"
                    + "AllowChange "
                    + "FROM ("
                        + "SELECT 0 AS justForSort , -3 AS Discount_Id, Discount DiscountDef, 0.0 DiscountMin, 0.0 DiscountMax, 0 AllowChange "
                        + "FROM ("
                            + "SELECT ot.Discount "
                            + "FROM tblOutletOrderH h " +
                            "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = h.PayForm_Id "
                            + "LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType "
                            + "WHERE h.Edit <> 0 AND h.OrderNo = [orderNo] AND ot.IsBonus = 1 AND ot.Discount > 0.0 "
                            + "AND EXISTS (SELECT 1 FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue = 1) AND pf.AllowPredefinedDiscounts "
                        + ") "
                        + "UNION ALL "
                        + "SELECT "
                        + "1 AS justForSort,"
                        + "0 AS Discount_Id,"
                        + "CASE WHEN pref.PrefValue=1 THEN ifnull((SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id=h.PComp_Id LIMIT 1),(SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id='{00000000-0000-0000-0000-000000000000}' LIMIT 1)) ELSE d.Discount  END AS DiscountDef,"
                        + "CASE WHEN pref.PrefValue=1 THEN ifnull((SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id=h.PComp_Id  LIMIT 1),(SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id='{00000000-0000-0000-0000-000000000000}' LIMIT 1)) ELSE d.Discount  END AS DiscountMin,"
                        + "CASE WHEN pref.PrefValue=1 THEN ifnull((SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id=h.PComp_Id  LIMIT 1),(SELECT Discount AS Discount FROM tblOutletDiscounts WHERE Ol_Id=d.Ol_Id AND PComp_Id='{00000000-0000-0000-0000-000000000000}' LIMIT 1)) ELSE d.Discount END AS DiscountMax,"
                        + "0 AllowChange "
                        + "FROM tblOutletOrderH h, tblOutletCardH c, tblPayForms f, tblOutletDiscounts d "
                        + "LEFT JOIN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 402) pref "
                        + "LEFT JOIN (SELECT MIN(Discount_Id)-1 AS max FROM tblDiscounts) maxId "
                        + "WHERE h.OrderNo=[orderNo] AND h.Edit <> 0 AND c.OlCard_id=h.OlCard_id AND c.Edit=1 AND f.PayForm_id=h.PayForm_id AND f.AllowPredefinedDiscounts AND d.Ol_id=c.Ol_id AND DiscountDef IS NOT NULL GROUP BY d.Ol_Id "
                        + "UNION ALL "
                        + "SELECT d.Discount_Id,d.Discount_Id,ifnull((SELECT od.Discount FROM tblOutletDiscounts od WHERE f.AllowPredefinedDiscounts AND Ol_id=c.Ol_id),d.Discount),d.Discount,d.DiscountMax,f.DiscountCorrection!=0 "
                        + "FROM tblOutletOrderH h, tblOutletCardH c, tblDiscounts d, tblPayForms f "
                        + "WHERE h.OrderNo=[orderNo] AND h.Edit <> 0 AND c.OlCard_id=h.OlCard_id AND d.PayForm_id=h.PayForm_id "
                        + "AND [orderSum] BETWEEN d.AmountFrom AND d.AmountTo "
                        + "AND f.PayForm_id=h.PayForm_id "
                        + "UNION ALL "
                        + "SELECT 2<<32, -2, 0.0, 0.0, 0.0, 0 "
                        + ") "
                    + "ORDER BY justForSort "
                    + "LIMIT 1)";

    /**
     * Plain text replacement binds every [orderNo] occurrence across the branches at once. The sum
     * is written with Double.toString (for example 1500.0) and compared against AmountFrom and
     * AmountTo.
     */
    public String init(long orderNo, double orderSum) {
        String orderNoStr = Long.toString(orderNo);
        String orderSumStr = Double.toString(orderSum);

        return sGET_ORDER_DISCOUNT_QUERY.replace("[orderNo]", orderNoStr)
                                        .replace("[orderSum]", orderSumStr);
    }
}
