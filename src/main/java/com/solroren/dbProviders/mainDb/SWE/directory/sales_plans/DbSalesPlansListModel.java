/*
 * One sales plan row from SalesPlansDao_Impl. The four By flags come from integer columns and are
 * true when non-zero; both dates stay as text.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

public class DbSalesPlansListModel {

    public String salePlan_Id;
    public String salePlanName;
    public int salePlanType;
    public int salePlanPeriod;
    public boolean salePlanByPackage;
    public boolean salePlanByVolume;
    public boolean salePlanByWeight;
    public boolean salePlanByMoney;
    public String salePlanDateFrom;
    public String salePlanDateTo;
}
