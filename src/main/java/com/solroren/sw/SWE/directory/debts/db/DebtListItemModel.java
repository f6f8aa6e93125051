/*
 * Holds one debt list row: name, address, debt as text and two ids, each field tagged with the
 * column it maps to.
 */
package com.solroren.sw.SWE.directory.debts.db;

import com.solroren.sw.corelib.db.collection.Column;

public class DebtListItemModel {
    
    @Column(name = "Name")
    public String mName;
    
    @Column(name = "Address")
    public String mAddress;
    
    @Column(name = "Debt")
    public String mDebt;
    
    @Column(name = "OL_Id")
    public long mOL_Id;
    
    @Column(name = "PComp_Id")
    public String mPComp_Id;
}
