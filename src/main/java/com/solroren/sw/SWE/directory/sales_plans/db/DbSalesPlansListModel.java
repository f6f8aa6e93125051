/*
 * Carries one sale-plan header row, with each field filled from its Column-named column. It holds
 * the plan's type, name, period, its start and end dates as text, and four flags saying which
 * measures (packages, weight, volume, money) the plan is set in.
 */
package com.solroren.sw.SWE.directory.sales_plans.db;

import com.solroren.sw.corelib.db.collection.Column;

public class DbSalesPlansListModel {
    @Column(name= "SalePlanType")
    public int salePlanType;

    @Column(name= "Name")
    public String salePlanName;

    @Column(name= "SalePlanDateFrom")
    public String salePlanDateFrom;

    @Column(name= "SalePlanDateTo")
    public String salePlanDateTo;

    @Column(name= "SalePlanPeriod")
    public int salePlanPeriod;

    @Column(name= "SalePlanByPackage")
    public boolean salePlanByPackage;

    @Column(name= "SalePlanByWeight")
    public boolean salePlanByWeight;

    @Column(name= "SalePlanByVolume")
    public boolean salePlanByVolume;

    @Column(name= "SalePlanByMoney")
    public boolean salePlanByMoney;

    /**
     * The plan id is kept as text and, unlike the other mapped columns, carries no id = true
     * marking.
     */
    @Column(name= "SalePlan_Id")
    public String salePlan_Id;
}
