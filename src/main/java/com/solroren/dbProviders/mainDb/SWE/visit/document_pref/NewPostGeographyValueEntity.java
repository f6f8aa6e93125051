/*
 * Holds one geography row read by NewPostGeographyDao_Impl; text ids stay null when the column is
 * NULL.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

public class NewPostGeographyValueEntity {

    public String mId;

    public String mName;

    public String mParentId;

    public int mChildCount;

    public int mLevel;
}
