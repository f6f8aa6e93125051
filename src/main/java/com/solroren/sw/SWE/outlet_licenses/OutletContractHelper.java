package com.solroren.sw.SWE.outlet_licenses;

import android.database.Cursor;

import com.solroren.sw.SWE.outlet_licenses.db.OutletContractSC;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;

public class OutletContractHelper {

    /**
     * gets the contract validity status message for outlet
     * if the message is empty (there is not) -> the method returns null
     */
    public static String getContractInfoMsg(long ol_Id) {
        String result = null;

        // Only the first row is read. No row or a NULL message returns null.
        CursorOrder cursorOrder = new CursorOrder(new OutletContractSC(ol_Id));
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(cursorOrder);
        if (cursor.moveToFirst()) {
            if (!cursor.isNull(cursor.getColumnIndex("ContractDateFinishMsg"))) {
                result  = cursor.getString(cursor.getColumnIndex("ContractDateFinishMsg"));
            }
        }
        return result;
    }
}
