/*
 * Row holder for an alternative classification tree level keyed by a string id, with member count.
 */
package com.solroren.dbProviders.mainDb.filters.treeAdapter;

public class AltClassificationFiltersTreeListValueEntity {
    public String altClassificationId;
    public int level;
    public String levelName;
    public int membersCount;
}
