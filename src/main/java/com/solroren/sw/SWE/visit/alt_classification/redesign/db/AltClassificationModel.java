/*
 * Holds one row of the alternative classification query. Each @Column names the result column read
 * into its field, and the two ids identify the selected item.
 */
package com.solroren.sw.SWE.visit.alt_classification.redesign.db;

import com.solroren.sw.corelib.db.collection.Column;

/**
 * Alternative Classification item data class
 */
public class AltClassificationModel {
    @Column(name = DbAltClassification.COMMENT_COLUMN)
    public String comments;

    @Column(name = "OAGroup_name")
    public String groupName;

    @Column(name = "OAType_name")
    public String typeName;

    @Column(name = "OAType_Id")
    public int typeId;

    @Column(name = "OAGroup_Id")
    public int groupId;

}
