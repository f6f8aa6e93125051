/*
 * Outlet inventorization activity. It is available when the current visit has an inventory period
 * and the cycle check passes. Saving targets the outlet card flagged Edit=1. getCheckRule extends
 * the inherited rules with an obligatory-inventory rule, using the outlet id from the same header
 * row.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;

import java.util.List;

public class InventorizationController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        // The && makes checkCycles run only when a current inventory period exists.
        return DbInventorization.getCurrentInventoryPeriodIdForCurrentVisit() != null &&
                DbInventorization.checkCycles();
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        return DbInventorization.getQueriesForSave(getCurrentOlCardId());
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return DbInventorization.getQueriesForCancel();
    }

    @Override
    public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues values) {
        // The inherited list must be modifiable, because a rule may be appended to it.
        List<DbActivityCheckRule.CheckRuleModel> result = super.getCheckRule(values);
        long olId = getOlId();
        // Both conditions must hold: the outlet's inventory type is TYPE_EVERY_VISIT, and the user
        // preference makes each-visit inventory obligatory. Otherwise only the inherited rules are
        // returned.
        if (DbInventorization.getInventoryType(olId) == DbInventorization.TYPE_EVERY_VISIT) if (UserPrefs.getObj().EACH_VISIT_INVENTORY_OBLIGATED.get())
            result.add(new DbActivityCheckRule.CheckRuleModel
                    ("RULE_OBLIGATORY_INVENTORIZATION"
                            , SalesWorksApplication.getContext().getString(R.string.label_pos_inventory_obligatory)
                            , SalesWorksApplication.getContext().getString(R.string.msg_pos_inventory_obligatory)
                            , 1
                            , DbInventorization.getObligatoryRule(olId)
                            , null
                            , (short) 1));
        return result;
    }

    /**
     * Unlike getCurrentOlCardId, this returns OL_Id, the outlet id, from the same Edit=1 header
     * row.
     */
    private static long getOlId() {
        return MainDbProvider.queryForLong(-1, "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
    }

    private long getCurrentOlCardId() {
        return MainDbProvider.queryForLong(-1L, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
    }
}
