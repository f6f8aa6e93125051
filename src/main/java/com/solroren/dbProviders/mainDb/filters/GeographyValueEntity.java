/*
 * Mutable row holder for a geography tree node with parent link, level and child count.
 */
package com.solroren.dbProviders.mainDb.filters;

public class GeographyValueEntity {
    public String mGuid;
    public String mParentId;
    public String mName;
    public int mLevel;
    public int mChildCount;
}
