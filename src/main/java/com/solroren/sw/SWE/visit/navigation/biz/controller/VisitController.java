/*
 * Builds the SQL that closes the visit for the outlet card currently being edited. Both list
 * methods read that card's id, fill the placeholders of DbBizVisit's template statements and
 * append content-file statements. Save also records the ordering time and may add scanned-code
 * statements. Cancel records an ordering cancel and, when orders are waiting to be saved, saves
 * the visit as a quick order ahead of the cancel statements.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisitController extends AbsController {

    @Override
    public List<String> getSQLtoSave(ContentValues saleOutParams)
    {
        OrderingTime.writeOrderingTimeToDb(SalesWorksApplication.getContext());
        // Both keys must be present: getAsBoolean returns null for a missing key, and unboxing
        // that null into a boolean throws a NullPointerException.
        boolean isDraft = saleOutParams.getAsBoolean("TAG_VALUE_IS_DRAFT");
        boolean isPaused = saleOutParams.getAsBoolean("TAG_VALUE_IS_PAUSED");
        String[] SQL_SAVE_VISIT = new String[DbBizVisit.SQL_SAVE_VISIT.length];
        long olCardId = getCurrentOlCardId();
        // Read once before the loop, so every statement receives the same visit time and end time.
        String additionalVisitTimeSec = String.valueOf(DbBizVisit.getVisitTimeSec(olCardId));
        String savedTrueServiceTime = DbBizVisit.getSavedVisitFinishTrueServiceTime(olCardId);

        for (int i = 0; i < SQL_SAVE_VISIT.length; i++) {
            // Each template gets the same substitutions, and a placeholder absent from a statement
            // is left as it is. For example, with card id 57 and a draft visit, "[OL_CARD_ID]"
            // becomes "57", "[Draft]" becomes "1" and "[additionalColumns]" is removed.
            SQL_SAVE_VISIT[i] = DbBizVisit.SQL_SAVE_VISIT[i]
                    .replace("[OL_CARD_ID]", String.valueOf(olCardId))
                    .replace("[additionalVisitTime]", additionalVisitTimeSec)
                    .replace("[Draft]", isDraft ? "1" : "0")
                    .replace("[Paused]", isPaused ? "1" : "0")
                    .replace("[EndTime_TrueService]", savedTrueServiceTime)
                    .replace("[additionalColumns]", "");
        }

        List<String> queries = new ArrayList<>(Arrays.asList(SQL_SAVE_VISIT));
        if (0 != UserPrefs.getObj().SCAN_CODES_VODAFONE.get())
            queries.addAll(Arrays.asList(DbBizVisit.SAVE_SCANNED_CODES_QUERIES));
        queries.addAll(DbContentFiles.getSaveQueries(null));
        return queries;
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues saleOutParams)
    {
        OrderingTime.onOrderingCancel(SalesWorksApplication.getContext());
        long olCardId = getCurrentOlCardId();
        List<String> commands = new ArrayList<>();
        // When orders are pending, the visit is saved even though it is cancelled: not draft, not
        // paused, ended at the current time, and flagged through the extra ", QuickOrder = 1 "
        // column. These statements come before the cancel statements.
        if (!DbOrdering.getOrdersToSave().isEmpty())
        {
            String[] SQL_SAVE_VISIT_QUICK_ORDER = new String[DbBizVisit.SQL_SAVE_VISIT.length];
            String additionalVisitTimeSec = String.valueOf(DbBizVisit.getVisitTimeSec(olCardId));

            for (int i = 0; i < SQL_SAVE_VISIT_QUICK_ORDER.length; i++) {
                SQL_SAVE_VISIT_QUICK_ORDER[i] = DbBizVisit.SQL_SAVE_VISIT[i]
                        .replace("[OL_CARD_ID]", String.valueOf(olCardId))
                        .replace("[additionalVisitTime]", additionalVisitTimeSec)
                        .replace("[Draft]", "0")
                        .replace("[Paused]", "0")
                        .replace("[EndTime_TrueService]", TimingsController.getRealTimeDependOnAndroidVersion())
                        .replace("[additionalColumns]", ", QuickOrder = 1 ");
            }
            commands.addAll(Arrays.asList(SQL_SAVE_VISIT_QUICK_ORDER));
        }

        String[] SQL_CANCEL_VISIT = new String[DbBizVisit.SQL_CANCEL_VISIT.length];
        for (int i = 0; i < SQL_CANCEL_VISIT.length; i++) {
            // The cancel templates take only the card id.
            SQL_CANCEL_VISIT[i] = DbBizVisit.SQL_CANCEL_VISIT[i].replace("[OL_CARD_ID]", String.valueOf(olCardId));
        }
        commands.addAll(Arrays.asList(SQL_CANCEL_VISIT));
        commands.addAll(DbContentFiles.getCancelQueries());
        return commands;
    }

    @Override
    public boolean hasData(ContentValues saleOutParams)
    {
        //activity always has any data
        return true;
    }

    private long getCurrentOlCardId()
    {
        // Takes the card whose Edit flag is 1, passing -1 as the first argument to the query
        // helper.
        return MainDbProvider.queryForLong(-1, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
    }

    public boolean getIsReturnForCurrentOrder()
    {
        int id = MainDbProvider.queryForInt("SELECT IsReturn FROM tblOutletOrderH th, tblMobileModuleUser tm " +
                "WHERE th.OrderNo = tm.OrderNoCurrentValue");
        // Only an IsReturn of exactly 1 counts as a return. The order checked is the one whose
        // OrderNo equals the user's OrderNoCurrentValue.
        return (1 == id);
    }

}
