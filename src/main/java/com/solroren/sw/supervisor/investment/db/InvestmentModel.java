/*
 * Maps an investment row's id, read as a string, plus its name, price and quantity. Price and
 * quantity are boxed types, so they can hold null.
 */
package com.solroren.sw.supervisor.investment.db;

import com.solroren.sw.corelib.db.collection.Column;

public class InvestmentModel {

    @Column(name = "InvestmentId")
    public String mGuid;

    @Column(name = "Name")
    public String mName;

    @Column(name = "Price")
    public Double mPrice;

    @Column(name = "InvestmentQty")
    public Integer mOty;
}
