package com.solroren.dbProviders.mainDb.filters.price_cut;

/**
 * A price type in the price-cut tree: its id, its parent's id, its name and how many children it
 * has.
 */
public class PCTValueEntity {
    public String id;
    public String parentId;
    public String name;
    public int childs;
}
