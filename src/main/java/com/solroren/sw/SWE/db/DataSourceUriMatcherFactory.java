/*
 * Builds the URI matcher for the main authority and registers each data source unit in a fixed
 * order. Each registered URI receives the next consecutive match id, starting at 0, and the unit's
 * base id is set to the first id it receives. A content provider uses the matcher to turn a URI
 * into a rough id and then into its unit.
 */
package com.solroren.sw.SWE.db;

import android.util.Log;

import com.solroren.sw.SWE.db.units.DbCommentsVisit;
import com.solroren.sw.SWE.db.units.DbJournal;
import com.solroren.sw.SWE.db.units.DbLookup_OLD;
import com.solroren.sw.SWE.db.units.DbOperations;
import com.solroren.sw.SWE.db.units.DbPayforms;
import com.solroren.sw.SWE.db.units.DbPreferences;
import com.solroren.sw.SWE.db.units.DbRoutes_OLD;
import com.solroren.sw.SWE.db.units.Order.DbClientCard;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletSubTypes;
import com.solroren.sw.SWE.db.units.POS.DbPosBreakages;
import com.solroren.sw.SWE.db.units.POS.DbPosImages;
import com.solroren.sw.SWE.db.units.POS.DbPosRepairs;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQList;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQResponses;
import com.solroren.sw.SWE.db.units.RefBooks.SalePlans.DbSalePlanInfo;
import com.solroren.sw.SWE.db.units.RefBooks.SalePlans.DbSalePlanTypes;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLHilights;
import com.solroren.sw.SWE.db.units.Visit.DbVisitChecker;
import com.solroren.sw.SWE.db.units.Visit.DbVisits;
import com.solroren.sw.SWE.visit.alt_classification.db.DbOutletAltClassification;

/**
 * Factory of Data Sources related to the main authority
 */
public class DataSourceUriMatcherFactory {

    private static final String TAG = DataSourceUriMatcherFactory.class.getSimpleName();

    /**
     * Each call creates a new matcher and new unit instances. Every unit constructor runs
     * registerNotificationUris and populateRuleKeeper, while the notification sets are static and
     * shared by all units.
     */
    public static DataSourceUriMatcher create(String authority) {
        Log.d(TAG, "create(" + authority + ")");
        final DataSourceUriMatcher matcher = new DataSourceUriMatcher(authority);
        registerDataSourceUnits(matcher);
        return matcher;
    }

    /**
     * The order below fixes the ids. For example, if LookupDS exposes 3 URIs, they get ids 0 to 2
     * and RoutesDS starts at base id 3, so its own first URI maps to id 0 through getUriMatchId.
     */
    private static void registerDataSourceUnits(final DataSourceUriMatcher matcher) {
        Log.d(TAG, "registerDataSourceUnits:START");
        matcher.registerContentUnit(new DbLookup_OLD.LookupDS());
        matcher.registerContentUnit(new DbRoutes_OLD.RoutesDS());
        matcher.registerContentUnit(new DbOperations.OperationsDS());
        matcher.registerContentUnit(new DbPayforms.PayFormsDS());
        matcher.registerContentUnit(new DbVisits.VisitsDS());
        matcher.registerContentUnit(new DbPreferences.PreferencesDS());
        matcher.registerContentUnit(new DbSalePlanTypes.PlanTypesDS());
        matcher.registerContentUnit(new DbSalePlanInfo.SalePlanDS());
        matcher.registerContentUnit(new DbClientCard.ClientCardDS());
        matcher.registerContentUnit(new DbJournal.DocumentListDS());
        matcher.registerContentUnit(new DbVisitChecker.VisitCheckerDS());
        matcher.registerContentUnit(new DbUPLHilights.DbUPLHilightsDs());
        matcher.registerContentUnit(new DbCommentsVisit.CommentVisitDS());
        matcher.registerContentUnit(new DbPosImages.PosImagesDS());
        matcher.registerContentUnit(new DbQList.QListDS());
        matcher.registerContentUnit(new DbQResponses.DbQResponsesDS());
        matcher.registerContentUnit(new DbOutletAltClassification.DbOutletAltClassificationDS());
        matcher.registerContentUnit(new DbPosBreakages.DbPosBreakagesDS());
        matcher.registerContentUnit(new DbPosRepairs.DbPosRepairsDS());
        // Units appended after this line keep the ids of all earlier units unchanged, while
        // inserting one higher up renumbers every unit after it.
        matcher.registerContentUnit(new DbOutletSubTypes.OutletSubTypesDS());
        // more basic units should be added here

        Log.d(TAG, "registerDataSourceUnits:END");
    }
}
