/*
 * Builds content URIs that ask for one sales plan over a date range, and answers them with a
 * read-only SQLite query assembled from text templates. The static builders encode the period
 * type, the dates, the plan id and, for detail rows, the plan type as fixed path positions.
 * SalePlanDS.query reads those positions back and fills ::name:: placeholders in a set order. The
 * result is plan rows with their amounts scaled by a period factor, or a single summed row.
 * Optionally, a UPL-priority sort key is added in front of the plan's own sort order.
 */
package com.solroren.sw.SWE.db.units.RefBooks.SalePlans;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWE.enums.ESalePlanType;
import com.solroren.sw.SWE.enums.EUplObjectType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

/**
 * Result column names and the path vocabulary shared by the URI builders and the matcher patterns
 * in SalePlanDS.
 */
public class DbSalePlanInfo implements BaseColumns {

    private static final String TAG = DbSalePlanInfo.class.getSimpleName();
    /**
     * Column names of the cursor returned by SalePlanDS; populateRuleKeeper registers each of them
     * under its own name.
     */
    public static final String ITEM_ID = "Item_id";
    public static final String INAME = "iName";
    public static final String PACKAGES = "Packages";
    public static final String WEIGHT = "Weight";
    public static final String VOLUME = "Volume";
    public static final String MONEY = "Money";
    public static final String SORTORDER = "SortOrder";
    public static final String SALEPLAN_ID = "SalePlan_id";

    /**
     * Day-precision format, so the time of day is dropped; SQLite's date() reads this form
     * directly inside the query templates.
     */
    private static final SimpleDateFormat SQLITE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Path words written by the builders and matched literally by the sUris patterns; SALEPLAN +
     * TOTAL forms the first segment of the total URI.
     */
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    private static final String SALEPLAN = "saleplan";
    private static final String PERIOD_TYPE = "ptype";
    private static final String SALEPLANTYPE = "saleplantype";
    private static final String TOTAL = "total";

    /**
     * Codes carried in the ptype segment and switched on in query; any other value falls back to
     * the day factor.
     */
    private static final int PERIOD_TYPE_DAY = 0x01;
    private static final int PERIOD_TYPE_WEEK = 0x02;
    private static final int PERIOD_TYPE_MONTH = 0x03;

    /**
     * Gives both URI builders the content scheme and the same provider authority.
     */
    protected static Uri.Builder makeUriBuilder() {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        return uriBuilder;
    }

    /**
     * Path positions are fixed because query reads them by index: 2 period type, 4 start date, 6
     * end date, 8 plan id, 10 plan type. The result matches sUris[URI_MATCH_ID_SALEPLAN].
     */
    public static Uri getUriPlanInfoByDate(String PlanId,
                                           Date dateStart,
                                           Date dateEnd,
                                           int periodType,
                                           int planType) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(SALEPLAN);
        uriBuilder.appendPath(PERIOD_TYPE);
        uriBuilder.appendPath(Integer.toString(periodType));
        uriBuilder.appendPath(STARTDATE);
        uriBuilder.appendPath(SQLITE_DATE_FORMAT.format(dateStart));
        uriBuilder.appendPath(ENDDATE);
        uriBuilder.appendPath(SQLITE_DATE_FORMAT.format(dateEnd));
        uriBuilder.appendPath(SALEPLAN);
        uriBuilder.appendPath(PlanId);
        uriBuilder.appendPath(SALEPLANTYPE);
        uriBuilder.appendPath(Integer.toString(planType));
        return uriBuilder.build();
    }

    /**
     * Same layout as the detail URI up to position 8, but the first segment is "saleplantotal" and
     * there is no plan type; it matches sUris[URI_MATCH_ID_SALEPLAN_TOTAL].
     */
    public static Uri getUriPlanInfoTotal(String PlanId,
                                          Date dateStart,
                                          Date dateEnd,
                                          int periodType) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(SALEPLAN + TOTAL);
        uriBuilder.appendPath(PERIOD_TYPE);
        uriBuilder.appendPath(Integer.toString(periodType));
        uriBuilder.appendPath(STARTDATE);
        uriBuilder.appendPath(SQLITE_DATE_FORMAT.format(dateStart));
        uriBuilder.appendPath(ENDDATE);
        uriBuilder.appendPath(SQLITE_DATE_FORMAT.format(dateEnd));
        uriBuilder.appendPath(SALEPLAN);
        uriBuilder.appendPath(PlanId);
        return uriBuilder.build();
    }

    /**
     * Scalar subquery template giving the highest SalePlanPeriod among the plan's status-2
     * property rows; query fills ::planId:: before substituting it for ::period::.
     */
    private static final String sPlanPeriod = "(select max(p.SalePlanPeriod)"
            + " from tblSalePlanProperties p "
            + "where p.SalePlan_Id = '::planId::' and status = 2)";

    /**
     * Scalar subquery template that replaces ::pType::, so the branch of x in sPlaneSql is chosen
     * by the plan type stored in tblSalePlanProperties, not by the plan type segment of the URI.
     */
    private static final String sPlanType = "(select max(p.SalePlanType)"
            + " from tblSalePlanProperties p "
            + "where p.SalePlan_Id = '::planId::' and status = 2)";

    /**
     * Plan rows are scaled by f, a one-row subquery cross-joined to every row. Subquery i keeps
     * only the items listed for the plan; when none are listed, it yields a single item 0 and every
     * item of the plan is kept. ::pType:: enables exactly one branch of x: 1 general (item 0
     * named after the plan), 2 products, 3 product types, 4 product groups. Only Status 2 rows
     * take part.
     */
    private static final String sPlaneSql = ""
            + "SELECT " +
            "	q.Item_Id, " +
            "	q.iName, " +
            "	q.SortOrder, " +
            "	(q.Packages * f.koef) Packages, " +
            "	(q.Weight * f.koef) Weight, " +
            "	(q.Volume * f.koef) Volume, " +
            "	(q.Money * f.koef) Money " +
            "FROM " +
            "	(" +
            "		SELECT s.Item_Id, x.iName, s.Packages, s.Weight, s.Volume, s.Money, x.SortOrder " +
            "		FROM " +
            "			tblSalePlans s, " +
            "			(	SELECT Item_Id " +
            " 				FROM tblSalePlanPropertiesByItem WHERE Status=2 AND SalePlan_Id = '::planId::' " +
            "				UNION ALL " +
            "				SELECT (0)itemId WHERE NOT EXISTS(SELECT 1 FROM tblSalePlanPropertiesByItem " +
            "					                              WHERE Status=2 AND SalePlan_Id='::planId::')" +
            " 			)i," +
            "			(SELECT (0) item_id, (pg.SalePlanName) iName, (1) SortOrder " +
            "				FROM tblSalePlanProperties pg " +
            "				WHERE 1 = ::pType:: AND pg.Status = 2 AND pg.SalePlan_Id = '::planId::' /* general */ " +
            "				UNION ALL " +
            "				SELECT (pg.Product_Id) item_id, (pg.::product_name::) iName, pg.SortOrder " +
            "				FROM tblProducts pg " +
            "				WHERE 2 = ::pType:: AND pg.Status = 2 /* porduct */ " +
            "				UNION ALL " +
            "				SELECT (pg.ProductType_Id) item_id, (CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN pg.ProdTypeName ELSE pg.ProductTypeShortName END) iName, pg.SortOrder " +
            "				FROM tblProductTypes pg " +
            "				WHERE 3 = ::pType:: AND pg.Status = 2 /* porduct type */ " +
            "				UNION ALL " +
            "				SELECT (pg.ProdGroup_Id) item_id, (CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN pg.ProdGroupName ELSE pg.ProdGroupShortName END) iName, pg.SortOrder " +
            "				FROM tblProductGroups pg " +
            "				WHERE 4 = ::pType:: AND pg.Status = 2 /* porduct group */ " +
            "			) x " +
            "		WHERE " +
            "		    s.SalePlan_Id = '::planId::' " +
            "		AND s.Status = 2 " +
            "		AND (i.Item_Id = s.Item_Id OR NOT EXISTS(SELECT 1 FROM tblSalePlanPropertiesByItem WHERE Status=2 AND SalePlan_Id='::planId::')) " +
            "		AND x.item_id = s.Item_Id " +
            "	) q, " +
            "	( ::FactorSQL:: ) f";

    /**
     * Day factor: inclusive day count of the period minus the holidays inside it. Example: a
     * 10-day range containing 2 holidays gives koef 8, so each plan amount is multiplied by 8.
     */
    private static final String sFactorDay = ""
            + "SELECT sum(totalDays - holidays) koef "
            + "FROM (SELECT (julianday(date('::periodEnd::')) - julianday(date('::periodStart::')) + 1) totalDays,"
            + " 	  (SELECT count(*) FROM tblHolidays h WHERE date(h.Holiday) BETWEEN date('::periodStart::') AND date('::periodEnd::')) holiDays)"
            + "/* day */"
            + " ";

    /**
     * Week factor, over Monday–Sunday weeks. The sqlite_master self-join yields x = 1..n-1 for n
     * rows, which bounds how many weeks can be covered. Week x runs from the Monday of the start
     * date's week plus (x-1)*7 days (startWD) to the following Sunday (endWD); firstWD/lastWD clip
     * it to the period. Weeks are generated through the Sunday on or after the end date. The
     * holiday table is joined twice: "work" rows count holidays inside the clipped part, "global"
     * rows count them in the whole week. Each week adds (clipped days - clipped holidays) / (7 -
     * week holidays). Example: Monday–Wednesday with one holiday on Tuesday gives (3-1)/(7-1) ≈
     * 0.33.
     */
    private static final String sFactorWeek = ""
            + "SELECT sum((z.workDaysCount - z.workPHolidaysCount) / (z.weekDaysCount - z.weekPHolidaysCount)) koef "
            + "FROM (SELECT (julianday(w.lastWD)-julianday(w.firstWD)+1)workDaysCount,(7)weekDaysCount,"
            + "	     ifnull(sum(mt.work),0)workPHolidaysCount,ifnull(sum(mt.global),0)weekPHolidaysCount"
            + "	FROM (SELECT date('::periodStart::','-7 day','weekday 0','+1 day','+'||((x-1)*7)||' day')startWD,"
            + "				 date('::periodStart::','-7 day','weekday 0','+'||(x*7)||' day')endWD,"
            + "				 max(date('::periodStart::'), date('::periodStart::','-7 day','weekday 0','+1 day','+'||((x-1)*7)||' day'))firstWD,"
            + "				 min(date('::periodEnd::'),date('::periodStart::','-7 day','weekday 0','+'||(x*7)||' day'))lastWD"
            + "			FROM "
            + "			(SELECT count(*) x FROM (SELECT (rowid)t FROM sqlite_master)t,(SELECT (rowid)z FROM sqlite_master)z "
            + "			 WHERE t.t < z.z GROUP BY t.t ORDER BY x ASC)"
            + "	WHERE  date('::periodStart::','-7 day','weekday 0','+'||(x*7)||' day') <= date('::periodEnd::','-7 day','weekday 0','+7 day') )w"
            + " left outer join "
            + " (SELECT (1)global,(0) work,date(Holiday)h "
            + " FROM tblHolidays "
            + " UNION ALL "
            + " SELECT (0)global,(1)work,date(Holiday)h "
            + " FROM tblHolidays "
            + ") mt ON ((mt.work=1 AND mt.h BETWEEN w.firstWD AND w.lastWD) OR (mt.global=1 AND mt.h BETWEEN w.startWD AND w.endWD))"
            + " GROUP BY w.startWD,w.endWD,w.firstWD,w.lastWD )z"
            + "/* week */";

    /**
     * Month factor, built like the week factor but over calendar months. Month x spans from the
     * first day of the start date's month plus (x-1) months (startMD) to that month's last day
     * (endMD), clipped to the period. Months are generated through the last day of the end date's
     * month. Each month adds (clipped days - clipped holidays) / (month days - month holidays).
     * Example: 15 days of a 30-day month with no holidays adds 0.5.
     */
    private static final String sFactorMonth = ""
            + "SELECT sum((z.workDaysCount - z.workPHolidaysCount) / (z.monthDaysCount - z.monthPHolidaysCount)) koef "
            + "FROM (SELECT (julianday(m.lastMD)-julianday(m.firstMD)+1)workDaysCount,(julianday(m.endMD)-julianday(m.startMD)+1)monthDaysCount,"
            + "		 ifnull(sum(mt.work),0)workPHolidaysCount,ifnull(sum(mt.global),0)monthPHolidaysCount"
            + "	FROM (SELECT date('::periodStart::','start of month','+'||x||' month','-1 month')startMD, "
            + "				 date('::periodStart::','start of month','+'||x||' month','-1 day')endMD,"
            + "				 max(date('::periodStart::'),date('::periodStart::','start of month','+'||x||' month','-1 month'))firstMD,"
            + "				 min(date('::periodEnd::'),date('::periodStart::','start of month','+'||x||' month','-1 day')) lastMD"
            + "			FROM "
            + "			(SELECT count(*) x FROM (SELECT (rowid)t FROM sqlite_master)t,(SELECT (rowid)z FROM sqlite_master)z "
            + "			 WHERE t.t < z.z GROUP BY t.t ORDER BY x ASC)"
            + "	WHERE date('::periodStart::','start of month','+' || x || ' month','-1 day') <= date('::periodEnd::','start of month','+1 month','-1 day') )m"
            + " left outer join "
            + " (SELECT (1)global,(0)work,date(Holiday)h "
            + " FROM tblHolidays "
            + " UNION ALL "
            + " SELECT (0)global,(1)work,date(Holiday)h "
            + " FROM tblHolidays "
            + ") mt ON ((mt.work=1 AND mt.h BETWEEN m.firstMD AND m.lastMD) OR (mt.global=1 AND mt.h BETWEEN m.startMD AND m.endMD))"
            + " GROUP BY m.startMD,m.endMD,m.firstMD,m.lastMD )z /* month */";

    /**
     * Collapses the detail rows from ::baseQuery:: into one row with Item_Id 0 and SortOrder 0,
     * named after the plan, with every amount summed.
     */
    private static final String sTotalQuery = " SELECT (0)Item_Id,"
            + "(SELECT max(SalePlanName) "
            + " FROM tblSalePlanProperties "
            + " WHERE SalePlan_Id = '::planId::')iName,"
            + "sum(Packages)Packages,"
            + "sum(Volume)Volume,"
            + "sum(Weight)Weight,"
            + "sum(Money)Money,"
            + "(0)SortOrder"
            + " FROM (::baseQuery::)";

    /**
     * Read-only data source for both URI shapes; query turns the path segments into one SQL text
     * and lets XSQLiteQueryBuilder apply the caller's projection, selection and sort to it.
     */
    public static class SalePlanDS extends DataSourceReadOnlyUnit {

        /**
         * Placeholder tokens replaced by plain String.replace, so every occurrence in the text at
         * that moment is filled at once.
         */
        private static final String BASE_QUERY = "::baseQuery::";
        private static final String FACTOR_SQL = "::FactorSQL::";
        private static final String NORMAL_QUERY = "::normal::";
        private static final String PERIOD_END = "::periodEnd::";
        private static final String PERIOD_START = "::periodStart::";
        private static final String PLAN_ID = "::planId::";
        private static final String PLAN_PERIOD = "::period::";
        private static final String PLAN_TYPE = "::pType::";
        private static final String PRODUCT_NAME_SRC = "::product_name::";
        private static final String UPL_OBJECT_TYPE = "::uplObjectType::";

        // Prefixes the sort order with the item's UPL priority (256 when it has none)
        private static final String sUplSort = "SELECT mq.Item_Id,mq.iName,mq.Packages,mq.Weight,mq.Volume,mq.Money,"
                + "substr('000'||ifnull(sq.UPL_SO,256),-3,3)||substr('0000000000'||mq.SortOrder,-10,10) SortOrder"
                + " FROM (::normal::) mq"
                + " LEFT JOIN (SELECT i.item_id UPL_item_id, MIN(i.priority) UPL_SO"
                + " FROM tblUPLProperties u, tblUplPropertiesByItem i"
                + " WHERE u.type in(0, 2, 3, 7) AND u.ObjectType = ::uplObjectType::"
                + " AND DATE('now','localtime') BETWEEN DATE(u.begin_time) AND DATE(u.end_time)"
                + " AND i.upl_id = u.upl_id GROUP BY UPL_item_id) sq"
                + " ON cast(mq.Item_Id as text) = cast(sq.UPL_item_id as text)";

        /**
         * Match ids are array indexes, shared by sUris, query's switch and sTypes.
         */
        private static final int URI_MATCH_COUNT = 2;
        private static final String[] sUris = new String[URI_MATCH_COUNT];

        private static final int URI_MATCH_ID_SALEPLAN = 0;
        private static final int URI_MATCH_ID_SALEPLAN_TOTAL = 1;

        static {
            // Patterns use '#' for a numeric segment and '*' for any single segment, and they line
            // up with the paths the outer builders produce.
            sUris[URI_MATCH_ID_SALEPLAN] = SALEPLAN + "/"
                    + PERIOD_TYPE + "/#/"
                    + STARTDATE + "/*/"
                    + ENDDATE + "/*/"
                    + SALEPLAN + "/*/"
                    + SALEPLANTYPE + "/#";
            sUris[URI_MATCH_ID_SALEPLAN_TOTAL] = SALEPLAN + TOTAL + "/"
                    + PERIOD_TYPE + "/#/"
                    + STARTDATE + "/*/"
                    + ENDDATE + "/*/"
                    + SALEPLAN + "/*";
        }

        /**
         * Indexed by the same match ids as sUris; getType returns the entry directly.
         */
        private static final int SALEPLAN_CONTENT_TYPE_DIR = 0;
        private static final int SALEPLAN_TOTAL_CONTENT_TYPE_DIR = 1;
        private static final int CONTENT_TYPES_COUNT = 2;

        private static final String[] sTypes = new String[CONTENT_TYPES_COUNT];

        static {
            // MIME types built from the item base type, the provider authority and the path's
            // first segment.
            sTypes[SALEPLAN_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "com.softserveinc.ssbs.swdata" + "." + SALEPLAN;
            sTypes[SALEPLAN_TOTAL_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "com.softserveinc.ssbs.swdata" + "." + SALEPLAN + TOTAL;
        }

        /**
         * Default order by column
         */
        public static final String DEFAULT_SORT_ORDER = SORTORDER + " ASC";

        /**
         * Assembly order matters: the outer shape first, then sPlaneSql, then the factor, then
         * dates and plan id, then the plan-type subqueries, then the optional UPL wrapper and the
         * product name column. Each template must already be in the text before its placeholders
         * are replaced.
         */
        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();

            List<String> segments = uri.getPathSegments();
            // Position 2 is matched by '#', so it holds digits.
            int periodType = Integer.valueOf(segments.get(2));
            // values are placed inside quoted SQL literals, so quotes are doubled
            String startTime = segments.get(4).replace("'", "''");
            String endTime = segments.get(6).replace("'", "''");
            String planId = segments.get(8).replace("'", "''");

            // Stays at this value for total URIs, which carry no plan type segment.
            String planType = ESalePlanType.typeUnknown.toString();

            // Starting from the bare placeholder lets both URI shapes share the same substitution
            // chain below.
            String query = BASE_QUERY;
            boolean takeActualItemNames = false;

            switch (uriMatchId) {
                case URI_MATCH_ID_SALEPLAN: {
                    planType = segments.get(10);
                    break;
                }
                case URI_MATCH_ID_SALEPLAN_TOTAL: {
                    // Replacing ::baseQuery:: with the bare placeholder keeps it in place for the
                    // next step, while planId fills the plan name lookup of sTotalQuery.
                    query = sTotalQuery.replace(BASE_QUERY, query).replace(PLAN_ID, planId);
                    // The total row skips the UPL sort wrapper below.
                    takeActualItemNames = true;
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }

            // Inserted before dates and ids are filled, because sPlaneSql itself holds ::planId::,
            // ::pType::, ::product_name:: and ::FactorSQL::.
            query = query.replace(BASE_QUERY, sPlaneSql);

            String factorSQL;

            // Period codes outside 1–3 fall back to the day factor.
            switch (periodType) {
                case PERIOD_TYPE_DAY:
                    factorSQL = sFactorDay;
                    break;
                case PERIOD_TYPE_WEEK:
                    factorSQL = sFactorWeek;
                    break;
                case PERIOD_TYPE_MONTH:
                    factorSQL = sFactorMonth;
                    break;
                default:
                    factorSQL = sFactorDay;
            }

            // Must come before the date replacements, since each factor template refers to
            // ::periodStart:: and ::periodEnd::.
            query = query.replace(FACTOR_SQL, factorSQL);

            query = query
                    .replace(PERIOD_START, startTime)
                    .replace(PERIOD_END, endTime)
                    .replace(PLAN_ID, planId);

            // Both subqueries get the plan id here, because the plan id in the main text was
            // already replaced on the previous step.
            final String planTypeSubQueryForGroups = sPlanType.replace(PLAN_ID, planId);
            final String planTypeSubQueryForQuery = sPlanPeriod.replace(PLAN_ID, planId);

            query = query.replace(PLAN_TYPE, planTypeSubQueryForGroups).replace(PLAN_PERIOD, planTypeSubQueryForQuery);

            ESalePlanType eSalePlanType = null;

            // For detail URIs, position 10 came from a '#' segment, so Integer.valueOf reads a
            // number.
            if (!takeActualItemNames) {
                eSalePlanType = (planType != null)
                        ? ESalePlanType.fromInt(Integer.valueOf(planType))
                        : ESalePlanType.typeUnknown;

                // The UPL wrapper applies only to plans by products or by product types, and only
                // when the priority preference is on.
                if (((ESalePlanType.typeByProductType == eSalePlanType)
                        || (ESalePlanType.typeByProducts == eSalePlanType))
                        && Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()) {
                    // Sort keys become a 3-digit priority followed by a 10-digit sort order.
                    // Example: priority 5 and SortOrder 42 give "005" + "0000000042"; an item with
                    // no UPL entry gets priority "256". The UPL object type follows the plan type.
                    query = sUplSort.replace(NORMAL_QUERY, query).
                            replace(UPL_OBJECT_TYPE, Integer.toString((ESalePlanType.typeByProducts == eSalePlanType) ? EUplObjectType.eUplObjectTypeProducts.getValue() : EUplObjectType.eUplObjectTypeProductType.getValue()));
                }
            }

            // Picks the product name column for the products branch. Example: full names off and
            // local names on give "LocalProductShortName". The type and group branches choose
            // through preference row 350 instead.
            String productNameSrc = Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? "ProductName" : "ProductShortName";

            query = query.replace(PRODUCT_NAME_SRC, Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get() ? "Local" + productNameSrc : productNameSrc);

            // Parentheses make the assembled SQL a subquery table, so the caller's projection,
            // selection and sort apply to its columns.
            qb.setTables('(' + query + ')');

            // With no caller sort order, rows come in SortOrder order; with the UPL wrapper this
            // is its padded text key.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = DEFAULT_SORT_ORDER;
            }

            qb.setProjectionMap(getProjection());

            // No GROUP BY or HAVING is passed; any filtering comes only from the caller's
            // selection and args.
            return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        /**
         * uriMatchId indexes sTypes directly, so it must be 0 or 1.
         */
        @Override
        public String getType(int uriMatchId) {
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris() {
            return sUris;
        }

        /**
         * Both URIs are notified on changes to the same listed tables, product and UPL tables
         * included, since their rows feed names and the priority sort.
         */
        @Override
        protected void registerNotificationUris() {
            UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_SALEPLAN],
                                              "tblSalePlanPropertiesByItem",
                                              "tblProducts", "tblProductTypes",
                                              "tblProductGroups",
                                              "tblUPLProperties", "tblUplPropertiesByItem");
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_SALEPLAN_TOTAL],
                                              "tblSalePlanPropertiesByItem",
                                              "tblProducts", "tblProductTypes",
                                              "tblProductGroups",
                                              "tblUPLProperties", "tblUplPropertiesByItem");
        }

        /**
         * _ID is added with ITEM_ID as its source, and every other result column under its own
         * name, matching the column names produced by sPlaneSql, sTotalQuery and sUplSort.
         */
        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            ruleKeeper.add(_ID, null, null, null, null, DbSalePlanInfo.ITEM_ID);

            ruleKeeper.add(DbSalePlanInfo.ITEM_ID, null, null, null, null, DbSalePlanInfo.ITEM_ID);
            ruleKeeper.add(DbSalePlanInfo.PACKAGES, null, null, null, null, DbSalePlanInfo.PACKAGES);
            ruleKeeper.add(DbSalePlanInfo.VOLUME, null, null, null, null, DbSalePlanInfo.VOLUME);
            ruleKeeper.add(DbSalePlanInfo.WEIGHT, null, null, null, null, DbSalePlanInfo.WEIGHT);
            ruleKeeper.add(DbSalePlanInfo.MONEY, null, null, null, null, DbSalePlanInfo.MONEY);
            ruleKeeper.add(DbSalePlanInfo.INAME, null, null, null, null, DbSalePlanInfo.INAME);
            ruleKeeper.add(DbSalePlanInfo.SORTORDER, null, null, null, null, DbSalePlanInfo.SORTORDER);
        }

    }
}
