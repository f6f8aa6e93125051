/*
 * Row holder for a list filter item, keeping an integer key, a string key and a display value.
 */
package com.solroren.dbProviders.mainDb.filters;

public class ListItemValueEntity {
    public int filterIntId;
    public String filterStringId;
    public String filterValue;
}
