/*
 * Row holder filled by DebtsDao_Impl: mostly text values as read from the query, with cust_Id
 * boxed so a missing customer stays null.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

public class DebtsModel {

    public String outletName;
    public String address;
    public String debtSum;
    public String lastPaymentDate;
    public String details;
    public String delay;
    public String limitDebt;
    public String limitDelay;
    public String averageAmount;
    public String pComp_Id;
    public String debtOverdue;
    public String debtOverdueDelay;
    /**
     * Integer rather than int, so a NULL customer id is kept apart from 0.
     */
    public Integer cust_Id;
    public String cust_Name;
}
