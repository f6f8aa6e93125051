/*
 * Entry point for loading DebtListItemModel rows from a caller-built SQL string; get() returns a
 * new implementation on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import java.util.List;

public abstract class DebtsListItemDao {

    public abstract List<DebtListItemModel> getDebtsItemList(String query);

    public static DebtsListItemDao get() {
        return new DebtsListItemDao_Impl();
    }
}
