/*
 * Holds one named entry; only mParentId is boxed, so it alone can be null.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class SparePartValueEntity {
    public int mId;
    public String mName;
    public int mLevel;
    public int mChildCount;
    public Integer mParentId;
}
