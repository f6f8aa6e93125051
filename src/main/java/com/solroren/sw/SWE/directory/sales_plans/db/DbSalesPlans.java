/*
 * Builds SQLite query text for sales plans and hands it to DAOs that run it. The list of active
 * plans comes from one fixed query. Detail rows for one plan come from DbSalePlanDetailListCmd,
 * whose update fills placeholders in a template: plan id, product-name column, a period factor
 * query, an optional UPL priority join, the caller's filter and the ordering. The factor query
 * turns the period into a multiplier (days net of holidays, or week or month equivalents) that
 * scales each row's packages, weight, volume and money. update stores either the item query or a
 * totals query wrapping it, and getItems runs whichever was stored last.
 */
package com.solroren.sw.SWE.directory.sales_plans.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalePlanDetailsListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalesPlansListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.SalePlanDetailsDao;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.SalesPlansDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.enums.ESalePlanType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DbSalesPlans
{
    /**
     * Holds the column list used to filter the plan list; "Name" matches the alias given to
     * SalePlanShortName in SALES_PLANS_SQL.
     */
    public static final class SalesPlansFilter
    {
        private SalesPlansFilter() {

        }

        public static String[] getFilterProjection() {
            return new String[] { "Name" };
        }
    }

    /**
     * Values accepted for _periodType in update; each picks one of the three factor queries.
     */
    private static final int PERIOD_TYPE_DAY = 1;
    private static final int PERIOD_TYPE_WEEK = 2;
    private static final int PERIOD_TYPE_MONTH = 3;

    /**
     * Only rows with Status=2 are listed, and date() drops any time part from the period bounds.
     */
    private static final String SALES_PLANS_SQL =
            "SELECT SalePlan_Id, " +
            "       SalePlanShortName Name, " +
            "       SalePlanType, " +
            "       SalePlanPeriod, " +
            "       SalePlanByPackage, " +
            "       SalePlanByWeight, " +
            "       SalePlanByVolume, " +
            "       SalePlanByMoney, " +
            "       date(SalePlanDateFrom) SalePlanDateFrom, " +
            "       date(SalePlanDateTo) SalePlanDateTo FROM tblSalePlanProperties WHERE Status=2 " +
            "ORDER BY SalePlanShortName ASC ";

    /**
     * Factor is the inclusive day count minus the holidays inside the period. For example, a
     * 10-day period with 2 holidays in tblHolidays gives 10 - 2 = 8.
     */
    private static final String FACTOR_DAY_SQL =
            // Days (day)
            "SELECT sum(totalDays - holidays) koef " +
            "FROM (" +
            "   SELECT (julianday(date('[PERIOD_END]')) - julianday(date('[PERIOD_START]')) + 1) totalDays," +
            "   (SELECT count(*) FROM tblHolidays h WHERE date(h.Holiday) BETWEEN date('[PERIOD_START]') AND date('[PERIOD_END]')) holiDays" +
            ")/* day */ ";

    /**
     * Sums one fraction per Mon–Sun week: the week's days that fall inside the period, less
     * holidays in that part, divided by 7 less all holidays in the whole week. Each holiday is
     * joined twice, once flagged work (counted only in the clipped span) and once flagged global
     * (counted in the full week). The row counter x comes from a self-join of sqlite_master
     * rowids, so x counts 1, 2, … up to one less than the number of those rows when the rowids are
     * consecutive. Example: a week cut to Wed–Sun with one holiday on its Monday adds 5 / (7 - 1)
     * ≈ 0.83.
     */
    private static final String FACTOR_WEEK_SQL =
            // Weeks (week)
            "SELECT sum((z.workDaysCount - z.workPHolidaysCount) / (z.weekDaysCount - z.weekPHolidaysCount)) koef " +
            "FROM (" +
            "SELECT (julianday(w.lastWD)-julianday(w.firstWD)+1)workDaysCount, (7)weekDaysCount," +
            "ifnull(sum(mt.work),0)workPHolidaysCount, " +                                                                                         // holidays work days
            "ifnull(sum(mt.global),0)weekPHolidaysCount " +                                                                                        // holidays global days
            "FROM" +
            "(SELECT " +
            "date('[PERIOD_START]','-7 day','weekday 0','+1 day','+'||((x-1)*7)||' day')startWD, " +
            "date('[PERIOD_START]','-7 day','weekday 0','+'||(x*7)||' day')endWD, " +
            "max(date('[PERIOD_START]'), date('[PERIOD_START]','-7 day','weekday 0','+1 day','+'||((x-1)*7)||' day'))firstWD, " +
            "min(date('[PERIOD_END]'),date('[PERIOD_START]','-7 day','weekday 0','+'||(x*7)||' day'))lastWD " +
            "FROM " +
            "(SELECT count(*) x FROM (SELECT (rowid)t FROM sqlite_master)t,(SELECT (rowid)z FROM sqlite_master)z WHERE t.t < z.z GROUP BY t.t ORDER BY x ASC)" +
            "WHERE  date('[PERIOD_START]','-7 day','weekday 0','+'||(x*7)||' day') <= date('[PERIOD_END]','-7 day','weekday 0','+7 day') " +
            ") w " +
            "LEFT OUTER JOIN (" +
            "SELECT (1)global,(0) work,date(Holiday)h FROM tblHolidays " +
            "UNION ALL " +
            "SELECT (0)global,(1)work,date(Holiday)h FROM tblHolidays " +
            ") mt ON ((mt.work=1 AND mt.h BETWEEN w.firstWD AND w.lastWD) OR " +
            "(mt.global=1 AND mt.h BETWEEN w.startWD AND w.endWD)) " +
            "GROUP BY w.startWD,w.endWD,w.firstWD,w.lastWD " +
            ")z /* week */";

    /**
     * Same scheme per calendar month: x=1 is the month holding the period start, startMD/endMD
     * bound the whole month, and firstMD/lastMD clip it to the period. Months stop at the one
     * whose last day is the last day of the period-end month. A period covering days 11–30 of a
     * 30-day month with no holidays adds 20/30.
     */
    private static final String FACTOR_MONTH_SQL =
            // Months (month)
            "SELECT sum((z.workDaysCount - z.workPHolidaysCount) / (z.monthDaysCount - z.monthPHolidaysCount)) koef " +
            "FROM (" +
            "SELECT (julianday(m.lastMD)-julianday(m.firstMD)+1)workDaysCount," +
            "(julianday(m.endMD)-julianday(m.startMD)+1)monthDaysCount, " +
            "ifnull(sum(mt.work),0)workPHolidaysCount,ifnull(sum(mt.global),0)monthPHolidaysCount " +                                   // Holidays
            "FROM " +
            "(SELECT " +
            "date('[PERIOD_START]','start of month','+'||x||' month','-1 month')startMD, " +
            "date('[PERIOD_START]','start of month','+'||x||' month','-1 day')endMD, " +
            "max(date('[PERIOD_START]'),date('[PERIOD_START]','start of month','+'||x||' month','-1 month'))firstMD, " +
            "min(date('[PERIOD_END]'),date('[PERIOD_START]','start of month','+'||x||' month','-1 day'))lastMD " +
            "FROM " +
            "(SELECT count(*) x FROM (SELECT (rowid)t FROM sqlite_master)t,(SELECT (rowid)z FROM sqlite_master)z WHERE t.t < z.z GROUP BY t.t ORDER BY x ASC )" +
            "WHERE date('[PERIOD_START]','start of month','+' || x || ' month','-1 day') <= date('[PERIOD_END]','start of month','+1 month','-1 day') " +
            ") m " +
            "LEFT OUTER JOIN (" +
            "SELECT (1)global,(0)work,date(Holiday)h FROM tblHolidays " +
            "UNION ALL " +
            "SELECT (0)global,(1)work,date(Holiday)h FROM tblHolidays " +
            ") mt ON  (" +
            "(mt.work=1 AND mt.h BETWEEN m.firstMD AND m.lastMD) OR " +
            "(mt.global=1 AND mt.h BETWEEN m.startMD AND m.endMD)" +
            ") GROUP BY " +
            "m.startMD,m.endMD,m.firstMD,m.lastMD " +
            ") z /* month */";

    /**
     * Adds the lowest UPL priority per item from today's UPL entries of the given object type. Ids
     * are compared as text so numeric and text ids still match. Items with no entry keep a null
     * UPL_SO.
     */
    private static final String UPL_SORT =
            "LEFT JOIN (SELECT i.item_id UPL_item_id, MIN(i.priority) UPL_SO FROM tblUPLProperties u, tblUplPropertiesByItem i " +
            "WHERE u.type in(0, 2, 3, 7) AND u.ObjectType = '[UPL_OBJECT_TYPE]' AND DATE('now','localtime') BETWEEN DATE(u.begin_time) AND DATE(u.end_time) AND i.upl_id = u.upl_id " +
            "GROUP BY UPL_item_id) sq ON cast(mq.Item_Id as text) = cast(sq.UPL_item_id as text) ";

    /**
     * Resolves the plan's SalePlanType inside SQL; PLAN_SQL compares it with 1–4 to choose which
     * item source to use.
     */
    private static final String PLAN_TYPE = "(SELECT max(p.SalePlanType) FROM tblSalePlanProperties p WHERE p.SalePlan_Id = '[PLAN_ID]' AND status = 2)";

    /**
     * x lists candidate items for the plan type: 1 yields one row, item 0, named after the plan; 2
     * yields products; 3 yields product types; 4 yields product groups. Preference 350 picks the
     * full or short names. When the plan has no item list, i holds a single row 0 and the NOT
     * EXISTS test lets every tblSalePlans row of the plan through. The one-row factor f multiplies
     * all four measures.
     */
    private static final String PLAN_SQL =
            "SELECT " +
            "(Item_id) _id, (Item_id) Item_id, (Name) Name, (Packages) Packages, (Volume) Volume, (Weight) Weight, (Money) Money " +
            "[UPL_SORT_ORDER] " +
            "FROM (" +
            "SELECT q.Item_Id,q.iName Name,q.SortOrder, (q.Packages * f.koef) Packages, (q.Weight * f.koef) Weight, (q.Volume * f.koef) Volume, (q.Money * f.koef) Money " +
            "FROM " +
            "(SELECT " +
            "s.Item_Id,x.iName,s.Packages,s.Weight,s.Volume,s.Money,x.SortOrder " +
            "FROM tblSalePlans s," +
            "(SELECT Item_Id  FROM tblSalePlanPropertiesByItem WHERE Status=2 AND SalePlan_Id = '[PLAN_ID]' " +
            "UNION ALL " +
            "SELECT (0)itemId WHERE NOT EXISTS(SELECT 1 FROM tblSalePlanPropertiesByItem WHERE Status=2 AND SalePlan_Id='[PLAN_ID]')" + //если у план продажи не указали, для каких значений он существует(поле Item_id), то по умолчанию он действителен для всех значений нужного типа
            ")i," +
            "(" +
            "SELECT " +
            "(0) item_id, " +
            "(pg.SalePlanName) iName, " +
            "(1) SortOrder " +
            " FROM tblSalePlanProperties pg WHERE 1 = [PLAN_TYPE] AND pg.Status = 2 AND pg.SalePlan_Id = '[PLAN_ID]' /* general */" +
            " UNION ALL " +
            "SELECT (pg.Product_Id) item_id, (pg.[PRODUCT_NAME]) iName, pg.SortOrder " +
            " FROM tblProducts pg WHERE 2 = [PLAN_TYPE] AND pg.Status = 2 /* porduct */" +
            " UNION ALL " +
            "SELECT (pg.ProductType_Id) item_id, (CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN pg.ProdTypeName ELSE pg.ProductTypeShortName END) iName, pg.SortOrder " +
            " FROM tblProductTypes pg WHERE 3 = [PLAN_TYPE] AND pg.Status = 2 /* porduct type */" +
            " UNION ALL " +
            "SELECT (pg.ProdGroup_Id) item_id, (CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN pg.ProdGroupName ELSE pg.ProdGroupShortName END) iName, pg.SortOrder " +
            " FROM tblProductGroups pg WHERE 4 = [PLAN_TYPE] AND pg.Status = 2 /* porduct group */" +
            ") x " +
            "WHERE s.SalePlan_Id = '[PLAN_ID]' AND s.Status = 2 AND (i.Item_Id = s.Item_Id OR NOT EXISTS(SELECT 1 FROM tblSalePlanPropertiesByItem WHERE Status=2 AND SalePlan_Id='[PLAN_ID]')) AND x.item_id = s.Item_Id " +
            ") q, " +
            "( [FACTOR_SQL] ) f " +
            ") mq " +
            "[UPL_SORT] " +
            "[SELECTION] " +
            "ORDER BY [SORT_ORDER] SortOrder ASC ";

    /**
     * Collapses the item query into one row with summed measures, Item_Id and SortOrder fixed at
     * 0, and the plan's full name.
     */
    private static final String TOTAL_QUERY =
            "SELECT " +
            "(0)Item_Id," +
            "(SELECT max(SalePlanName) FROM tblSalePlanProperties WHERE SalePlan_Id = '[PLAN_ID]') Name, " +
            "sum(Packages)Packages, " +
            "sum(Volume)Volume, " +
            "sum(Weight)Weight, " +
            "sum(Money)Money, " +
            "(0)SortOrder " +
            "FROM ([BASE_QUERY])";

    private DbSalesPlans(){}

    /**
     * Doubles single quotes so a value stays inside one '...' literal when pasted into the SQL
     * text.
     */
    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    public static List<DbSalesPlansListModel> createSalesPlansList()
    {
        return SalesPlansDao.get().getSalesPlansList(SALES_PLANS_SQL);
    }

    /**
     * All arguments go straight to the command; see update for how each one is used.
     */
    public static DbSalePlanDetailListCmd createSalePlanDetailList(String _sPlanId, Calendar[] _period, int _periodType, String _selection, String _sortOrder, Integer _planType, String _daysInPeriod, String _totDays, boolean _bIsTotalString)
    {
        return new DbSalePlanDetailListCmd(_sPlanId, _period, _periodType, _selection, _sortOrder, _planType, _daysInPeriod, _totDays, _bIsTotalString);
    }

    /**
     * Keeps the built SQL in mSqlCmd; calling update again replaces it, so one command can be
     * reused for a new period or filter.
     */
    public static class DbSalePlanDetailListCmd extends SqlCmd
    {
        public DbSalePlanDetailListCmd(String _sPlanId, Calendar[] _period, int _periodType, String _selection, String _sortOrder, Integer _planType, String _daysInPeriod, String _totDays, boolean _bIsTotalString)
        {
            update(_sPlanId, _period, _periodType, _selection, _sortOrder, _planType, _daysInPeriod, _totDays, _bIsTotalString);
        }

        /**
         * Runs the SQL from the most recent update, giving either item rows or the single total
         * row.
         */
        public List<DbSalePlanDetailsListModel> getItems()
        {
            return SalePlanDetailsDao.get().getSalesPlanDetailsList(mSqlCmd);
        }

        public void update(String _sPlanId, Calendar[] _period, int _periodType, String _selection, String _sortOrder, Integer _planType, String _daysInPeriod, String _totDays, boolean _bIsTotalString)
        {
            String sOrderBy = "";
            String sUplSortOrder = "";
            String sUplOrderByPriority = "";
            String sWhere = "";

            // Column name put into [PRODUCT_NAME]. For example, full plus local names gives
            // "LocalProductName".
            String productName = Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? "ProductName" : "ProductShortName";

            if(Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get())
                productName = "Local" + productName;

            String sPlanId = escapeLiteral(_sPlanId);

            // The plan id goes in here because this subquery is inserted after [PLAN_ID] has
            // already been replaced in the template.
            String sPlanType = PLAN_TYPE.replace("[PLAN_ID]", sPlanId);

            // Any _periodType other than 1–3 leaves the day factor in place.
            String sFactor = FACTOR_DAY_SQL;
            switch (_periodType)
            {
                case PERIOD_TYPE_DAY:
                    sFactor = FACTOR_DAY_SQL;
                    break;
                case PERIOD_TYPE_WEEK:
                    sFactor = FACTOR_WEEK_SQL;
                    break;
                case PERIOD_TYPE_MONTH:
                    sFactor = FACTOR_MONTH_SQL;
                    break;
            }

            String sPlanDays = "";

            // With exactly two calendars, their dates are formatted as yyyy-MM-dd. Locale.US keeps
            // the digits ASCII so SQLite date() can parse them.
            if (_period != null && _period.length == 2)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sPlanDays = sdf.format(_period[0].getTimeInMillis());

                String sEndDate = sdf.format(_period[1].getTimeInMillis());

                sFactor = sFactor.replace("[PERIOD_START]", sPlanDays).replace("[PERIOD_END]", sEndDate);
            }
            else
            {
                // Without a two-element range, the two strings are used as the period start and
                // end dates as given, only with quotes escaped.
                sFactor = sFactor.replace("[PERIOD_START]", escapeLiteral(_daysInPeriod)).replace("[PERIOD_END]", escapeLiteral(_totDays));
            }

            // The trailing comma lets the caller's ordering come before the final SortOrder key.
            if (!TextUtils.isEmpty(_sortOrder))
                sOrderBy = _sortOrder + ",";

            // A null or empty selection adds no WHERE. Otherwise the text goes in as given, after
            // the UPL join, so it can use the columns of mq and sq.
            if (_selection == null)
                sWhere = "";
            else if (_selection.length() > 0)
            {
                sWhere = "WHERE " + _selection;
            }

            // UPL priority ordering applies only to plans by product or by product type, and only
            // when the preference is on.
            if (_planType == ESalePlanType.typeByProducts.getValue() || _planType == ESalePlanType.typeByProductType.getValue())
            {
                if(Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get())
                {
                    sUplOrderByPriority = UPL_SORT;
                    // Object type in UPL_SORT must match the plan's item kind.
                    sUplOrderByPriority = sUplOrderByPriority.replace("[UPL_OBJECT_TYPE]", _planType == ESalePlanType.typeByProducts.getValue() ? String.valueOf(EUplObjectType.eUplObjectTypeProducts) : String.valueOf(EUplObjectType.eUplObjectTypeProductType));

                    // extra column that orders items by UPL priority first, then by their own sort order
                    sUplSortOrder = ",substr('000'||ifnull(sq.UPL_SO,256),-3,3)||substr('0000000000'||mq.SortOrder,-10,10) SortOrder ";
                }
            }

            // Replacement order matters only for nested placeholders: sPlanType already carries
            // the plan id, and sFactor already carries its dates.
            String sPlan = PLAN_SQL;
            sPlan = sPlan.replace("[UPL_SORT_ORDER]", sUplSortOrder);
            sPlan = sPlan.replace("[PLAN_ID]", sPlanId).replace("[FACTOR_SQL]", sFactor);
            sPlan = sPlan.replace("[PLAN_TYPE]", sPlanType).replace("[PRODUCT_NAME]", productName);
            sPlan = sPlan.replace("[SORT_ORDER]", sOrderBy).replace("[SELECTION]", sWhere);
            sPlan = sPlan.replace("[UPL_SORT]", sUplOrderByPriority);

            String sTotalPlan = TOTAL_QUERY;
            sTotalPlan = sTotalPlan.replace("[PLAN_ID]", sPlanId);
            sTotalPlan = sTotalPlan.replace("[BASE_QUERY]", sPlan);

            // Only one of the two queries is kept; the item query is always built because the
            // total query wraps it.
            if(_bIsTotalString)
                mSqlCmd = sTotalPlan;
            else
                mSqlCmd = sPlan;
        }
    }
}
