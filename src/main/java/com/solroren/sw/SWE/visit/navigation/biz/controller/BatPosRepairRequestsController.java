/*
 * Handles BAT POS repair requests. It uses the same mode and equipment checks as relocation, but
 * requires existing repair requests. Its save and cancel queries are the same DbPosEquipment ones,
 * with saving tied to the outlet card marked Edit=1.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.requests.db.DbBatPosRequests;

import java.util.List;

public class BatPosRepairRequestsController extends AbsController {
    @Override
    public boolean hasData(ContentValues values) {
        // Short-circuit order means the equipment and request lookups run only when BAT mode is
        // on.
        return Preferences.getObj().B_BAT_MODE.get()
                && (DbPosEquipment.isBatTMR() || DbPosEquipment.isBatTECH())
                && DbBatPosRequests.hasRepairRequests();
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        return DbPosEquipment.getQueriesForSave(getCurrentOlCardId());
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return DbPosEquipment.getQueriesForCancel();
    }

    private long getCurrentOlCardId() {
        return MainDbProvider.queryForLong(-1L, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
    }
}
