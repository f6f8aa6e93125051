/*
 * Wires the promo page into visit navigation: data presence comes from DbPromo, while saving and
 * cancelling use the visit queries from DbPromoDictionary.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.promo.DbPromo;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.general.promo.db.DbPromoDictionary;

import java.util.List;

public class PromoController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        return DbPromo.hasDataForActivity();
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        // Save and cancel ignore the passed values; the queries come entirely from
        // DbPromoDictionary.
        return DbPromoDictionary.saveVisitQueries();
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return DbPromoDictionary.cancelVisitQueries();
    }
}
