/*
 * Holds one row, with each public field bound to a column through @Column; the TableName column
 * maps to the field taskName.
 */
package com.solroren.sw.SWE.db.models;

import com.solroren.sw.corelib.db.collection.Column;

public class LookupModel {

    @Column(name = "TableName")
    public String taskName;

    @Column(name = "FieldName")
    public String fieldName;

    @Column(name = "LKey")
    public int lKey;

    @Column(name = "LValue")
    public String lValue;

    @Column(name = "Status")
    public int status;
}
