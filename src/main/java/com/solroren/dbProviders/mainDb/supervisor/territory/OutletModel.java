/*
 * Holds an outlet's id, name and address; the id is a boxed Long, so it is null when the column is
 * NULL.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class OutletModel {

    public Long id;

    public String mOutletName;

    public String mOutletAddress;

    public Long getId() {
        return id;
    }

    public String getName() {
        return mOutletName;
    }

    public String getAddress() {
        return mOutletAddress;
    }
}
