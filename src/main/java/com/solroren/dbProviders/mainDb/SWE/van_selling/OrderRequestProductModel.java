/*
 * Row holder for one product in an order request, populated by OrderRequestProductDao_Impl from
 * its seven columns.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class OrderRequestProductModel {
    public int productId;
    public String productName;
    public double warehouseStocks;
    public double vanStocks;
    public double qty;
    public boolean isWeight;
    public int consumerUnitId;
}
