/*
 * Row holder for a local_pos filter level keyed by category, group and type ids, plus member
 * count.
 */
package com.solroren.dbProviders.mainDb.filters.local_pos;

public class LocalPosFiltersMLValueEntity {
    public int lvl;
    public long categoryId;
    public long groupId;
    public long typeId;
    public String levelName;
    public int membersCount;
}
