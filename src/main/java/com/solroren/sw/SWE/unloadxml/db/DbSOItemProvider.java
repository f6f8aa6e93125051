/*
 * Builds and runs the SQL that lists the line items of one order for the XML unload. A Promo CTE
 * attaches to each order line the promo activity with the lowest activation order. Four UNION ALL
 * branches then emit plain products, components of mix products, local products and components of
 * local mixes. Preference 145 decides whether mixes stay whole or are split into their components.
 * getSOItemCursor joins the CTE in front of the main query, fills in the order number and the
 * optional total-discount column, and returns the cursor from MainDbProvider.
 */
package com.solroren.sw.SWE.unloadxml.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;

import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.BASEPRICE;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.CODE;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.CUST_ID;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.ISRETURN;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.LOCALCODE;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.PRICE;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.PROMO_ACTIVITIES_ID;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.PROMO_TYPE;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.QTY;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.RDISCOUNT;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.TOTALDISCOUNT;
import static com.solroren.sw.SWE.unloadxml.UnloadXmlNames.VAT;

public class DbSOItemProvider {

    /**
     * Takes each (OrderNo, Product_Id) pair that has promo rows with ActionType 0. GROUP BY with
     * min(ActivationOrder) makes SQLite take PromoActivities_ID from the row that holds that
     * minimum, so a line with promos at activation orders 2 and 1 gets the activity of order 1.
     * The outer join then adds that activity's PromoType. This string has its own [OrderNo]
     * placeholder, so it must go through the same replace as the main query.
     */
    private final static String s_WITH = "WITH Promo AS ( " +
        "SELECT op.OrderNo, op.Product_Id, op.PromoActivities_ID, pa.PromoType FROM ( " + 
            "SELECT ood.OrderNo, ood.Product_Id, oodp.PromoActivities_ID, min(oodp.ActivationOrder) " +
                "FROM tblOutletOrderD ood " +
                "INNER JOIN tblOutletOrderDPromo oodp " +
                    "WHERE oodp.OrderNo = ood.OrderNo AND oodp.Product_Id = ood.Product_Id AND oodp.ActionType = 0 AND ood.OrderNo = [OrderNo] " +
                    "GROUP BY ood.OrderNo, ood.Product_Id " +
            ") op " +
            "INNER JOIN tblPromoActivities pa ON op.PromoActivities_ID = pa.PromoActivities_ID " +
        ")";

    /**
     * Column aliases come only from the first branch, so later branches must keep the same column
     * count and order; that is why each one repeats [total_discount_expression]. DeployMixes is 0
     * when a preference 145 row has a nonzero value and 1 when none does. With PrefValue 1, whole
     * mixes are therefore dropped while the component branches emit their parts. For example,
     * Price 10, Discount 2, Product_qty 3, Component_qty 2 and Percentage/100 of 0.5 give price
     * (8*0.5)/2=2, quantity 6 and base price 2.5. Only the first branch formats its values with
     * printf.
     */
    private final static String s_GET_ORDER_DETAIL =
        "SELECT " +
        "  p.ProductCode " + CODE.toString() + ", " +
        "  lop.LocalProductCode " + LOCALCODE.toString() + ", " +
        "  printf('%.5f', ood.Price) " + PRICE.toString() + ", " +
        "  printf('%.3f', ood.Product_qty) " + QTY.toString() + ", " +
        "  ood.IsReturnable " + ISRETURN.toString() + ", " +
        "  printf('%.2f', ood.Discount) " + RDISCOUNT.toString() + ", " +
        "  printf('%.8f', ood.BasePrice) " + BASEPRICE.toString() + ", " +
        "  printf('%.2f', ood.VAT) " + VAT.toString() + ", " +
        "  ch.Cust_Id " + CUST_ID.toString() +
        "[total_discount_expression] " +
        ", pr.PromoActivities_ID " + PROMO_ACTIVITIES_ID.toString() +
        ", pr.PromoType " + PROMO_TYPE.toString() + " " +
        "FROM tblOutletOrderH ooh " +
        "CROSS JOIN (SELECT 1-count(*) DeployMixes FROM tblPreferences WHERE pref_id=145 AND PrefValue!=0) pref " +
        "INNER JOIN tblOutletOrderD ood " +
        "   ON ooh.OrderNo=ood.OrderNo " +
        "INNER JOIN tblProducts p " +
        "   ON ood.Product_Id = p.Product_Id AND ood.LocalProductCode ISNULL AND (pref.DeployMixes OR p.IsMix=0) " +
        "INNER JOIN tblOutletCardH ch " +
        "   ON ooh.OLCard_Id=ch.OLCard_Id " +
        "LEFT JOIN tblLocalProducts lop " +
        "   ON ood.Product_Id=lop.Product_Id AND ch.Cust_Id = lop.Cust_Id " +
        "LEFT JOIN Promo pr " +
        "   ON pr.OrderNo = ood.OrderNo AND pr.Product_Id = ood.Product_Id " +
        "WHERE ooh.OrderNo=[OrderNo] " +
        "UNION ALL " +
        "SELECT  " +
        "  p2.ProductCode, " +
        "  lop.LocalProductCode, " +
        "  ((ood.Price- ood.Discount)* (pd.Percentage/100))/pd.Component_qty, " +
        "  ood.Product_qty * pd.Component_qty, " +
        "  ood.IsReturnable, " +
        "  ood.Discount, " +
        "  (ood.Price*(pd.Percentage/100))/pd.Component_qty, " +
        "  ood.VAT, " +
        "  ch.Cust_Id " +
        "[total_discount_expression] " +
        ", pr.PromoActivities_ID " +
        ", pr.PromoType " +
        "FROM tblOutletOrderH ooh " +
        "INNER JOIN tblOutletOrderD ood " +
        "   ON ooh.OrderNo = ood.OrderNo " +
        "INNER JOIN tblProducts p " +
        "   ON ood.Product_Id = p.Product_Id AND p.IsMix != 0 AND ood.LocalProductCode ISNULL " +
        "INNER JOIN tblProductDetails pd " +
        "   ON pd.Product_Id = p.Product_Id " +
        "INNER JOIN tblProducts p2 " +
        "   ON p2.Product_Id = pd.Component_Id " +
        "INNER JOIN tblOutletCardH ch " +
        "   ON ooh.OLCard_Id = ch.OLCard_Id " +
        "LEFT JOIN tblLocalProducts lop " +
        "   ON ood.Product_Id=lop.Product_Id AND ch.Cust_Id = lop.Cust_Id " +
        "LEFT JOIN Promo pr " +
        "   ON pr.OrderNo = ood.OrderNo AND pr.Product_Id = ood.Product_Id " +
        "WHERE ooh.OrderNo=[OrderNo] AND EXISTS (SELECT 1 FROM tblPreferences WHERE Pref_Id=145 AND PrefValue=1) " +
        "UNION ALL " +
        "SELECT  " +
        "  p.ProductCode, " +
        "  lp.LocalProductCode, " +
        "  ood.Price, " +
        "  ood.Product_qty, " +
        "  ood.IsReturnable , " +
        "  ood.Discount, " +
        "  ood.BasePrice, " +
        "  ood.VAT, " +
        "  ch.Cust_Id " +
        "[total_discount_expression] " +
        ", pr.PromoActivities_ID " +
        ", pr.PromoType " +
        "FROM tblOutletOrderH ooh " +
        "CROSS JOIN (SELECT 1-count(*) DeployMixes FROM tblPreferences WHERE pref_id=145 AND PrefValue!=0) pref " +
        "INNER JOIN tblOutletOrderD ood " +
        "   ON ooh.OrderNo=ood.OrderNo  " +
        "INNER JOIN tblProducts p " +
        "   ON p.Product_Id = ood.Product_Id " +
        "INNER JOIN tblOutletCardH ch " +
        "   ON ooh.OLCard_Id=ch.OLCard_Id " +
        "INNER JOIN tblLocalProducts lp " +
        "   ON ood.LocalProductCode=lp.LocalProductCode AND (pref.DeployMixes OR lp.LocalIsMix=0) AND ood.Product_Id=lp.Product_Id AND ch.Cust_Id = lp.Cust_Id " +
        "LEFT JOIN Promo pr " +
        "   ON pr.OrderNo = ood.OrderNo AND pr.Product_Id = ood.Product_Id " +
        "WHERE ooh.OrderNo=[OrderNo] " +
        "UNION ALL " +
        "SELECT " +
        "  p.ProductCode, " +
        "  lp2.LocalProductCode, " +
        "  ((ood.Price-ood.Discount)*(lpd.Percentage/100))/lpd.ComponentQTY, " +
        "  ood.Product_qty * lpd.ComponentQTY, " +
        "  ood.IsReturnable, " +
        "  ood.Discount, " +
        "  (ood.Price*(lpd.Percentage/100))/lpd.ComponentQTY, " +
        "  ood.VAT, " +
        "  ch.Cust_Id " +
        "[total_discount_expression] " +
        ", pr.PromoActivities_ID " +
        ", pr.PromoType " +
        "FROM tblOutletOrderH ooh " +
        "INNER JOIN tblOutletOrderD ood " +
        "   ON ooh.OrderNo = ood.OrderNo " +
        "INNER JOIN tblLocalProducts lp " +
        "   ON ood.LocalProductCode = lp.LocalProductCode AND lp.LocalIsMix != 0 " +
        "INNER JOIN tblLocalProductDetails lpd " +
        "   ON lpd.LocalProductCode = lp.LocalProductCode " +
        "INNER JOIN tblProducts p " +
        "   ON p.Product_Id = lp2.Product_Id " +
        "INNER JOIN tblOutletCardH ch " +
        "   ON ooh.OLCard_Id = ch.OLCard_Id " +
        "INNER JOIN tblLocalProducts lp2 " +
        "   ON lp2.LocalProductCode = lpd.ComponentCode AND ood.Product_Id=lp2.Product_Id AND ch.Cust_Id = lp2.Cust_Id " +
        "LEFT JOIN Promo pr " +
        "   ON pr.OrderNo = ood.OrderNo AND pr.Product_Id = ood.Product_Id " +
        "WHERE ooh.OrderNo=[OrderNo] AND EXISTS (SELECT 1 FROM tblPreferences WHERE Pref_Id=145 AND PrefValue=1) ";
    
    
    /**
     * Returns one row per output item. Lines without a promo get NULL promo columns from the LEFT
     * JOIN.
     */
    public static Cursor getSOItemCursor(long orderNo) {
         // In B_MARS_MODE the TOTALDISCOUNT column is left out entirely. Otherwise, discounts
         // above 999.99 or below -999.99 both become -999.99, and other values are printed with
         // two decimals: 1500 gives '-999.99' and 12.5 gives '12.50'.
         String totalDiscountExpression = Preferences.getObj().B_MARS_MODE.get() ? "" :
             ", printf('%.2f', CASE WHEN ood.Discount > 999.99 OR ood.Discount < -999.99 THEN -999.99 ELSE ood.Discount END) "
             + TOTALDISCOUNT.toString() + " ";
         
        // String.replace substitutes every occurrence, so one call fills the CTE and all four
        // branches. Putting the same discount text in each branch keeps the UNION ALL column
        // counts equal.
        return MainDbProvider.query((s_WITH + s_GET_ORDER_DETAIL)
                .replace("[OrderNo]", String.valueOf(orderNo))
                .replace("[total_discount_expression]", totalDiscountExpression));
    }
}
