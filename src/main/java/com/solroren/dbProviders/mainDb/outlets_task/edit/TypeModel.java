/*
 * A type row: integer id and nullable display name.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class TypeModel {
    public int mSubjectTypeId;

    public String mSubjectTypeName;
}
