/*
 * Row holder for an OrgStr tree node with string id, parent link, level, child count and a
 * delegated flag.
 */
package com.solroren.dbProviders.mainDb.filters.outlets;

public class OrgStrValueEntity {
    public String mId;
    public String mParentId;
    public String mName;
    public int mLevel;
    public int mChildCount;
    public boolean mIsDelegated;
}
