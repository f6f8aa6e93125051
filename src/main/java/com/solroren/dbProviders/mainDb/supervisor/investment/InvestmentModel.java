/*
 * One investment row: id string, name, price and quantity, filled by InvestmentDao_Impl.
 */
package com.solroren.dbProviders.mainDb.supervisor.investment;

public class InvestmentModel {
    public String mGuid;
    public String mName;
    public double mPrice;
    public int mOty;
}
