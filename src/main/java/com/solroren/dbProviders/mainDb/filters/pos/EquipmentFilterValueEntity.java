/*
 * Row holder for an equipment filter level keyed by category, group and type, with member count.
 */
package com.solroren.dbProviders.mainDb.filters.pos;

public class EquipmentFilterValueEntity {
    public String mName;
    public long mCategory;
    public long mGroup;
    public long mType;
    public int mLevel;
    public int mMembersCount;
}
