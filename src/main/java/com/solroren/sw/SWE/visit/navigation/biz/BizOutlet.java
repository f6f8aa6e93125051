/*
 * Reads which activities are enabled for an outlet and holds the string ids that BizNavigator uses
 * as keys for built-in activities.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.database.Cursor;

import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizOutlet;

import java.util.ArrayList;

public class BizOutlet {

    /**
     * One activity row for an outlet: its id string and a visibility flag. The constants are the
     * built-in ids that have screens registered in BizNavigator.
     */
    public static class Activity {

        public static final String DISTRIBUTION = "act_Distribution";
        public static final String POS_INVENTORY = "act_POSInventarisation";
        public static final String LOCAL_POS_LIST = "act_LocalPOS";
        public static final String MERCHANDISING = "act_Merchandising";
        public static final String POS_LIST = "act_POS";
        public static final String ORDERING = "act_Ordering";
        public static final String ORDERING_DISTR = "act_OrderingDistribution";
        public static final String PRICE_CUT = "act_PriceMonitoring";
        public static final String PRICING = "act_Pricing";
        public static final String QUESTIONNAIRE = "act_Questionnaire";
        public static final String TASK = "act_OutletTask";
        public static final String DEBTS = "act_Debts";
        public static final String PRESENTATION = "act_Presentation";
        public static final String ALT_CLASSIF = "act_AltClassification";
        public static final String PROMO = "act_PromoActivities";
        public static final String VISIT_START_REPORT = "act_ReportAtVisitStart";
        public static final String VISIT_END_REPORT = "act_ReportAtVisitEnd";
        public static final String TMAR = "act_TMAR";
        public static final String POS_INVENTORY_XO = "act_POSInventory";
        public static final String TPO = "act_TPO";
        public static final String POS_REPAIR_REQUEST_LIST = "act_POSRepairmentRequestList";
        public static final String POS_RELOCATION_REQUEST_LIST = "act_POSRelocationRequestList";

        public final String name;
        public final boolean visibility;

        public Activity(String name, boolean visibility) {
            this.name = name;
            this.visibility = visibility;
        }
    }

    /**
     * Column 0 is read as the activity id and column 1 as visibility, where only the value 1
     * counts as visible. Rows keep the cursor's order, and try-with-resources closes the cursor
     * even if reading throws.
     */
    public static ArrayList<Activity> getActivities(long outletUid) {
        try (Cursor cursor = DbBizOutlet.getAvailableActivities(outletUid)) {
            ArrayList<Activity> activities = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                activities.add(new Activity(cursor.getString(0), cursor.getInt(1) == 1));
            }
            return activities;
        }
    }
}
