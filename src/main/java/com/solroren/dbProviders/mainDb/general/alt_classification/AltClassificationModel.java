/*
 * Row holder for one alternative classification entry: integer group and type ids, their names,
 * comments and a string Id.
 */
package com.solroren.dbProviders.mainDb.general.alt_classification;

public class AltClassificationModel {
    public int groupId;
    public int typeId;
    public String groupName;
    public String typeName;
    public String comments;
    public String Id;
}
