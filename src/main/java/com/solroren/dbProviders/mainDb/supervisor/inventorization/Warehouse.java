/*
 * Plain holder for a warehouse name, its id and a checked flag that starts false.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

public class Warehouse {
    public String wName;
    public String wId;
    public boolean isChecked = false;
}
