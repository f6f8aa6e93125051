/*
 * Plain holder for a custom filter's name, numeric id and two filter texts.
 */
package com.solroren.dbProviders.mainDb.filters.customFilters;

public class CustomFilterModel {
    public String mFilterName;
    public int mFilterId;
    public String mFilter;
    public String mFilterPrepared;
}
