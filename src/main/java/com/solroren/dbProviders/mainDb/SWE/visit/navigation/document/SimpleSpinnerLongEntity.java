/*
 * Row holder with a numeric long ID and a nullable name.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class SimpleSpinnerLongEntity {
    public long mId;

    public String mValue;
}
