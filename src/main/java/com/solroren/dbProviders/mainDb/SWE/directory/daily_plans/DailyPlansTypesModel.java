/*
 * One plan type: an integer key and a nullable name, filled by DailyPlansTypesDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

public class DailyPlansTypesModel {
    public int key;
    public String name;
}
