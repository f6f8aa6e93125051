/*
 * Abstract outlet-contact reader; get() returns a fresh OutletContactDao_Impl, which runs
 * caller-supplied SQL.
 */
package com.solroren.dbProviders.mainDb.outlets;

import java.util.List;

@SuppressWarnings("squid:S2176")
public abstract class OutletContactDao {

    public static OutletContactDao get() {
        return new OutletContactDao_Impl();
    }

    public abstract List<OutletContactModel> getOutletContactList(String sqlQuery);
}
