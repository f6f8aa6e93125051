/*
 * Row holder for a product tree level keyed by category, group and type ids, with name and member
 * count.
 */
package com.solroren.dbProviders.mainDb.filters.treeAdapter;

public class ProductFiltersTreeListValueEntity {
    public int level;
    public long categoryId;
    public long groupId;
    public long typeId;
    public String levelName;
    public int membersCount;
}
