/*
 * Sale plan detail row from SalePlanDetailsDao_Impl, used both for list items and for the single
 * summary.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

public class DbSalePlanDetailsListModel {
    public String product_name;
    public int itemId;
    public double packages;
    public double volume;
    public double weight;
    public double money;
}
