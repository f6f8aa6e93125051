/*
 * Row holder with a nullable text ID and a nullable name.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class SimpleSpinnerEntity {
    public String mId;

    public String mValue;
}
