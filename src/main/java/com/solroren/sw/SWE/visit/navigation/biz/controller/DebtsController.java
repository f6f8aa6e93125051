/*
 * Debts activity that is always available; its SQL and rule behaviour come from AbsController.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.controller.AbsController;

public class DebtsController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        return true;
    }
}
