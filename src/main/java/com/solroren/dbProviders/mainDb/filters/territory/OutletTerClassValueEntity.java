/*
 * Row holder for an OutletTerClass node with type and subtype ids, name, level and child count.
 */
package com.solroren.dbProviders.mainDb.filters.territory;

public class OutletTerClassValueEntity {
    public int mChildCount;
    public int mLvl;
    public String mName;
    public int mTypeId;
    public int mSubTypeId;
}
