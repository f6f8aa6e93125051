/*
 * Distribution activity, available whenever the price list holds any product. Saving and
 * cancelling combine per-card distribution queries with estimate-order working-set queries, for
 * the outlet card marked Edit=1.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.general.db.DbPriceList;

import java.util.List;

public class DistributionController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        return DbPriceList.anyProductExists();
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        // addAll on the returned list requires DbDistribution to return a modifiable list. Its
        // queries run before the estimate-order ones.
        List<String> result = DbDistribution.getSQLtoSave(getCurrentOlCardId());
        result.addAll(DbEstimateOrder.saveWorkingSetQueries());
        return result;
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        // Cancel follows the same order as save: distribution first, then deletion of the
        // estimate-order working set.
        List<String> result = DbDistribution.getSQLtoCancel(getCurrentOlCardId());
        result.addAll(DbEstimateOrder.deleteWorkingSetQueries());
        return result;
    }

    private long getCurrentOlCardId() {
        return MainDbProvider.queryForLong(-1L, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
    }
}
