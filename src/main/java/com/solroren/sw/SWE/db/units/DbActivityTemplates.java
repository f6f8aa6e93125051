/*
 * Reads activity and activity-template data with SQL run through MainDbProvider, turning each
 * cursor row into a String or a Pair of two columns. The localized lookups match
 * tblActivities.Locale against the language tag of the first configured locale, taken from the
 * application context. getAvailableActivitiesSql runs nothing. It wraps the sQuery text as a
 * subquery, filters it to one outlet and appends DEFAULT_SORT_ORDER, leaving execution to the
 * caller.
 */
package com.solroren.sw.SWE.db.units;

import android.util.Pair;

import androidx.core.os.ConfigurationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.SalesWorksApplication;

import java.util.List;

public class DbActivityTemplates {

    private static final String TAG = DbActivityTemplates.class.getSimpleName();

    /**
     * These constants are the column aliases that sQuery produces, so projections passed to
     * getAvailableActivitiesSql and callers reading its rows use the same names.
     */
    public static final String ACTIVITY_NAME = "ActivityName";
    public static final String ENABLED = "Enabled";
    private static final String ACTIVITY_ID = "Activity_ID";
    private static final String OUTLET_ID = "OL_ID";
    private static final String ACTIVITY_ORDER = "ActivityOrder";
    /**
     * Starts with a space so it can be appended directly after a WHERE clause. It sorts by
     * ActivityOrder, then by Activity_ID to break ties.
     */
    public static final String DEFAULT_SORT_ORDER = " ORDER BY " + ACTIVITY_ORDER + " ASC," + ACTIVITY_ID + " ASC";

	private static final String sNameQuery = "SELECT Name FROM tblActivityTemplates WHERE AT_ID=?";

    public static String getTemplateName(int AT_ID) {
        String query = sNameQuery;
        String name = MainDbProvider.queryForString(query, AT_ID);
        // A null result is replaced with an empty string, so this method never returns null.
        if (name == null)
            name = "";
        return name;
    }

    /**
     *	Get activity information for defined activity name
     *  @return  Pair<Activity_ID, Activity_comment>
     */
    public static Pair<Integer, String> getActivityInfo(String actName){
        String sql = "SELECT Activity_ID, ifnull(Comments, '') FROM tblActivities WHERE Name=?";
        return MainDbProvider.queryFor(cursor -> new Pair<>(cursor.getInt(0), cursor.getString(1)), sql, actName);
    }

    /**
     * Get custom activities (Pairs: Name, Comments)
     * @return non-unique activity name list
     */
    public static List<Pair<String, String>> getCustomActivities() {
        // ForDocument is tested as a boolean, so only rows where it is nonzero are kept. A null
        // comment is replaced with 'Activity_' plus the ID, so ID 7 gives Activity_7 and the
        // second element is never null.
        String sql = "SELECT Name, ifnull(Comments, 'Activity_'||Activity_ID) FROM tblActivities WHERE ForDocument ORDER BY Activity_ID";
        return MainDbProvider.queryForList(cursor -> new Pair<>(cursor.getString(0), cursor.getString(1)), sql);
    }

    /**
     * Get activity names with localization for the current locale (Pairs: Name, Comments)
     * @return non-unique activity name list
     */
    public static List<Pair<String, String>> getLocalizedActNames() {
        String sql = "SELECT Name, Comments FROM tblActivities" +
                " WHERE Comments IS NOT NULL AND NOT ForDocument AND Locale=?";
        // toLanguageTag yields a BCP 47 tag such as en-US. The comparison with Locale is exact, so
        // stored values must use the same form to match.
        String lang = ConfigurationCompat.getLocales(SalesWorksApplication.getContext().getResources().getConfiguration()).get(0).toLanguageTag();
        return MainDbProvider.queryForList(cursor -> new Pair<>(cursor.getString(0), cursor.getString(1)), sql, lang);
    }

    /**
     * Get activity name with localization for the current locale
     */
    public static String getLocalizedActName(String actName) {
        String sql = "SELECT Comments FROM tblActivities WHERE Comments IS NOT NULL AND Name=? AND Locale=?";
        String lang = ConfigurationCompat.getLocales(SalesWorksApplication.getContext().getResources().getConfiguration()).get(0).toLanguageTag();

        return MainDbProvider.queryForString(sql, actName, lang);
    }

    /**
     * Builds the query selecting the given projection from the activities available for the outlet
     */
    public static String getAvailableActivitiesSql(long outletId, String projection) {
        // outletId is put into the SQL as a number, and projection is inserted verbatim, so
        // projection must name columns from sQuery's output such as ActivityName or Enabled. For
        // example, outletId 42 produces WHERE OL_ID=42 followed by the ORDER BY clause.
        return "SELECT " + projection +
                " FROM (" + sQuery + ")" +
                " WHERE " + OUTLET_ID + "=" + outletId + " "
                + DbActivityTemplates.DEFAULT_SORT_ORDER;
    }

	/**
	 * Enabled comes from the first matching WHEN. ModeOfUse 0 or an activity named act_OutletTask
	 * gives 1. ModeOfUse 1 gives 1 only if the outlet has a card dated today in local time with
	 * Transactions=0. ModeOfUse 2 gives 0, and any other value gives NULL. So act_OutletTask with
	 * ModeOfUse 2 still yields 1. Rows must also match the ma subquery, which drops act_Pricing
	 * unless preference 113 is nonzero and joins tblMobileModuleUser. The outer filter excludes
	 * outlet status 9 and keeps status 2 or activities with UseForAnyOutletStatus set.
	 */
	private static final String sQuery =
            "SELECT " +
                    "(o.OL_ID)" + OUTLET_ID +
                    ", (a.Activity_ID)" + ACTIVITY_ID +
                    ", (a.Name)" + ACTIVITY_NAME +
                    ", (ma.ActivityOrder)" + ACTIVITY_ORDER +
                    ", (ma.ModeOfUse) ModeOfUse" +
                    ", (" +
                    "CASE " +
                    "WHEN ma.ModeOfUse=0 then 1 " +
                        //reserved Activity of OutletTask
                            "WHEN a.Name LIKE 'act_OutletTask' then 1 " +
                    "WHEN ma.ModeOfUse=1 then ifnull((SELECT 1 FROM tblOutletCardH c WHERE c."+OUTLET_ID+" = o."+OUTLET_ID+" AND date(OLCardDate) = date('now', 'localtime') AND Transactions=0), 0) " +
                    "WHEN ma.ModeOfUse=2 then 0 " +
                    "END ) " +ENABLED +
                    ",(o.Status) OlStatus" +
                    ",(a.UseForAnyOutletStatus) UseForAnyOutletStatus" +
                    " FROM tblActivityTemplates at" +
                        " INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID=atd.AT_ID" +
                        " INNER JOIN tblActivities a ON atd.Activity_ID=a.Activity_ID " +
                        " INNER JOIN tblOutlets o ON at.AT_ID=o.AT_ID" +
                        " INNER JOIN (" +
                        " SELECT (a.Activity_ID)" + ACTIVITY_ID + ",(a.Name)ActivityName, (atd.ActivityOrder)ActivityOrder, atd.ModeOfUse" +
                            " FROM tblActivityTemplates at INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID=atd.AT_ID" +
                            " INNER JOIN tblActivities a ON atd.Activity_ID=a.Activity_ID AND (a.Name NOT LIKE 'act_Pricing' OR 0<>(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=113))"+
                            "INNER JOIN tblMobileModuleUser ss ON at.AT_ID=ss.AT_ID" +
                        " ) ma ON a.Activity_ID=ma.Activity_ID" +
                    " WHERE OlStatus<>9" +
					" AND (OlStatus=2 OR UseForAnyOutletStatus<>0)";
}
