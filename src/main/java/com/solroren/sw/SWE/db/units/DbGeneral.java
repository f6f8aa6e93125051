package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbGeneral {

    /**
     * Returns 0 when the cursor is null or the table has no rows.
     */
    public static int getMMMode() {
        int mmModeId = 0;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT MMMode from tblMobileModuleUser LIMIT 1")));
        if (cursor != null && cursor.moveToFirst()) {
            mmModeId = cursor.getInt(0);
        }
        return mmModeId;
    }
}
