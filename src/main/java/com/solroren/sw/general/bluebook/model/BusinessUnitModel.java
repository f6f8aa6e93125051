package com.solroren.sw.general.bluebook.model;

import android.database.Cursor;

/**
 * One business unit (activity type) of the user's org structure: ActivityType, ActivityTypeName.
 */
public class BusinessUnitModel {
    public final String mActivityType;
    public final String mActivityTypeName;

    public BusinessUnitModel(Cursor cursor) {
        mActivityType = cursor.getString(cursor.getColumnIndexOrThrow("ActivityType"));
        mActivityTypeName = cursor.getString(cursor.getColumnIndexOrThrow("ActivityTypeName"));
    }
}
