/*
 * Field-only product line for partial payments.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import java.util.Calendar;

public class PartialPaymentsModel {
    /**
     * Set to the current time in milliseconds when the object is created.
     */
    public long id = Calendar.getInstance().getTimeInMillis();
    public int productId;
    public String productName;
    public double price;
    public int quantity;
    public int ordered;
}
