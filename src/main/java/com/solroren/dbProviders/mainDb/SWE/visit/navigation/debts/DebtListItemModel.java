/*
 * Row holder that DebtsListItemDao_Impl fills, one object per result row.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

public class DebtListItemModel {

    public long mOL_Id;
    public String mPComp_Id;
    public String mName;
    public String mAddress;
    public String mDebt;
}
