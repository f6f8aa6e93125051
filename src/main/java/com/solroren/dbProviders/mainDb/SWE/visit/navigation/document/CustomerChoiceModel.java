/*
 * Row holder filled by the choice DAO; getValue returns mName, which is null when the Name column
 * is NULL.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class CustomerChoiceModel {

    public long mId;

    public String mName;

    public String getValue() {
        return mName;
    }
}
