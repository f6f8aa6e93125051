/*
 * Row holder for a product filter level keyed by category, group and type ids, with a name and
 * member count.
 */
package com.solroren.dbProviders.mainDb.filters.bautechnic;

public class ProductFiltersMLValueEntity {
    public int level;
    public long categoryId;
    public long groupId;
    public long typeId;
    public String levelName;
    public int membersCount;
}
