/*
 * One row of the user-type query: the UserType_Name value, or null.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public class BindingUserTypeModel {
    public String userTypeName;
}
