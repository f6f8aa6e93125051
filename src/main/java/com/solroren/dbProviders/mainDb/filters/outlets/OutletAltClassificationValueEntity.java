/*
 * Row holder for an alternative classification node with integer id, parent, level and child
 * count.
 */
package com.solroren.dbProviders.mainDb.filters.outlets;

public class OutletAltClassificationValueEntity {
    public int id;
    public String name;
    public int parrent;
    public int childrenCount;
    public int level;
}
