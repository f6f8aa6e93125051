/*
 * Lists the lines of one order with product code, name, a fixed unit and item type, an integer
 * quantity, and the VAT-inclusive unit price and line amount as two-decimal text.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbSOItemProviderOld {

    /**
     * ProductCode2 is used when set, otherwise ProductCode. Money is turned into cents by
     * multiplying by 100, rounding to 6 places and casting to int. Whole units are cents/100, and
     * the last two digits come from substr('000'||cents,-2,2). Price 10 with VAT 20 gives 1200
     * cents, so '12.00'. Quantity 3 makes the amount 3600 cents, so '36.00'.
     */
    private static String SO_ITEM_SQL =
            "SELECT " +
                    " ifnull(p.ProductCode2, p.ProductCode) " + UnloadXmlNamesOld.PRODUCT_ID.getXmlName() + "," +
                    "p.ProductName " + UnloadXmlNamesOld.PRODUCT_NAME.getXmlName() + "," +
                    "'BOT' " + UnloadXmlNamesOld.UOM.getXmlName() + "," +
                    "cast (od.Product_Qty as int) " + UnloadXmlNamesOld.ORDERED_QUAN.getXmlName() + "," +
                    "(cast(round((od.Price*(1+od.VAT/100.0))*100, 6) AS int)/100)||'.'||substr('000'||CAST(round((od.Price*(1+od.VAT/100.0))*100, 6) AS int),-2,2)" + UnloadXmlNamesOld.PRICE.getXmlName() + "," +
                    "(cast(round((od.Product_Qty*(od.Price + od.VAT*od.Price/100))*100, 6) AS int)/100)||'.'||substr('000'||CAST(round((od.Product_Qty*(od.Price + od.VAT*od.Price/100))*100, 6) AS int),-2,2)" + UnloadXmlNamesOld.AMOUNT.getXmlName() + "," +
                    "'0' " + UnloadXmlNamesOld.AMOUNT_WO_DISC.getXmlName() + "," +
                    "'STD CU' " + UnloadXmlNamesOld.ITEM_TYPE.getXmlName() + " " +
            "FROM tblOutletOrderD od " +
            "INNER JOIN tblProducts p " +
                "ON od.Product_Id=p.Product_Id " +
            "WHERE od.OrderNo=[OrderNo] ";

    public static Cursor getSOItemCursor(long orderNo) {
        return MainDbProvider.query(SO_ITEM_SQL.replace("[OrderNo]", String.valueOf(orderNo)));
    }
}
