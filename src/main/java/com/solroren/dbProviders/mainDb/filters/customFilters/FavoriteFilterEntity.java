/*
 * Row holder for a saved favorite filter; mIsDefault is a boxed Integer, so it can hold null as
 * well as a number.
 */
package com.solroren.dbProviders.mainDb.filters.customFilters;

public class FavoriteFilterEntity {
    public String mFilterId;
    public String mFilterExpression;
    public String mFilterName;
    public String  mFilterTag;
    public Integer mIsDefault;
}
