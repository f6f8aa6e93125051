/*
 * One row of the activity-type query: id, display name and checked flag.
 */
package com.solroren.dbProviders.mainDb.outlets_task.activity_types;

public class ActivityTypesModel {
    public int mActivityTypeId;
    public String mActivityTypeName;
    public boolean mIsChecked;
}
