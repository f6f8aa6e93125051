/*
 * Local POS activity that is always available. Saving combines the working-set save queries of
 * local POS operations and scanned codes. Cancelling clears both working tables.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.controller.AbsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalPosController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        return true;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        List<String> array = new ArrayList<>();
        // Local POS queries come before scanned-code queries in the result.
        array.addAll(Arrays.asList(DbLocalPos.SAVE_WS_QUERIES));
        array.addAll(Arrays.asList(DbScannedCodes.SAVE_WS_QUERIES));
        return array;
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return new ArrayList<String>() {{
            // These deletes have no WHERE clause, so every row in both working tables is removed.
            add("DELETE FROM tblLocalPOSOperations_E");
            add("DELETE FROM tblOutletCardScanCode_E");
        }};
    }
}
