/*
 * Holds one product-tree row filled by OrderingDao_Impl. Only id and name can be null.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering;

public class ProductTreeListEntity {

    public String id;

    public long categoryId;

    public long groupId;

    public long typeId;

    public String name;

    public int level;

    public int childLevel;
}
