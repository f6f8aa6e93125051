/*
 * Holds one plan type row, a numeric key and a display name, with two named key constants.
 */
package com.solroren.sw.SWE.directory.daily_plans.db;

import com.solroren.sw.corelib.db.collection.Column;

public class DailyPlansTypesModel {
    public static final int OUTLETS_TYPE = 1;
    public static final int UPL_TYPE = 2;
    @Column(name = "TypeKey")
    public int key;

    @Column(name = "TypeName")
    public String name;
}
