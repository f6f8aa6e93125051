/*
 * A user type row with its execution and confirmation flags.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class UserTypesModel {
    public int mUserTypeId;

    public String mName;

    public boolean mIsExecution;

    public boolean mIsConfirmation;
}
