/*
 * Field-only product line to print; quantity, discount and VAT are doubles.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

public class PrintModel {
    public int productId;
    public String prodName;
    public double prodPrice;
    public double prodQty;
    public double totalDiscAmount;
    public double vat;
}
