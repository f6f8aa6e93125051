/*
 * Builds the per-product print query over tmpPartialPaymentDetails and runs it through PrintDao,
 * choosing the quantity column by payment type.
 */
package com.solroren.sw.SWE.print.cr.db;

import com.solroren.dbProviders.mainDb.SWE.payment.PrintDao;
import com.solroren.dbProviders.mainDb.SWE.payment.PrintModel;
import com.solroren.sw.SWE.payment.PaymentType;

import java.util.List;

public class DbUnit {
    /**
     * [qty] is a textual placeholder, replaced before execution; rows whose quantity is near zero
     * are filtered out.
     */
    private static final String SQL = "SELECT ProductName name,Price,[qty] qty, ROUND(Price * [qty] - Price * [qty] * (1 - Discount/100) ,2) totalDiscAmount, Product_Id, VAT FROM tmpPartialPaymentDetails WHERE [qty] > 0.00001";

    private DbUnit() { }

    public static List<PrintModel> getProdToPrint(PaymentType type) {
        // FULL reads the Ordered column and every other type reads Product_qty; every [qty]
        // occurrence is replaced.
        String sql = SQL.replace("[qty]", type == PaymentType.FULL ? "Ordered" : "Product_qty");
        return PrintDao.get().getProdToPrint(sql);
    }
}
