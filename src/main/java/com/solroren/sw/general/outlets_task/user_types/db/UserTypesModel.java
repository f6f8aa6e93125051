/*
 * One row of the user type list query. The adapter flips the two booleans in place when a check
 * box changes, so rebinding keeps the shown state.
 */
package com.solroren.sw.general.outlets_task.user_types.db;

import com.solroren.sw.corelib.db.collection.Column;

/**
 * Model for user types list
 */
public class UserTypesModel {
    @Column(name = "UserType_id")
    public int mUserTypeId;

    @Column(name = "UserType_Name")
    public String mName;

    @Column(name = "Execution")
    public boolean mIsExecution;

    @Column(name = "Confirmation")
    public boolean mIsConfirmation;
}
