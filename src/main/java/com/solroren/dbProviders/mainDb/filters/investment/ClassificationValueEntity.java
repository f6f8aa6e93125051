/*
 * Row holder for a classification tree node with string ids, parent link and child count.
 */
package com.solroren.dbProviders.mainDb.filters.investment;

public class ClassificationValueEntity {
    public String mGuid;
    public String mParentId;
    public String mName;
    public int mChildCount;
}
