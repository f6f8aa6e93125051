/*
 * A group row: numeric id, display name and whether it has a parent.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class ObjectsGroupModel {
    public int mGroupId;

    public String mGroupName;

    public boolean mHasParent;
}
