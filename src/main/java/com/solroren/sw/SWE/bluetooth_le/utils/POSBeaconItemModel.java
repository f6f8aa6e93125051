package com.solroren.sw.SWE.bluetooth_le.utils;

import android.database.Cursor;

/**
 * A row of the scanned beacons list: a group title (type 0) or a POS name (type 1), read from
 * the Name and Type columns.
 */
public class POSBeaconItemModel {
    public final String name;
    public final int type;

    public POSBeaconItemModel(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        type = cursor.getInt(cursor.getColumnIndexOrThrow("Type"));
    }
}
