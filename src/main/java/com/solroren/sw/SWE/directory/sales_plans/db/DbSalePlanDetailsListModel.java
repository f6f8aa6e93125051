/*
 * Carries one line of a sale plan for a single item: the item id, its name, and the planned
 * packages, weight, volume and money, each filled from the column named in its Column annotation.
 */
package com.solroren.sw.SWE.directory.sales_plans.db;

import com.solroren.sw.corelib.db.collection.Column;

public class DbSalePlanDetailsListModel {
    @Column(name = "Item_Id")
    public int itemId;

    @Column(name = "Name")
    public String product_name;

    @Column(name = "Packages")
    public double packages;

    @Column(name = "Weight")
    public double weight;

    @Column(name = "Volume")
    public double volume;

    @Column(name = "Money")
    public double money;
}
