/*
 * Tells the navigation that the POS equipment page always has data, saves the equipment working
 * set under the outlet card currently in edit, and cancels it through DbPosEquipment.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.util.List;

public class PosEquipmentController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        // Always true, so this page is never hidden for lack of data.
        return true;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        // The card id is read from the tblOutletCardH row with Edit=1 and passed to the save
        // queries.
        long oLCardId = getCurrentOlCardId();
        return DbPosEquipment.getQueriesForSave(oLCardId);
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return DbPosEquipment.getQueriesForCancel();
    }

    private long getCurrentOlCardId() {
        return MainDbProvider.queryForLong(-1L, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
    }

}
