package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.FilterForms;

import java.util.Arrays;
import java.util.List;

/**
 * Merchandising step of a visit: results are saved from the working set (a new visit also takes the
 * outlet's hibernated results); a cancelled visit keeps them hibernated for the next one.
 */
public class MerchendisingController extends AbsController {

    /** Rules of the pager pages (general, products, equipment) are checked inside the pager, per standard. */
    public static String getFormConditionNotInPager() {
        return "ifnull(FormFilter, 1) NOT IN (" + FilterForms.Merchandising_General.mFormId + ","
                + FilterForms.Merchandising_Production.mFormId + "," + FilterForms.Merchandising_Equipment.mFormId + ")";
    }

    @Override
    public boolean hasData(ContentValues values) {
        return MerchResultsData.hasData();
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        return MerchResultsData.getQueriesForSave(Boolean.TRUE.equals(values.getAsBoolean(BizController.TAG_VALUES_IS_NEW)));
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return Arrays.asList(MerchResultsData.sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES);
    }
}
