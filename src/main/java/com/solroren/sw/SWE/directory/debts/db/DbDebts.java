/*
 * Builds the SQLite queries behind the outlet and parent-company debt screens and runs some of
 * them. These cover short and full debt summaries, customer lists, route-filtered debt lists with
 * their totals, and a multi-level debt tree. Each query is a string template whose bracketed
 * placeholders are replaced by values and by SQL fragments picked from three settings: debts by
 * parent company, current debt for outlet and pcomp, and showing outlet debts for the distribution
 * centre. Some inserted fragments contain placeholders of their own, so fragment replacements run
 * before value replacements. The tree is written by createTempTable into tmpOutletDebtsDetails,
 * which getDebtMLList and getMaxSelectionCount then read one level at a time through the parent
 * id.
 */
package com.solroren.sw.SWE.directory.debts.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtListItemModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsListItemDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.ParentCompaniesChoiceAdapter;
import com.solroren.sw.SWE.payment.PaymentFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

/**
 * Every member is static and the private constructor prevents instances. Settings are read again
 * on each call, so every query follows the current preferences.
 */
public class DbDebts {
    public static final String TOP_LEVEL_TYPE = "top"; // "top" level represent Pcomps (if they exist)
    /**
     * Parent id given to the per-company root rows of the debt tree; getMaxSelectionCount reads
     * the rows under it.
     */
    public static final String SUMMARY_LEVEL_TYPE = "summary";
    /**
     * Put in place of a null OrgStructureID or PComp_Id when the tree is built, and matched by the
     * ML list ordering so that this "others" bucket sorts last.
     */
    public static final String ORG_STRUCTURE_OTHERS_UID = "{00000000-0000-0000-0000-000000000000}";
    /**
     * Route filter value that drops the match on a single route and instead keeps one route row
     * per outlet; see getRouteFilterStr.
     */
    public static final int ALL_ROUTES = -1;
    /**
     * Passed as custId to getDebtShortInfo to leave out the customer condition, so debts of all
     * customers are summed.
     */
    public static final int ANY_CUSTOMER = Integer.MAX_VALUE;


    /**
     * Sums Debt over the rows chosen by [debtConfig], optionally for one customer, and formats it
     * with two decimals. substr(x,1,x<0) yields "-" only for a negative x; the integer part, a dot
     * and the last two digits of the rounded cents follow. Example 1234.5: '' then 1234 then '.'
     * then the last two characters of '000123450', giving "1234.50". With no matching rows the sum
     * is null, the concatenation is null and the result is '0.00'; CanSale then defaults to 1.
     */
    private static final String GET_DEBT_SHORT_INFO =
            "SELECT ifnull(substr(sum(Debt),1,sum(Debt)<0)||CAST(abs(sum(Debt)) AS int)||'.'||substr('000'||CAST(abs(sum(Debt))*100+0.5 AS int),-2,2), '0.00') Debt," +
                    "ifnull(max(CanSale), 1) CanSale," +
                    "Details " +
                    "FROM tblOutletDebts " +
                    "WHERE 1 [Cust_Id] AND ([debtConfig])";

    /**
     * For one outlet, picks the name and address columns from the two preference rows that the
     * query reads as showTradingName and showDeliveryAddress. It then left-joins an aggregate of
     * the debt rows of the outlet or of its junction outlet. The subquery outputs the requested
     * outlet id as its OL_Id, so the join to o still matches when the debts come from the junction
     * outlet. Missing debt gives '0.00', zero delays and limits, and a 1900 pay date. The
     * remaining placeholders let a caller add customer columns, filters and grouping.
     */
    private static final String GET_DEBT_FULL_INFO_BY_OUTLET =
            "SELECT CASE WHEN showTradingName THEN OLTradingName ELSE OLName END Name," +
                    "CASE WHEN showDeliveryAddress THEN OlDeliveryAddress ELSE OlAddress END Address," +
                    "ifnull(substr(od.Debt,1,od.Debt<0)||CAST(abs(od.Debt) AS int)||'.'||substr('000'||CAST(abs(od.Debt)*100+0.5 AS int),-2,2),'0.00') Debt," +
                    "strftime('%d.%m.%Y', julianday(ifnull(od.LastPayDate,'1900-01-01'))) LastPayDate," +
                    "od.Details," +
                    "ifnull(od.CurrentDelay,0) Delay," +
                    "cast(ifnull(od.MaximalDebt,0.0) AS text) LimitDebt," +
                    "ifnull(od.MaximalDelay,0) LimitDelay," +
                    "ifnull(od.AverageAmount, 0) AverageAmount," +
                    "NULL PComp_Id, " +
                    "ifnull(substr(od.DebtOverdue,1,od.DebtOverdue<0)||CAST(abs(od.DebtOverdue) AS int)||'.'||" +
                    "substr('000'||CAST(abs(od.DebtOverdue)*100+0.5 AS int),-2,2),'0.00') DebtOverdue," +
                    "ifnull(od.DebtOverdueDelay, 0) DebtOverdueDelay " +
                    "[ADDITIONAL_FIELDS]" +
                    "FROM tblOutlets o, (SELECT max(PrefValue=1 AND Pref_Id=-15) showTradingName," +
                    "max(PrefValue=1 AND Pref_Id=-16) showDeliveryAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16)) x " +
                    "LEFT JOIN ( SELECT [OL_Id] OL_Id, sum(Debt) Debt," +
                    " max(CurrentDelay) CurrentDelay," +
                    " max(MaximalDebt) MaximalDebt," +
                    " max(MaximalDelay) MaximalDelay," +
                    " max(AverageAmount) AverageAmount," +
                    " max(DebtOverdue) DebtOverdue," +
                    " max(DebtOverdueDelay) DebtOverdueDelay," +
                    " max(LastPayDate) LastPayDate," +
                    "max(Details) Details" +
                    " [CUSTOMER_ID_FIELD]" +
                    "FROM tblOutletDebts" +
                    " WHERE OL_Id=[junctionOutletId] [WHERE_CONDITION] [GROUP_CONDITION]) od" +
                    " ON o.OL_Id=od.OL_Id [JOIN_CONDITION]" +
                    " WHERE o.OL_Id=[OL_Id]";

    /**
     * Uses the same column layout as the outlet variant, with the per-outlet fields set to NULL,
     * so one reader handles both. Because Name is an aggregate and there is no GROUP BY, an
     * unknown pcomp still yields one row with '-' as name and address and '0.00' as debt. Debt and
     * DebtOverdue are summed over the company's debt rows.
     */
    private static final String GET_DEBT_FULL_INFO_BY_PCOMP =
            "SELECT ifnull(max(pc.PComp_Name), '-') Name," +
                    "ifnull(pc.PComp_addr, '-') Address," +
                    "ifnull(substr(od.Debt,1,od.Debt<0)||CAST(abs(od.Debt) AS int)||'.'||" +
                    "substr('000'||CAST(abs(od.Debt)*100+0.5 AS int),-2,2),'0.00') Debt," +
                    "strftime('%d.%m.%Y',julianday(ifnull(LastPayDate, '1900-01-01'))) LastPayDate," +
                    "NULL Details," +
                    "NULL Delay," +
                    "NULL LimitDebt," +
                    "NULL LimitDelay," +
                    "NULL AverageAmount," +
                    " pc.PComp_Id PComp_Id, " +
                    "ifnull(substr(od.DebtOverdue,1,od.DebtOverdue<0)||" +
                    "CAST(abs(od.DebtOverdue) AS int)||'.'||" +
                    "substr('000'||CAST(abs(od.DebtOverdue)*100+0.5 AS int),-2,2),'0.00') DebtOverdue," +
                    " ifnull(od.DebtOverdueDelay, 0) DebtOverdueDelay " +
                    "[ADDITIONAL_FIELDS]" +
                    "FROM tblParentCompanies pc" +
                    " LEFT JOIN ( SELECT PComp_id," +
                    "sum(Debt) Debt," +
                    "max(LastPayDate) LastPayDate," +
                    "sum(DebtOverdue) DebtOverdue," +
                    "max(DebtOverdueDelay) DebtOverdueDelay " +
                    "[CUSTOMER_ID_FIELD]" +
                    "FROM tblOutletDebts" +
                    " WHERE PComp_Id='[PComp_Id]' [WHERE_CONDITION]" +
                    " GROUP BY PComp_id [GROUP_CONDITION]) od" +
                    " ON od.PComp_id = pc.PComp_Id [JOIN_CONDITION]" +
                    " WHERE pc.PComp_Id='[PComp_Id]'";

    /**
     * Lists one row per outlet with status 2 that has debt for the customer. sortColumns takes the
     * outlet's routes within the user's org structure at priority 1. It adds pseudo route -2 at
     * priority 2 for outlets with no route in their owner's org structure. An outlet on several
     * routes appears several times until [ROUTE_FILTER] narrows it. A debt row counts only if it
     * is nonzero or has CanSale 0, and its route must have status 2 or be absent. PComp_Id is
     * blank so that list readers share one layout with the pcomp list.
     */
    private static final String GET_DEBT_LIST_BY_OUTLET =
            "SELECT OL_Id, " +
                    "OLDistributionCentre, " +
                    "'' PComp_Id, " +
                    "(CASE WHEN PrefName = 1 THEN OLTradingName ELSE OLName END) Name, " +
                    "(CASE WHEN PrefAddress = 1 THEN OlDeliveryAddress ELSE OlAddress END) Address, " +
                    "substr(Debt,1,Debt<0)||CAST(abs(Debt) AS int)||'.'||" +
                    "substr('000'||CAST(abs(Debt)*100+0.5 AS int),-2,2) Debt " +
                    "FROM ( " +
                    "SELECT sum(od.Debt) Debt, " +
                    "o.OL_Id, " +
                    "o.OLDistributionCentre, " +
                    "od.Details Comment, " +
                    "o.OLName, " +
                    "o.OLTradingName, " +
                    "o.OlAddress, " +
                    "o.OlDeliveryAddress, " +
                    "prfName.PrefValue PrefName, " +
                    "prfAddress.PrefValue PrefAddress, " +
                    "sortColumns.Ol_Number, " +
                    "sortColumns.Priority, " +
                    "sortColumns.Route_id " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN (" +
                    " SELECT  olr.Route_Id, olr.OL_Id, olr.OL_Number, 1 Priority" +
                    " FROM tblOutletRoutes olr" +
                    " INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id " +
                    " INNER JOIN tblMobileModuleUser mmu ON r.OrgStructureID = mmu.OrgStructureID" +
                    " UNION ALL" +
                    " SELECT -2 Route_Id, o.OL_Id, 0 OL_Number, 2 Priority " +
                    "FROM tblOutlets o " +
                    "INNER JOIN tblOutletOwners oo ON o.Ol_Id = oo.Ol_Id " +
                    "WHERE NOT EXISTS ( " +
                    "SELECT 1 " +
                    " FROM tblOutletRoutes olr " +
                    "INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id " +
                    " WHERE olr.OL_Id = o.OL_Id AND r.OrgStructureID = oo.OrgStructureID ) " +
                    ") sortColumns " +
                    "ON sortColumns.OL_Id = o.OL_Id " +
                    "INNER JOIN tblOutletDebts od ON [outletWhereCondition] " +
                    "LEFT JOIN tblRoutes r ON r.Route_id = sortColumns.Route_id " +
                    "CROSS JOIN tblPreferences prfName ON prfName.Pref_Id=-15 " +
                    "CROSS JOIN tblPreferences prfAddress ON prfAddress.Pref_Id=-16 " +
                    "WHERE " +
                    " o.Status = 2 " +
                    " AND (od.Debt <> 0 OR od.CanSale = 0) " +
                    "AND ( r.Status = 2 OR r.Status IS NULL ) " +
                    "AND od.Cust_id = [Cust_id] [ROUTE_FILTER] [SEARCH_CONDITION] " +
                    "GROUP BY o.OL_Id ) " +
                    "ORDER BY [SORT_CONDITION]";

    /**
     * Lists one row per parent company: the sum of the detail-row debts of its debt rows for the
     * customer, optionally cut by [PAY_DATE_FILTER]. OL_Id is any one outlet of that company
     * (LIMIT 1), used for the route join. Key-account companies appear only when the user option
     * ShowDebtsKA is nonzero.
     */
    private static final String GET_DEBT_LIST_BY_PCOMP =
            "SELECT od.OL_Id OL_Id," +
                    " pc.PComp_Id PComp_Id," +
                    " pc.PComp_Name Name," +
                    " pc.PComp_addr Address," +
                    " substr(od.Debt,1,od.Debt<0)||CAST(abs(od.Debt) AS int)||'.'||" +
                    "substr('000'||CAST(abs(od.Debt)*100+0.5 AS int),-2,2) Debt" +
                    " FROM" +
                    " (SELECT (SELECT OL_Id FROM tblOutlets WHERE ParentComp_Id=d.PComp_Id LIMIT 1) OL_Id," +
                    " d.PComp_Id," +
                    " sum(dd.Debt) Debt" +
                    " FROM tblOutletDebts d" +
                    " INNER JOIN tblOutletDebtsDetails dd on d.OL_Id=dd.OL_Id AND d.Cust_id=dd.Cust_id AND d.PComp_Id=dd.Pcomp_id" +
                    " WHERE (d.Debt <> 0 OR d.CanSale = 0) AND d.Cust_id = [Cust_id] [PAY_DATE_FILTER]" +
                    " GROUP BY d.PComp_ID) od" +
                    " INNER JOIN tblParentCompanies pc ON pc.PComp_Id=od.PComp_Id AND" +
                    " (EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ShowDebtsKA' AND Value!=0)" +
                    " OR pc.KeyAccount!=1)" +
                    " LEFT JOIN ( SELECT  olr.Route_Id, olr.OL_Id, olr.OL_Number, 1 Priority" +
                    " FROM tblOutletRoutes olr" +
                    " INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id " +
                    " INNER JOIN tblMobileModuleUser mmu ON r.OrgStructureID = mmu.OrgStructureID" +
                    " UNION ALL" +
                    " SELECT -2 Route_Id, o.OL_Id, 0 OL_Number, 2 Priority " +
                    "FROM tblOutlets o " +
                    "INNER JOIN tblOutletOwners oo ON o.Ol_Id = oo.Ol_Id " +
                    "WHERE NOT EXISTS ( " +
                    "SELECT 1 " +
                    " FROM tblOutletRoutes olr " +
                    "INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id " +
                    " WHERE olr.OL_Id = o.OL_Id AND r.OrgStructureID = oo.OrgStructureID ) " +
                    ") sortColumns ON sortColumns.OL_Id = od.OL_Id" +
                    " WHERE 1 [ROUTE_FILTER] [SEARCH_CONDITION]" +
                    " ORDER BY [SORT_CONDITION]";

    /**
     * Reads one tree level from the temp table: the children of [DebtTypeParent_Id].
     * TodayPaymentSum takes invoice payments received today for the row's invoice first. Failing
     * that, it takes today's payments with SyncStatus 1 booked against the row id, and otherwise
     * 0.0. [Level] fills both the Level column and the prefix of DbPositionId. The sort score is
     * 2*(own org)+(not others): own org structure 3, another org or an empty SortId 1, the others
     * bucket 0. Ties are ordered by date, or by comment, using the localized collation.
     */
    private static final String GET_DEBT_ML_LIST_BY_OUTLET =
            "SELECT DebtType_Id," +
                    "DebtTypeParent_Id," +
                    "ifnull(strftime('%d.%m.%Y',Date),'') DateStr," +
                    "ifnull(strftime('%d.%m.%Y',PlanPayDate),'-') PlanPayDateStr," +
                    "ifnull(Comment,'') Comment," +
                    "ifnull(Debt,'') Debt," +
                    "Qty," +
                    "Invoice_No," +
                    "HasSubItems," +
                    "InvoiceSum," +
                    "coalesce(TodayInvoicePaymentSum, TodayPaymentSum, 0.0) TodayPaymentSum," +
                    "todd.Invoice_Id," +
                    "[Level] Level," +
                    "DebtOverdueDelay," +
                    "'[Level]+'||DbPositionId DbPositionId," +
                    "SubItemsCount " +
                    "FROM tmpOutletDebtsDetails todd, (SELECT OrgStructureID myUID FROM tblMobileModuleUser LIMIT 1) u " +
                    "LEFT JOIN (" +
                    " SELECT ip.Invoice_Id Invoice_Id," +
                    " sum(TotalSum + VAT_Sum) TodayInvoicePaymentSum" +
                    " FROM tblInvoicePayments ip, tblPayments p" +
                    " WHERE p.PaymentID = ip.PaymentID AND OL_Id=[OL_Id]" +
                    " AND date('now','localtime')=date(p.PaymentReceivedDate)" +
                    " GROUP BY Invoice_Id) y ON y.Invoice_Id = todd.Invoice_Id " +
                    "LEFT JOIN ( " +
                    "SELECT p.Debt_id,ifnull(sum(TotalSum + VAT_Sum), 0.0) TodayPaymentSum" +
                    " FROM tblPayments p" +
                    " WHERE OL_Id = [OL_Id]" +
                    " AND date('now', 'localtime') = date(p.PaymentReceivedDate) AND p.SyncStatus=1" +
                    " GROUP BY Debt_id ) x ON x.Debt_id = todd.DebtType_Id" +
                    " WHERE DebtTypeParent_Id='[DebtTypeParent_Id]'" +
                    " ORDER BY (2*(SortId=myUID)+(SortId!='[others_uid]')) DESC," +
                    " ifnull(Date, Comment) COLLATE LOCALIZED";

    /**
     * Wraps the outlet list query, so the same placeholders apply. It sums the formatted Debt
     * text, which SQLite reads as numbers, then reformats the total and appends the short name of
     * the country's currency. [whereCondition] filters the list rows before they are summed. With
     * no rows the SUM is null, TotalDebt is null, and getTotalDebt falls back to zero.
     */
    private static final String GET_DEBT_TOTAL_BY_OUTLET = "SELECT substr(SUM(l.Debt),1,SUM(l.Debt)<0)||"
            + "CAST(ifnull(abs(SUM(l.Debt)),0) AS int)||'.'"
            + "||substr('000'||"
            + "CAST(ifnull(abs(SUM(l.Debt)),0)*100+0.5 AS int),-2,2)||' '||cur.CurrencyShortName TotalDebt "
            + " FROM ( "
            + GET_DEBT_LIST_BY_OUTLET
            + " ) l "
            + "CROSS JOIN "
            + "(SELECT CurrencyShortName FROM tblCurrencies WHERE "
            + "tblCurrencies.CurrencyID = (SELECT tblCountry.CurrencyID FROM tblCountry) LIMIT 1) cur [whereCondition]";

    /**
     * Sums the pcomp debt list the same way, with that list repeated inline. There is no
     * [whereCondition] placeholder here.
     */
    private static final String GET_DEBT_TOTAL_BY_PCOMP = "SELECT substr(SUM(l.Debt),1,SUM(l.Debt)<0)||CAST(ifnull(abs(SUM(l.Debt)),0) AS int)||'.'||substr('000'||CAST(ifnull(abs(SUM(l.Debt)),0)*100+0.5 AS int),-2,2)||' '||cur.CurrencyShortName TotalDebt "
            + " FROM (SELECT od.OL_Id OL_Id,"
            + " pc.PComp_Id PComp_Id,"
            + " pc.PComp_Name Name,"
            + " pc.PComp_addr Address,"
            + " substr(od.Debt,1,od.Debt<0)||CAST(abs(od.Debt) AS int)||'.'||"
            + "substr('000'||CAST(abs(od.Debt)*100+0.5 AS int),-2,2) Debt"
            + " FROM"
            + " (SELECT (SELECT OL_Id FROM tblOutlets WHERE ParentComp_Id=d.PComp_Id LIMIT 1) OL_Id,"
            + " d.PComp_Id,"
            + " sum(dd.Debt) Debt"
            + " FROM tblOutletDebts d"
            + " INNER JOIN tblOutletDebtsDetails dd on d.OL_Id=dd.OL_Id AND d.Cust_id=dd.Cust_id AND d.PComp_Id=dd.Pcomp_id"
            + " WHERE (d.Debt <> 0 OR d.CanSale = 0) AND d.Cust_id = [Cust_id] [PAY_DATE_FILTER]"
            + " GROUP BY d.PComp_ID) od"
            + " INNER JOIN tblParentCompanies pc ON pc.PComp_Id=od.PComp_Id AND"
            + " (EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ShowDebtsKA' AND Value!=0)"
            + " OR pc.KeyAccount!=1)"
            + " LEFT JOIN ( SELECT  olr.Route_Id, olr.OL_Id, olr.OL_Number, 1 Priority"
            + " FROM tblOutletRoutes olr"
            + " INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id "
            + " INNER JOIN tblMobileModuleUser mmu ON r.OrgStructureID = mmu.OrgStructureID"
            + " UNION ALL"
            + " SELECT -2 Route_Id, o.OL_Id, 0 OL_Number, 2 Priority "
            + "FROM tblOutlets o "
            + "INNER JOIN tblOutletOwners oo ON o.Ol_Id = oo.Ol_Id "
            + "WHERE NOT EXISTS ( "
            + "SELECT 1 "
            + " FROM tblOutletRoutes olr "
            + "INNER JOIN tblRoutes r ON olr.Route_Id = r.Route_Id "
            + " WHERE olr.OL_Id = o.OL_Id AND r.OrgStructureID = oo.OrgStructureID ) "
            + ") sortColumns ON sortColumns.OL_Id = od.OL_Id"
            + " WHERE 1 [ROUTE_FILTER] [SEARCH_CONDITION]"
            + " ORDER BY [SORT_CONDITION]"
            + ") l "
            + "CROSS JOIN (SELECT CurrencyShortName FROM "
            + "tblCurrencies WHERE tblCurrencies.CurrencyID = "
            + "(SELECT tblCountry.CurrencyID FROM tblCountry) LIMIT 1) cur";

    /**
     * Returns customers whose summed debt over the [debtConfig] rows is nonzero, or whose
     * MaximalDebt is above 0. The EXISTS test on detail rows with nonzero Qty for the outlet also
     * admits a customer.
     */
    private static final String GET_CUST_LIST_WITH_DEBTS_BY_OUTLET =
            "SELECT c.Cust_Id, c.Cust_Name " +
                    "FROM tblCustomers c " +
                    "INNER JOIN (" +
                    "SELECT sum(Debt) Debt, " +
                    "Cust_Id, " +
                    "MaximalDebt maxDept " +
                    "FROM tblOutletDebts WHERE [debtConfig] " +
                    "GROUP BY Cust_Id) debts ON c.Cust_Id = debts.Cust_Id " +
                    "WHERE debts.Debt <> 0 OR EXISTS(SELECT 1 FROM tblOutletDebtsDetails WHERE OL_Id=[OL_Id] AND Qty != 0) OR debts.maxDept > 0";

    /**
     * Route filter choices. Pseudo route -2 is offered only when some outlet with status 2 has no
     * route link with status 2. It is followed by routes with an id above -1 that have at least
     * one outlet with status 2. Priority puts -2 first, then the rest are sorted by name.
     */
    private static final String ROUTE_FILTER_SQL = "" +
            "SELECT 0 FilterIntId, Route_Id FilterStringId, RouteName FilterValue " +
            "FROM ( " +
            "SELECT r.Route_Id, r.RouteName, 2 Priority " +
            "FROM tblRoutes r " +
            "WHERE r.Route_Id = -2 AND (SELECT COUNT(o.OL_Id) FROM tblOutlets o WHERE o.Status = 2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes tor WHERE tor.OL_Id = o.OL_Id AND tor.Status = 2))<>0 " +
            "UNION ALL " +
            "SELECT r.Route_Id, r.RouteName, 3 Priority " +
            "FROM tblRoutes r " +
            "LEFT JOIN tblOutletRoutes tor ON (r.Route_Id = tor.Route_Id AND tor.Status = 2) " +
            "WHERE r.Route_Id > -1 AND (SELECT COUNT(o.OL_Id) FROM tblOutlets o WHERE o.OL_Id = tor.OL_Id AND o.Status = 2)<>0 " +
            "GROUP BY r.Route_Id ) " +
            "ORDER BY Priority, RouteName ASC";

    // SQL for outlet debts - search criteria
    private static final String[] SEARCH_PROJECTION_BY_OUTLET = new String[]{
            "o.OLTradingName",
            "o.OLName",
            "o.OlAddress",
            "o.OlDeliveryAddress",
            "o.OL_Id",
            "o.Ol_Code"
    };

    /**
     * Columns searched in parent-company mode, matched against the pc alias of the pcomp queries.
     */
    private static final String[] SEARCH_PROJECTION_BY_PCOMP = new String[]{
            "pc.PComp_Name",
            "pc.Pcomp_Code",
            "pc.PComp_addr"
    };

    /**
     * Returns the outlet's parent company, or '-' when the column is null.
     */
    private static final String GET_OUTLET_PARENT_COMPANY_SQL = "SELECT ifnull(ParentComp_Id, '-') ParentComp_Id " +
            " FROM tblOutlets" +
            " WHERE OL_Id=[OL_Id]";

    /**
     * Used by createTempTable when the stored table definition differs, so that CREATE_TEMP_TABLE
     * builds it again.
     */
    private static final String DROP_TEMP_TABLE =
            "DROP TABLE IF EXISTS tmpOutletDebtsDetails";

    /**
     * Used when the stored definition matches: the table is kept and only the previous rows are
     * removed.
     */
    private static final String DELETE_FROM_TEMP_TABLE =
            "DELETE FROM tmpOutletDebtsDetails";

    /**
     * DebtType_Id is the primary key, so every tree node id must be unique; the templates build
     * ids from PComp, org structure and type for this reason. The text of this statement is also
     * compared with sqlite_master, so any edit makes the next build drop and recreate the table.
     */
    private static final String CREATE_TEMP_TABLE =
            "CREATE TABLE IF NOT EXISTS tmpOutletDebtsDetails(" +
                    "DebtType_Id text not null primary key, DebtTypeParent_Id text not null, Date datetime, PlanPayDate datetime, " +
                    "Comment text, Debt text, Qty int, Invoice_No text, HasSubItems int, InvoiceSum real, Invoice_Id text, DebtOverdueDelay int, DbPositionId int, SubItemsCount int, SortId text)";

    /**
     * Finds the parent company of the outlet's detail row that has a given invoice number.
     */
    private static final String GET_PARENT_COMPANY_FROM_DEBT_DETAILS_SQL = "SELECT Pcomp_id" +
            " FROM tblOutletDebtsDetails" +
            " WHERE OL_Id = [OL_Id] AND Invoice_No = '[Invoice_No]'";

    /**
     * The recursive CTE debtsDetails starts from the selected detail rows, each under its debt
     * type with SubItems 0. For every row it adds a row for that type, placed under the type's own
     * parent (top when none) with the same amounts and SubItems 1. Every detail amount therefore
     * reaches each ancestor type. The insert groups rows into unique ids: PComp@Org@Type type
     * nodes, PComp@Org@top org nodes under PComp@top, and one PComp@top node per company under
     * summary. Debts are summed and formatted, and SubItemsCount sums the flags. SortId is the org
     * id for org nodes and the pcomp id for company nodes.
     */
    private static final String UPDATE_TEMP_TABLE_GENERAL =
            "WITH debtsDetails(" +
                    "DebtType_Id, " +
                    "DebtTypeParent_Id, " +
                    "Date, " +
                    "PlanPayDate, " +
                    "Comment, " +
                    "Debt, " +
                    "Qty, " +
                    "Invoice_No, " +
                    "InvoiceSum, " +
                    "Invoice_Id, " +
                    "DebtOverdueDelay, " +
                    "OrgStructureID, " +
                    "OrgStructureName, " +
                    "PComp_Id, " +
                    "DbPositionId, " +
                    "SubItems, " +
                    "OL_Id) " +
                    "AS (" +
                    "SELECT od.DebtDet_Id," +
                    "DebtType_id," +
                    "Date," +
                    "PlanPayDate," +
                    "Comment," +
                    "Debt," +
                    "Qty," +
                    "Invoice_No," +
                    "InvoiceSum," +
                    "Invoice_Id," +
                    "DebtOverdueDelay," +
                    "ifnull(OrgStructureID,'[others_uid]')," +
                    "ifnull(OrgStructureName,'[others_label]')," +
                    "ifnull(PComp_Id,'[others_uid]')," +
                    "od.rowId DbPositionId," +
                    "0 SubItems, " +
                    "OL_Id " +
                    "FROM tblOutletDebtsDetails od " +
                    "WHERE [olSelectionCondition] [payDateCondition] " +
                    "UNION ALL " +
                    "SELECT t.DebtType_id," +
                    "ifnull(t.DebtTypeParent_Id,'[top_type]')," +
                    "null," +
                    "null," +
                    "t.DebtType_Name," +
                    "d.Debt," +
                    "d.Qty," +
                    "null," +
                    "0," +
                    "null," +
                    "d.DebtOverdueDelay," +
                    "d.OrgStructureID," +
                    "d.OrgStructureName, " +
                    "d.PComp_Id," +
                    "d.DbPositionId," +
                    "1, " +
                    "d.OL_Id " +
                    "FROM debtsDetails d, " +
                    "tblDebtTypes t WHERE d.DebtTypeParent_Id=t.DebtType_id) " +
                    "INSERT INTO tmpOutletDebtsDetails(" +
                    "DebtType_Id, " +
                    "DebtTypeParent_Id, " +
                    "Date, " +
                    "PlanPayDate, " +
                    "Comment, " +
                    "Debt, " +
                    "Qty, " +
                    "Invoice_No, " +
                    "HasSubItems, " +
                    "InvoiceSum, " +
                    "Invoice_Id, " +
                    "DebtOverdueDelay, " +
                    "DbPositionId, " +
                    "SubItemsCount, " +
                    "SortId) " +
                    "SELECT DebtType_Id," +
                    "DebtTypeParent_Id," +
                    "Date," +
                    "PlanPayDate," +
                    "Comment," +
                    "ifnull(substr(Debt,1,Debt<0)||CAST(abs(Debt) AS int)||'.'||substr('000'||CAST(abs(Debt)*100+0.5 AS int),-2,2), 0.0) Debt," +
                    "CAST(Qty as int) Qty," +
                    "ifnull(Invoice_No,'') Invoice_No," +
                    "(SubItems > 0) HasSubItems," +
                    "ifnull(InvoiceSum, 0.0) InvoiceSum," +
                    "ifnull(odd.Invoice_Id,'') Invoice_Id," +
                    "ifnull(odd.DebtOverdueDelay, 0.0) DebtOverdueDelay," +
                    "odd.DbPositionId DbPositionId," +
                    "SubItems SubItemsCount, " +
                    "SortId " +
                    "FROM (" +
                    "SELECT PComp_Id||'@'||" +
                    "OrgStructureID||'@'||" +
                    "DebtType_Id DebtType_Id," +
                    "PComp_Id||'@'||" +
                    "OrgStructureID||'@'||" +
                    "DebtTypeParent_Id DebtTypeParent_Id," +
                    "max(Date) Date," +
                    "max(PlanPayDate) PlanPayDate," +
                    "max(Comment) Comment," +
                    "CAST(sum(Debt) AS text) Debt," +
                    "sum(Qty) Qty," +
                    "max(Invoice_No) Invoice_No," +
                    "sum(InvoiceSum) InvoiceSum," +
                    "max(Invoice_Id) Invoice_Id," +
                    "max(DebtOverdueDelay) DebtOverdueDelay," +
                    "'' SortId," +
                    "DbPositionId," +
                    "sum(SubItems) SubItems " +
                    "FROM debtsDetails " +
                    "GROUP BY " +
                    "PComp_Id, " +
                    "OrgStructureID, " +
                    "DebtTypeParent_Id, " +
                    "DebtType_Id " +
                    "UNION ALL " +
                    "SELECT PComp_Id || '@' || " +
                    "OrgStructureID || '@' || " +
                    "'[top_type]'," +
                    "PComp_Id || '@' || " +
                    "'[top_type]'," +
                    "null," +
                    "null," +
                    "max(OrgStructureName)," +
                    "CAST(sum(Debt) AS text)," +
                    "sum(Qty)," +
                    "null," +
                    "0," +
                    "null," +
                    "max(DebtOverdueDelay)," +
                    "OrgStructureID," +
                    "DbPositionId," +
                    "sum(SubItems) " +
                    "FROM debtsDetails " +
                    "WHERE DebtTypeParent_Id = '[top_type]' " +
                    "GROUP BY " +
                    "PComp_Id, " +
                    "OrgStructureID " +
                    "UNION ALL " +
                    "SELECT d.PComp_Id ||'@'||'[top_type]'," +
                    "'[summary_type]'," +
                    "null," +
                    "null," +
                    "max(ifnull(pc.Pcomp_Name,'[others_label]')), " +
                    "sum(Debt)," +
                    "sum(Qty)," +
                    "null," +
                    "0," +
                    "null," +
                    "max(DebtOverdueDelay)," +
                    "d.PComp_Id," +
                    "d.DbPositionId," +
                    "sum(d.SubItems) " +
                    "FROM debtsDetails d " +
                    "LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = d.PComp_Id " +
                    "WHERE d.DebtTypeParent_Id='[top_type]' " +
                    "GROUP BY d.PComp_Id) odd";

    private static final String UPDATE_TEMP_TABLE_PARENT_COMPANY =
            "WITH debtsDetails(" +
                    "DebtType_Id, " +
                    "DebtTypeParent_Id, " +
                    "Date, " +
                    "PlanPayDate, " +
                    "Comment, " +
                    "Debt, " +
                    "Qty, " +
                    "Invoice_No, " +
                    "InvoiceSum, " +
                    "Invoice_Id, " +
                    "DebtOverdue, " +
                    "DebtOverdueDelay, " +
                    "OrgStructureID, " +
                    "OrgStructureName, " +
                    "PComp_Id, " +
                    "DbPositionId, " +
                    "SubItems, " +
                    "OL_Id) " +
                    "AS (" +
                    "SELECT od.DebtDet_Id," +
                    "DebtType_id," +
                    "Date," +
                    "PlanPayDate," +
                    "Comment," +
                    "Debt," +
                    "Qty," +
                    "Invoice_No," +
                    "InvoiceSum," +
                    "Invoice_Id," +
                    "DebtOverdue DebtOverdue," +
                    "DebtOverdueDelay," +
                    "ifnull(OrgStructureID,'[others_uid]')," +
                    "ifnull(OrgStructureName,'[others_label]')," +
                    "ifnull(PComp_Id,'[others_uid]')," +
                    "od.rowId DbPositionId," +
                    "0 SubItems, " +
                    "OL_Id " +
                    "FROM tblOutletDebtsDetails od " +
                    "WHERE [olSelectionCondition] [payDateCondition] " +
                    "UNION ALL " +
                    "SELECT t.DebtType_id," +
                    "ifnull(t.DebtTypeParent_Id,'[top_type]')," +
                    "null," +
                    "null," +
                    "t.DebtType_Name," +
                    "d.Debt," +
                    "d.Qty," +
                    "null," +
                    "0," +
                    "null," +
                    "d.DebtOverdue DebtOverdue," +
                    "d.DebtOverdueDelay," +
                    "d.OrgStructureID," +
                    "d.OrgStructureName, " +
                    "d.PComp_Id," +
                    "d.DbPositionId," +
                    "1, " +
                    "d.OL_Id " +
                    "FROM debtsDetails d, " +
                    "tblDebtTypes t WHERE d.DebtTypeParent_Id=t.DebtType_id) " +
                    "INSERT INTO tmpOutletDebtsDetails(" +
                    "DebtType_Id, " +
                    "DebtTypeParent_Id, " +
                    "Date, " +
                    "PlanPayDate, " +
                    "Comment, " +
                    "Debt, " +
                    "Qty, " +
                    "Invoice_No, " +
                    "HasSubItems, " +
                    "InvoiceSum, " +
                    "Invoice_Id, " +
                    "DebtOverdueDelay, " +
                    "DbPositionId, " +
                    "SubItemsCount, " +
                    "SortId) " +
                    "SELECT DebtType_Id," +
                    "DebtTypeParent_Id," +
                    "Date," +
                    "PlanPayDate," +
                    "ifnull(Comment," +
                    "CAST(ifnull(substr(DebtOverdue,1,DebtOverdue<0)||CAST(abs(DebtOverdue) AS int)||'.'||" +
                    "substr('000'||CAST(abs(DebtOverdue)*100+0.5 AS int),-2,2), 0.0) AS text)) Comment," +
                    "ifnull(substr(Debt,1,Debt<0)||CAST(abs(Debt) AS int)||'.'||substr('000'||CAST(abs(Debt)*100+0.5 AS int),-2,2), 0.0) Debt," +
                    "CAST(Qty as int) Qty," +
                    "ifnull(Invoice_No,'') Invoice_No," +
                    "HasSubItems," +
                    "ifnull(InvoiceSum, 0.0) InvoiceSum," +
                    "ifnull(odd.Invoice_Id,'') Invoice_Id," +
                    "ifnull(odd.DebtOverdueDelay, 0.0) DebtOverdueDelay," +
                    "odd.DbPositionId DbPositionId," +
                    "0 SubItemsCount, " +
                    "SortId " +
                    "FROM (" +
                    "SELECT PComp_Id || '@' || " +
                    "OrgStructureID || '@' || " +
                    "DebtType_Id DebtType_Id," +
                    "PComp_Id||'@'||" +
                    "OrgStructureID||'@'||" +
                    "DebtTypeParent_Id DebtTypeParent_Id," +
                    "max(Date) Date," +
                    "max(PlanPayDate) PlanPayDate," +
                    "max(Comment) Comment," +
                    "CAST(sum(Debt) AS text) Debt," +
                    "sum(Qty) Qty," +
                    "null Invoice_No," +
                    "null InvoiceSum," +
                    "null Invoice_Id," +
                    "sum(DebtOverdue) DebtOverdue," +
                    "max(DebtOverdueDelay) DebtOverdueDelay," +
                    "'' SortId," +
                    "DbPositionId," +
                    "1 HasSubItems " +
                    "FROM debtsDetails " +
                    "GROUP BY " +
                    "PComp_Id, " +
                    "OrgStructureID, " +
                    "DebtType_Id " +
                    "HAVING max(Date) IS NULL " +
                    "UNION ALL " +
                    "SELECT PComp_Id || '@' || " +
                    "OrgStructureID || '@' || " +
                    "DebtTypeParent_Id || '@' || " +
                    "date(ifnull(PlanPayDate, 0.0)) " +
                    "DebtType_Id," +
                    "PComp_Id||'@'||" +
                    "OrgStructureID||'@'||" +
                    "DebtTypeParent_Id DebtTypeParent_Id," +
                    "max(Date) Date," +
                    "PlanPayDate PlanPayDate," +
                    "null Comment," +
                    "CAST(sum(Debt) AS text) Debt," +
                    "sum(Qty) Qty," +
                    "null Invoice_No," +
                    "null InvoiceSum," +
                    "null Invoice_Id," +
                    "sum(DebtOverdue) DebtOverdue," +
                    "max(DebtOverdueDelay) DebtOverdueDelay," +
                    "'' SortId," +
                    "DbPositionId," +
                    "1 HasSubItems " +
                    "FROM debtsDetails " +
                    "GROUP BY " +
                    "PComp_Id, " +
                    "OrgStructureID, " +
                    "DebtTypeParent_Id, " +
                    "PlanPayDate " +
                    "HAVING max(Date) IS NOT NULL " +
                    "UNION ALL " +
                    "SELECT PComp_Id || '@' || " +
                    "OrgStructureID || '@' || " +
                    "DebtTypeParent_Id || '@' || " +
                    "date(ifnull(PlanPayDate, 0.0)) || " +
                    "'@' || " +
                    "OL_Id " +
                    "DebtType_Id," +
                    "PComp_Id||'@'||" +
                    "OrgStructureID||" +
                    " '@' || " +
                    "DebtTypeParent_Id||'@'||" +
                    "date(ifnull(PlanPayDate, 0.0)) DebtTypeParent_Id," +
                    "max(Date) Date," +
                    "max(PlanPayDate) PlanPayDate," +
                    "null Comment," +
                    "CAST(sum(Debt) AS text) Debt," +
                    "sum(Qty) Qty," +
                    "ifnull(o.OLName, '-') Invoice_No," +
                    "null InvoiceSum," +
                    "ifnull(o.OLAddress, '-') Invoice_Id," +
                    "sum(DebtOverdue) DebtOverdue," +
                    "max(DebtOverdueDelay) DebtOverdueDelay," +
                    "'' SortId," +
                    "DbPositionId," +
                    "1 HasSubItems " +
                    "FROM debtsDetails dd " +
                    "LEFT JOIN (SELECT OL_Id Id, OLName, OLAddress FROM tblOutlets) o on dd.OL_Id=o.Id " +
                    "GROUP BY " +
                    "PComp_Id, " +
                    "OrgStructureID, " +
                    "DebtTypeParent_Id, " +
                    "PlanPayDate, " +
                    "OL_Id " +
                    "HAVING max(Date) IS NOT NULL " +
                    "UNION ALL " +
                    "SELECT PComp_Id || '@' || " +
                    "OrgStructureID || '@' || " +
                    "DebtTypeParent_Id || '@' || " +
                    "date(ifnull(PlanPayDate, 0.0)) || " +
                    "'@' || " +
                    "OL_Id || '@' || " +
                    "Invoice_No DebtType_Id," +
                    "PComp_Id||'@'||" +
                    "OrgStructureID||" +
                    " '@' || " +
                    "DebtTypeParent_Id||'@'||" +
                    "date(ifnull(PlanPayDate, 0.0))|| '@' || " +
                    "OL_Id " +
                    "DebtTypeParent_Id," +
                    "max(Date) Date," +
                    "max(PlanPayDate) PlanPayDate," +
                    "null Comment," +
                    "CAST(sum(Debt) AS text) Debt," +
                    "sum(Qty) Qty," +
                    "max(Invoice_No) Invoice_No," +
                    "sum(InvoiceSum) InvoiceSum," +
                    "max(Invoice_Id) Invoice_Id," +
                    "sum(DebtOverdue) DebtOverdue," +
                    "max(DebtOverdueDelay) DebtOverdueDelay," +
                    "'' SortId," +
                    "DbPositionId," +
                    "0 HasSubItems " +
                    "FROM debtsDetails " +
                    "GROUP BY " +
                    "PComp_Id, " +
                    "OrgStructureID, " +
                    "DebtTypeParent_Id, " +
                    "PlanPayDate, " +
                    "OL_Id, " +
                    "Invoice_Id " +
                    "HAVING max(Date) IS NOT NULL " +
                    "UNION ALL " +
                    "SELECT PComp_Id || '@' || " +
                    "OrgStructureID || '@' || " +
                    "'[top_type]'," +
                    "PComp_Id || '@' || " +
                    "'[top_type]'," +
                    "null," +
                    "null," +
                    "max(OrgStructureName)," +
                    "CAST(sum(Debt) AS text)," +
                    "sum(Qty)," +
                    "null," +
                    "0," +
                    "null," +
                    "sum(DebtOverdue) DebtOverdue," +
                    "max(DebtOverdueDelay)," +
                    "OrgStructureID," +
                    "DbPositionId," +
                    "1 HasSubItems " +
                    "FROM debtsDetails " +
                    "WHERE DebtTypeParent_Id = '[top_type]' " +
                    "GROUP BY " +
                    "PComp_Id, " +
                    "OrgStructureID " +
                    "UNION ALL " +
                    "SELECT d.PComp_Id ||'@'||'[top_type]'," +
                    "'[summary_type]'," +
                    "null," +
                    "null," +
                    "max(ifnull(pc.Pcomp_Name,'[others_label]')), " +
                    "sum(Debt)," +
                    "sum(Qty)," +
                    "null," +
                    "0," +
                    "null," +
                    "sum(DebtOverdue) DebtOverdue," +
                    "max(DebtOverdueDelay)," +
                    "d.PComp_Id," +
                    "d.DbPositionId," +
                    "1 HasSubItems " +
                    "FROM debtsDetails d " +
                    "LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = d.PComp_Id " +
                    "WHERE d.DebtTypeParent_Id='[top_type]' " +
                    "GROUP BY d.PComp_Id) odd";

    /**
     * Returns the lowest PComp_Id linked to the outlet.
     */
    private static final String GET_FIRST_PCOMP_SQL = "SELECT PComp_Id" +
            " FROM tblOutletByParentCompanies" +
            " WHERE OL_Id = [OL_Id] " +
            "ORDER BY PComp_Id " +
            "LIMIT 1";

    /**
     * Returns the outlet's distribution centre, or the outlet's own id when it has none.
     */
    private static final String GET_JUNCTION_OUTLET_SQL = "SELECT ifnull(OLDistributionCentre, [OL_Id]) OLDistributionCentre" +
            " FROM tblOutlets" +
            " WHERE OL_Id = [OL_Id]";

    /**
     * Returns the companies linked to the outlet, with debt rounded to two places; ifnull inside
     * the sum gives 0 for companies without detail rows. The join is not limited to the outlet, so
     * Debt covers the detail rows of every outlet of that company.
     */
    private static final String GET_PARENT_COMPANIES_SQL =
            "SELECT pc.PComp_Id PComp_Id, pc.PComp_addr PComp_addr," +
                    " pc.PComp_Name PComp_Name," +
                    " round(sum(ifnull(odd.Debt, 0)), 2)Debt FROM " +
                    "tblParentCompanies pc " +
                    "LEFT JOIN tblOutletDebtsDetails odd " +
                    "ON odd.Pcomp_id IS NOT NULL " +
                    "AND pc.PComp_Id = odd.Pcomp_id " +
                    "WHERE pc.Pcomp_id IN" +
                    " (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id = [OL_Id])" +
                    " GROUP BY pc.PComp_Id" +
                    " ORDER BY pc.PComp_Id";

    /**
     * Sums today's payments with SyncStatus 1 for the outlet that were booked on the debt id or
     * paid the invoice; the result is 0.0 when there are none.
     */
    private static final String GET_ITEM_REFRESHED_PAYMENT_SUM_SQL =
            "SELECT ifnull(sum(TotalSum + VAT_Sum), 0.0) TodayPaymentSum" +
                    " FROM tblPayments p" +
                    " WHERE p.OL_Id=[OL_Id]" +
                    " AND date('now','localtime')=date(p.PaymentReceivedDate)" +
                    " AND p.SyncStatus = 1" +
                    " AND (p.Debt_id='[DebtType_Id]'" +
                    " OR EXISTS(SELECT 1 FROM tblInvoicePayments ip WHERE ip.PaymentID = p.PaymentID" +
                    " AND ip.Invoice_Id = '[Invoice_Id]'))";

    /**
     * Counts the parent companies linked to the outlet.
     */
    private static final String GET_PCOMP_QUANTITY_SQL = "SELECT count(PComp_Id) PcompIdCnt" +
            " FROM tblOutletByParentCompanies" +
            " WHERE OL_Id = [OL_Id]";

    /**
     * Not instantiable; all access is through the static methods.
     */
    private DbDebts() {
    }


    /**
     * Reads the first tree level, since lvl 0 gives Level 1.
     */
    public static List<DebtMLItemModel> getDebtMLList(long outletId, String debtTypeId) {
        return getDebtMLList(outletId, debtTypeId, 0);
    }

    /**
     * Reads the table that createTempTable fills, so createTempTable must run first for the same
     * outlet and settings.
     */
    public static List<DebtMLItemModel> getDebtMLList(long outletId, String debtTypeParentId, int lvl) {
        return DebtMLItemDao.get().getDebtMLItemList(getDebtMLQuery(outletId, debtTypeParentId, lvl));
    }

    /**
     * Returns SQL, not a result. For example custId 5 gives " AND Cust_id=5", while ANY_CUSTOMER
     * adds no condition.
     */
    public static String getDebtShortInfo(long outletId, int custId) {
        String custIdFilter = (custId == ANY_CUSTOMER) ?
                "" : (" AND Cust_id=" + Integer.toString(custId));
        // [debtConfig] is replaced first because its fragments contain [OL_Id], which only then
        // receives the outlet id.
        return GET_DEBT_SHORT_INFO.replace("[debtConfig]",
                getDebtConfig())
                .replace("[OL_Id]", Long.toString(outletId))
                .replace("[Cust_Id]", custIdFilter);
    }

    /**
     * Returns SQL for a one-row debt summary of one customer, in pcomp or outlet layout. The
     * junction outlet is used only when the distribution-centre display is on and both pcomp
     * settings are off; otherwise the outlet's own id is used.
     */
    public static String getDebtFullInfo(long outletId, String pcompId, int custId) {
        boolean isShowDebtForDc = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
        boolean isDebtByPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
        boolean isShowCurrentDebt = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();

        long junctionOutletId;
        if (isShowDebtForDc && !isDebtByPComp && !isShowCurrentDebt)
            junctionOutletId = getJunctionOutlet(outletId);
        else
            junctionOutletId = outletId;

        String debtFullInfoQuery;
        String whereCondition;
        if (isDebtByPComp) {
            debtFullInfoQuery = GET_DEBT_FULL_INFO_BY_PCOMP;
            // In tree mode 0 all of the customer's rows for the pcomp count. In any other mode
            // only rows of outlets that have detail rows for this customer and pcomp count.
            whereCondition = Preferences.getObj().I_DEBTS_TREE_MODE.get() == 0 ? "AND Cust_id=[Cust_Id]" :
                    "AND Cust_id=[Cust_Id] AND OL_Id IN " +
                            "(SELECT odd.OL_Id FROM tblOutletDebtsDetails odd " +
                            "WHERE odd.Cust_Id=[Cust_Id] AND odd.PComp_Id='[PComp_Id]') ";
        } else {
            debtFullInfoQuery = GET_DEBT_FULL_INFO_BY_OUTLET;
            whereCondition = "AND Cust_id=[Cust_Id]";
        }

        // [WHERE_CONDITION] is replaced before [Cust_Id] and [PComp_Id] because the condition
        // contains both. An empty pcompId leaves an empty quoted literal, and escapeLiteral is not
        // called for it.
        return debtFullInfoQuery.replace("[ADDITIONAL_FIELDS]", "")
                .replace("[CUSTOMER_ID_FIELD]", "")
                .replace("[WHERE_CONDITION]", whereCondition)
                .replace("[GROUP_CONDITION]", "")
                .replace("[JOIN_CONDITION]", "")
                .replace("[OL_Id]", Long.toString(outletId))
                .replace("[junctionOutletId]", Long.toString(junctionOutletId))
                .replace("[PComp_Id]", TextUtils.isEmpty(pcompId) ? "" : escapeLiteral(pcompId))
                .replace("[Cust_Id]", Integer.toString(custId));
    }

    /**
     * Returns the debt summary per customer rather than for one customer: Cust_Id and Cust_Name
     * are added and no customer filter is applied.
     */
    public static List<DebtsModel> getDebtFullInfo(long outletId, String pcompId) {
        boolean isShowDebtForDc = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
        boolean isDebtByPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
        boolean isShowCurrentDebt = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();

        long junctionOutletId;
        if (isShowDebtForDc && !isDebtByPComp && !isShowCurrentDebt)
            junctionOutletId = getJunctionOutlet(outletId);
        else
            junctionOutletId = outletId;

        String debtFullInfoQuery;
        if (isDebtByPComp) {
            // The subquery groups by customer, and GROUP BY od.Cust_Id is appended to the outer
            // query. Without it, the aggregate Name would collapse all customers into one row.
            debtFullInfoQuery = GET_DEBT_FULL_INFO_BY_PCOMP
                    .replace("[ADDITIONAL_FIELDS]", ", od.Cust_Id Cust_Id, c.Cust_Name Cust_Name ")
                    .replace("[CUSTOMER_ID_FIELD]", ", Cust_Id Cust_Id ")
                    .replace("[WHERE_CONDITION]", "")
                    .replace("[GROUP_CONDITION]", ", Cust_Id")
                    .replace("[JOIN_CONDITION]", "LEFT JOIN tblCustomers c ON od.Cust_Id = c.Cust_Id") + " GROUP BY od.Cust_Id";
        } else {
            // The subquery is grouped per customer, so the left join gives one row per customer;
            // an outlet with no debt rows gives a single row with a null customer.
            debtFullInfoQuery = GET_DEBT_FULL_INFO_BY_OUTLET
                    .replace("[ADDITIONAL_FIELDS]", ", od.Cust_Id Cust_Id, c.Cust_Name Cust_Name ")
                    .replace("[CUSTOMER_ID_FIELD]", ", Cust_Id Cust_Id ")
                    .replace("[WHERE_CONDITION]", "")
                    .replace("[GROUP_CONDITION]", "GROUP BY Cust_Id")
                    .replace("[JOIN_CONDITION]", "LEFT JOIN tblCustomers c ON od.Cust_Id = c.Cust_Id");
        }

        // No [Cust_Id] remains to replace, because the where condition was emptied above.
        debtFullInfoQuery = debtFullInfoQuery
                .replace("[OL_Id]", Long.toString(outletId))
                .replace("[junctionOutletId]", Long.toString(junctionOutletId))
                .replace("[PComp_Id]", TextUtils.isEmpty(pcompId) ? "" : escapeLiteral(pcompId));

        // Rows are read by DebtsDao from the final query.
        return DebtsDao.get().getDebtsList(debtFullInfoQuery);
    }

    /**
     * Returns SQL; [debtConfig] is replaced before [OL_Id] for the same reason as in
     * getDebtShortInfo.
     */
    public static String getCustListWithDebts(long outletId) {
        return GET_CUST_LIST_WITH_DEBTS_BY_OUTLET.replace("[debtConfig]", getDebtConfig())
                .replace("[OL_Id]", Long.toString(outletId));
    }

    /**
     * Chooses the tblOutletDebts rows that belong to the outlet. With pcomp and current debt both
     * on, it takes rows of every pcomp linked to the outlet. With pcomp alone, it takes rows of
     * the outlet's parent company. With current debt alone, it takes the outlet's rows for its
     * linked pcomps. Otherwise it takes the outlet's rows, or its distribution centre's rows when
     * that display is on. Every fragment still holds [OL_Id].
     */
    private static String getDebtConfig() {
        return Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get() ?
                (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() ?
                        "Pcomp_id IN (SELECT Pcomp_id " + "FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id])" :
                        "Pcomp_id=(SELECT ParentComp_Id " + "FROM tblOutlets " + "WHERE OL_Id=[OL_Id])") :
                (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() ?
                        "OL_Id=[OL_Id] AND Pcomp_id IN (SELECT Pcomp_id " + "FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id])" :
                        (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() ?
                                "OL_Id=(SELECT ifnull(OLDistributionCentre,[OL_Id]) OLDistributionCentre" + " FROM tblOutlets WHERE OL_Id = [OL_Id])" :
                                "OL_Id=[OL_Id]"
                        ));
    }

    /**
     * Runs the short-info query and reads column 1, CanSale. An aggregate without GROUP BY returns
     * one row and ifnull defaults to 1, so an outlet without debt rows can sell. The result is
     * false when max(CanSale) is 0 or no row is read.
     */
    public static boolean canSale(long outletId, int custId) {
        boolean retValue = false;
        try (Cursor cursor = MainDbProvider.query(DbDebts.getDebtShortInfo(outletId, custId))) {
            if ((cursor != null)
                    && cursor.moveToFirst()) {
                retValue = (cursor.getInt(1) != 0);
            }
        }

        return retValue;
    }

    /**
     * Both ids are escaped because they are placed inside quoted literals.
     */
    public static Double getItemRefreshedPaymentSum(long outletId, String paymentSumDebtType, String invoiceId) {
        String sqlCommand = GET_ITEM_REFRESHED_PAYMENT_SUM_SQL
                .replace("[OL_Id]", Long.toString(outletId))
                .replace("[DebtType_Id]", escapeLiteral(paymentSumDebtType))
                .replace("[Invoice_Id]", escapeLiteral(invoiceId));
        return MainDbProvider.queryForDouble(sqlCommand);
    }

    /**
     * Returns "-" both when the SQL ifnull applies and when the query yields null.
     */
    public static String getOutletParentCompany(long outletId) {
        String parentCompanyId = MainDbProvider.queryForString(
                GET_OUTLET_PARENT_COMPANY_SQL.replace("[OL_Id]", Long.toString(outletId)));
        return (parentCompanyId == null) ? "-" : parentCompanyId;
    }

    /**
     * The SQL already falls back to the outlet's own id when there is no distribution centre.
     */
    public static long getJunctionOutlet(long outletId) {
        return MainDbProvider.queryForLong(outletId,
                GET_JUNCTION_OUTLET_SQL.replace("[OL_Id]", Long.toString(outletId))
        );
    }

    /**
     * Returns "" when the outlet has no parent-company link.
     */
    public static String getFirstPcomp(long outletId) {
        String pcompId = MainDbProvider.queryForString(
                GET_FIRST_PCOMP_SQL.replace("[OL_Id]", Long.toString(outletId)));
        return (pcompId == null) ? "" : pcompId;
    }

    /**
     * The debtTypeId argument is matched against Invoice_No; returns "" when no detail row
     * matches.
     */
    public static String getPcompFromDebtDetails(long outletId, String debtTypeId) {
        String pcompId = MainDbProvider.queryForString(
                GET_PARENT_COMPANY_FROM_DEBT_DETAILS_SQL.replace("[OL_Id]", Long.toString(outletId))
                        .replace("[Invoice_No]", escapeLiteral(debtTypeId)));
        return (pcompId == null) ? "" : pcompId;
    }

    /**
     * Returns the number of parent companies linked to the outlet.
     */
    public static int getPcompQuantity(long outletId) {
        return MainDbProvider.queryForInt(
                GET_PCOMP_QUANTITY_SQL.replace("[OL_Id]", Long.toString(outletId)));
    }

    /**
     * Shares its SQL with getParentCompanies; only the row model built from each cursor row
     * differs.
     */
    public static List<PaymentFragment.LegalFaceModel> getLegalFace(long outletId) {
        return MainDbProvider.queryForList(PaymentFragment.LegalFaceModel::new,
                GET_PARENT_COMPANIES_SQL.replace("[OL_Id]", Long.toString(outletId)));
    }

    /**
     * Uses the same query as getLegalFace, mapped to the chooser's model.
     */
    public static List<ParentCompaniesChoiceAdapter.ParentCompaniesModel> getParentCompanies(long outletId) {
        return MainDbProvider.queryForList(ParentCompaniesChoiceAdapter.ParentCompaniesModel::new,
                GET_PARENT_COMPANIES_SQL.replace("[OL_Id]", Long.toString(outletId)));
    }

    /**
     * Builds the list SQL at once; rows are read later through getItems.
     */
    public static DbDebtsListCmd createDebtsList(int custId, long routeFilter, double filterDate, String searchStr, String sortStr) {
        return new DbDebtsListCmd(custId, routeFilter, filterDate, searchStr, sortStr);
    }

    /**
     * Returns the formatted total with the currency name. It uses the same setting logic as
     * DbDebtsListCmd.update, with a fixed sort on OL_Id.
     */
    public static String getTotalDebt(int custId, long routeFilter, double filterDate, String searchStr) {
        boolean isDebtByPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
        boolean isDebtActualForCurrentPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
        boolean isShowTotalForMainOffice = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
        String ol_idFilter;
        String groupByCondition;

        // In distribution-centre mode each outlet row shows its centre's debt. Only rows whose
        // OLDistributionCentre is null are summed, so each centre's debt is counted once.
        if (!(isDebtByPComp) && !(isDebtActualForCurrentPcomp) && isShowTotalForMainOffice) {
            ol_idFilter = "od.OL_Id = (SELECT ifnull(oo.OLDistributionCentre, oo.OL_Id) FROM tblOutlets oo WHERE oo.OL_Id = o.OL_Id)";
            groupByCondition = "WHERE OLDistributionCentre IS NULL";
        } else {
            ol_idFilter = "o.OL_Id = od.OL_Id";
            groupByCondition = "";
        }

        String query = ((isDebtByPComp)) ? (GET_DEBT_TOTAL_BY_PCOMP) : (GET_DEBT_TOTAL_BY_OUTLET);


        // The pcomp template has neither [outletWhereCondition] nor [whereCondition], so those two
        // replacements change nothing there.
        query = query.replace("[Cust_id]", Integer.toString(custId))
                .replace("[outletWhereCondition]", ol_idFilter)
                .replace("[ROUTE_FILTER]", getRouteFilterStr(routeFilter))
                .replace("[PAY_DATE_FILTER]", getPayDateFilterStr(filterDate))
                .replace("[SORT_CONDITION]", "OL_Id")
                .replace("[SEARCH_CONDITION]", getSearchStr(searchStr, isDebtByPComp))
                .replace("[whereCondition]", groupByCondition);
        String debtInfo = MainDbProvider.queryForString(query);
        // A null or empty result becomes "0.00 " plus the currency name from DbCountryInfo.
        return TextUtils.isEmpty(debtInfo) ? "0.00 " + DbCountryInfo.getCurrencyName() : debtInfo;
    }

    /**
     * A specific id gives, for example, "AND sortColumns.Route_id = 7". ALL_ROUTES instead keeps
     * an outlet row with no route at all, its lowest Route_Id, or pseudo route -2. This leaves one
     * route row for most outlets.
     */
    private static String getRouteFilterStr(long routeId) {
        return (routeId != ALL_ROUTES) ? "AND sortColumns.Route_id = " + routeId : " AND ((sortColumns.Route_id IS NULL AND " +
                "(SELECT min(Route_Id) " +
                "FROM tblOutletRoutes " +
                "WHERE OL_Id = od.OL_Id) ISNULL) OR sortColumns.Route_id=(" +
                "SELECT min(Route_Id) " +
                "FROM tblOutletRoutes " +
                "WHERE OL_Id=od.OL_Id" +
                ") OR sortColumns.Route_ID =- 2) ";
    }

    /**
     * -1 turns the filter off. Otherwise it keeps details with no plan date or one not later than
     * filterDate. It names alias dd, which only the pcomp templates define; the outlet template
     * has no such placeholder.
     */
    private static String getPayDateFilterStr(double filterDate) {
        return (filterDate != -1) ? " AND (dd.PlanPayDate IS NULL OR dd.PlanPayDate <= " + String.valueOf(filterDate) + ")" : "";
    }

    /**
     * A null or empty search gives no condition. Otherwise Utils.genSearchStr builds one over the
     * outlet or pcomp columns.
     */
    private static String getSearchStr(String searchStr, boolean isParentCompanyMode) {
        String[] searchProjection = isParentCompanyMode ? SEARCH_PROJECTION_BY_PCOMP :
                SEARCH_PROJECTION_BY_OUTLET;

        return TextUtils.isEmpty(searchStr) ? "" : Utils.genSearchStr(searchProjection, searchStr);
    }

    /**
     * Reads SubItemsCount of the first row under the summary level; the result is 0 when there is
     * none. It depends on createTempTable having filled the table.
     */
    public static int getMaxSelectionCount(long outletId) {
        int maxSelectionCount = 0;
        try (Cursor cursor = MainDbProvider.query(getDebtMLQuery(outletId, DbDebts.SUMMARY_LEVEL_TYPE, 0))) {
            if (cursor != null && cursor.moveToFirst()) {
                maxSelectionCount = cursor.getInt(cursor.getColumnIndex("SubItemsCount"));
            }
        }
        return maxSelectionCount;
    }

    /**
     * Rebuilds the debt tree for one outlet, pcomp, customer and plan-date cutoff. pcompId must
     * not be null, since escapeLiteral calls replace on it.
     */
    public static void createTempTable(long outletId, String pcompId, int custId, double dateItem, String topType) {
        Context context = SalesWorksApplication.getContext();

        // The temp table has a primary key, so rows of another outlet must be removed before it's filled again.
        String clearTable = getClean_tmpOutletDebtsDetails_Query();

        // [Cust_id], [OL_Id] and [PComp_Id] inside these fragments are replaced later in the
        // chain.
        String olSelectionCondition;
        boolean isShowDebtForDc = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
        boolean isDebtByPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
        boolean isShowCurrentDebt = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
        if (isDebtByPComp) {
            if (isShowCurrentDebt) {
                // Items of every pcomp linked to the given 'outletId'.
                olSelectionCondition = "Cust_id=[Cust_id] AND Pcomp_id IN " + "(SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id] )";
            } else {
                // For the selected pcomp we show items for every outlet having debts for that pcomp.
                // That's why we need to filter by key account.
                olSelectionCondition =
                        "Cust_id=[Cust_id] AND " +
                                "OL_Id IN (" +
                                "SELECT od.Ol_id FROM tblOutletDebts od INNER JOIN tblParentCompanies pc ON od.PComp_Id=pc.PComp_Id WHERE od.Cust_id=[Cust_id] AND od.PComp_Id='[PComp_Id]' AND (EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ShowDebtsKA' AND Value!=0) OR pc.KeyAccount!=1) )";
            }
        } else if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
            // Items of the given 'outletId' only for its pcomps and for items without a pcomp.
            olSelectionCondition = "Cust_id=[Cust_id] AND OL_Id=[OL_Id] AND ifnull(Pcomp_id, '{00000000-0000-0000-0000-000000000000}') IN " + "(SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[OL_Id] UNION ALL "
                    + "SELECT '{00000000-0000-0000-0000-000000000000}' Pcomp_id ) ";
        } else {
            // All debt details of the outlet (or its distribution center) regardless of the pcomp.
            olSelectionCondition = "OL_Id=[OL_Id] AND Cust_id=[Cust_id]";
        }

        long junctionOutletId;
        // [OL_Id] receives this id, so in distribution-centre mode the tree lists the centre's
        // details.
        if (isShowDebtForDc && !isShowCurrentDebt && !isDebtByPComp)
            junctionOutletId = getJunctionOutlet(outletId);
        else
            junctionOutletId = outletId;

        // The date-split template is used only in pcomp mode with a tree mode other than 0.
        String updateTempTable = (Preferences.getObj().I_DEBTS_TREE_MODE.get() == 0
                || !Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get() ?
                UPDATE_TEMP_TABLE_GENERAL : UPDATE_TEMP_TABLE_PARENT_COMPANY);

        // The statements run in this order: the clear step, then the create, then the insert. A
        // DROP is therefore always followed by recreation. dateItem -1 means no cutoff, and the
        // others label comes from a string resource.
        MainDbProvider.execBlock(new String[]{
                clearTable,
                CREATE_TEMP_TABLE,
                updateTempTable
                        .replace("[olSelectionCondition]", olSelectionCondition)
                        .replace("[payDateCondition]", (dateItem == -1) ? "" : " AND (od.PlanPayDate IS NULL OR od.PlanPayDate <= " + dateItem + ")")
                        .replace("[OL_Id]", Long.toString(junctionOutletId))
                        .replace("[PComp_Id]", escapeLiteral(pcompId))
                        .replace("[Cust_id]", Integer.toString(custId))
                        .replace("[top_type]", TOP_LEVEL_TYPE)
                        .replace("[summary_type]", SUMMARY_LEVEL_TYPE)
                        .replace("[others_uid]", ORG_STRUCTURE_OTHERS_UID)
                        .replace("[others_label]", context.getString(R.string.label_debt_others))
                        .replace("[DebtTypeParent_Id]", topType)
        });
    }

    /**
     * Keeps the built SQL in mSqlCmd. getItems runs that SQL on each call, and update replaces it.
     */
    public static class DbDebtsListCmd extends SqlCmd {
        public DbDebtsListCmd(int custId, long routeFilter, double filterDate, String searchStr, String sortStr) {
            update(custId, routeFilter, filterDate, searchStr, sortStr);
        }

        public List<DebtListItemModel> getItems() {
            return DebtsListItemDao.get().getDebtsItemList(mSqlCmd);
        }

        /**
         * Settings are read at call time, and a non-empty sortStr replaces the default order.
         */
        public void update(int custId, long routeFilter, double filterDate, String searchStr, String sortStr) {
            boolean isDebtByPComp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
            boolean isDebtActualForCurrentPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
            boolean isShowTotalForMainOffice = UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get();
            String query = ((isDebtByPComp)) ? (GET_DEBT_LIST_BY_PCOMP) : (GET_DEBT_LIST_BY_OUTLET);
            String ol_idFilter;
            String sortCondition;
            if (isDebtByPComp) {
                sortCondition = "PComp_Code";
            } else {
                sortCondition = "Priority, Route_id, OL_Number, OLName";
            }
            // Uses the same distribution-centre mapping as getTotalDebt, so each listed outlet
            // shows its centre's debt.
            if (!(isDebtByPComp) && !(isDebtActualForCurrentPcomp) && isShowTotalForMainOffice) {
                ol_idFilter = "od.OL_Id = (SELECT ifnull(oo.OLDistributionCentre, oo.OL_Id) FROM tblOutlets oo WHERE oo.OL_Id = o.OL_Id)";

            } else {
                ol_idFilter = "o.OL_Id = od.OL_Id";
            }

            // The outlet template has no [PAY_DATE_FILTER], so filterDate only affects pcomp
            // lists.
            query = query.replace("[Cust_id]", Integer.toString(custId))
                    .replace("[outletWhereCondition]", ol_idFilter)
                    .replace("[ROUTE_FILTER]", getRouteFilterStr(routeFilter))
                    .replace("[PAY_DATE_FILTER]", getPayDateFilterStr(filterDate))
                    .replace("[SORT_CONDITION]", TextUtils.isEmpty(sortStr) ? sortCondition : sortStr)
                    .replace("[SEARCH_CONDITION]", getSearchStr(searchStr, isDebtByPComp));
            mSqlCmd = query;
        }
    }

    /**
     * Maps each route row to a ListItemValueModel for the toolbar filter.
     */
    public static List<ListItemValueModel> getRoutesFilter() {
        String routesFilterQuery = ROUTE_FILTER_SQL;

        return FiltersDao.get().getListItemValueModels(routesFilterQuery)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * SQLite stores the CREATE text without IF NOT EXISTS, so the clause is removed before
     * comparing. The statement holds no single quote, so it fits inside the literal.
     */
    private static String getClean_tmpOutletDebtsDetails_Query() {
        // Compare the create statement stored in sqlite_master with the expected one:
        // the table is only cleared when it matches, otherwise it's dropped to be recreated.
        String sqlTbaleCreation = CREATE_TEMP_TABLE.replace("IF NOT EXISTS ", "");

        // A row comes back only if the table exists with exactly this definition. A missing table
        // gives DROP TABLE IF EXISTS, which does nothing before the create.
        try (Cursor cursor = MainDbProvider.query("SELECT 1 FROM sqlite_master WHERE type='table' " +
                "AND name='tmpOutletDebtsDetails' " +
                "AND sql='" + sqlTbaleCreation + "'")) {
            return cursor.moveToFirst() ? DELETE_FROM_TEMP_TABLE : DROP_TEMP_TABLE;
        }
    }

    /**
     * The DbPositionId prefix and the Level column both receive lvl+1.
     */
    private  static  String getDebtMLQuery(long outletId, String debtTypeId, int lvl) {
        long junctionOutletId = 0;
        if (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() &&
                !Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() &&
                !Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get())
            junctionOutletId = getJunctionOutlet(outletId);
        else
            junctionOutletId = outletId;


        return GET_DEBT_ML_LIST_BY_OUTLET.replace("[OL_Id]", Long.toString(junctionOutletId))
                .replace("[others_uid]", ORG_STRUCTURE_OTHERS_UID)
                .replace("[DebtTypeParent_Id]", escapeLiteral(debtTypeId))
                .replace("[Level]", Integer.toString(lvl + 1));
    }

    /**
     * Doubles single quotes so the value stays inside a quoted SQL literal; for example O'Hara
     * becomes O''Hara. A null value throws.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

}
