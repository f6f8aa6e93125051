/*
 * Three invoice totals as text, each null when its sum was NULL.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

public class InvoiceModel {
    public String shipped;
    public String returned;
    public String selling;
}
