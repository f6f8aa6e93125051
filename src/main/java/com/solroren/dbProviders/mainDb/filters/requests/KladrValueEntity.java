/*
 * Row holder for a Kladr tree node; mParentId is a boxed Integer, so it can be null while mId
 * cannot.
 */
package com.solroren.dbProviders.mainDb.filters.requests;

public class KladrValueEntity {
    public int mId;
    public Integer mParentId;
    public String mName;
    public int mLevel;
    public int mChildCount;
}
