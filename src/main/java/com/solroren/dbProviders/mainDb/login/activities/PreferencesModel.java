/*
 * Plain holder for one preferences row, filled field by field by PreferencesDao_Impl.
 */
package com.solroren.dbProviders.mainDb.login.activities;

public class PreferencesModel {
    public int mPrefId;
    public String mPrefValue;
    public String mPrefDesc;
}
