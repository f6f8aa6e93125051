/*
 * Maps one activity-type row from the database to an id, a display name and a checked flag.
 */
package com.solroren.sw.general.outlets_task.activity_types.db;

import com.solroren.sw.corelib.db.collection.Column;

public class ActivityTypesModel
{
    @Column(name = "ActivityType")
    public int mActivityTypeId;

    @Column(name = "ActivityTypeName")
    public String mActivityTypeName;

    @Column(name = "IsChecked")
    public boolean mIsChecked;
}
