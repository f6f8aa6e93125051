/*
 * Builds and runs SQLite queries behind an outlet's detail views: the summary with last visit and
 * GPS flags, general data, contacts, bank requisites, characteristics, working hours, address
 * parts, contract, comments, licenses, debts and the route visit lock. Each getter copies a static
 * SQL template, swaps bracketed placeholders such as [outletId] by plain text replacement, and
 * hands the finished string to OutletDetailsDao or MainDbProvider, which map the rows. Some
 * placeholders expand into text that holds further placeholders, so fragments must be inserted
 * before the ids inside them are replaced. Several templates also branch on Preferences and
 * UserPrefs flags read at call time. The two setters pass values straight to OutletDetailsDao.
 */
package com.solroren.sw.general.outlets.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.List;

/**
 * Static holder of SQL templates and the static methods that fill them; ids are written into the
 * SQL text as numbers, while the one string id is quote-doubled before insertion.
 */
public class DbOutletInfo
{
    /**
     * Summary template with four fragment slots ([LAST_VISIT_COLUMNS], [QUERY_SYNC],
     * [SESSION_JOIN], [CARD_H_JOIN]) filled differently by the two getOutletInfoModel variants.
     * When the inserted columns hold aggregates, SQLite returns one row even for an unknown
     * outlet, and ifnull then turns the missing id into -1. OutletName uses the trading name only
     * when the preference row -15 has value '1'. HasOutletGpsData is true unless both coordinates
     * are zero; null coordinates give null.
     */
    private static final String SQL_GET_OUTLET_INFO = "SELECT ifnull(o.OL_Id, -1) OutletId, "
            + "[LAST_VISIT_COLUMNS]"
            + "(CASE WHEN (SELECT sum(pref_id=-15 and prefValue='1') useRealData FROM tblPreferences WHERE Pref_Id IN(-15,84)) THEN o.OLTradingName ELSE o.OLName END) OutletName, "
            + "([QUERY_SYNC])=0 lastTodayVisitNotSynced, "
            + "((abs(c.Latitude)+abs(c.Longitude))>0.0) HasOutletGpsData, "
            + "c.Latitude Latitude, c.Longitude Longitude, "
            + "o.Status Status "
            + "FROM tblOutlets o "
            + "LEFT JOIN tblOutletCoordinates c " + "ON o.OL_Id = c.OL_Id [SESSION_JOIN] [CARD_H_JOIN] "
            + "WHERE o.OL_Id = [OL_Id] ";

    // Visits of the outlet and the GPS point of its latest visit, if that visit was made today
    private static final String OUTLET_CARD_H_JOIN = "LEFT JOIN tblOutletCardH oh ON o.Ol_Id=oh.Ol_Id AND oh.Edit=0 AND oh.Inaccessible=0 AND oh.QuickOrder=0 AND oh.Draft=0 AND "
            + "ifnull(oh.VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) AND "
            + "((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR "
            + "(oh.Inaccessible=0 AND oh.VisitSource=0 AND (oh.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR "
            + "(SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))) "
            + "LEFT JOIN ( SELECT h.Ol_id, g.Latitude, g.Longitude "
            + "FROM (SELECT Ol_id,max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr "
            + "FROM tblOutletCardH WHERE Edit=0 AND QuickOrder!=1 AND ifnull(VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) "
            + "AND (NOT (" + SyncStatusFlag.qryIsSynced("SyncStatus") + ") OR date(OlCardDate)=date('now','localtime')) GROUP BY Ol_id) h "
            + "LEFT JOIN tblOutletCardGPS g ON cast(substr(expr,20) as int)=g.OLCard_Id AND cast(substr(expr,19,1) as int)!=0 "
            + "AND (ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude]) "
            + ") v ON o.Ol_Id=v.Ol_Id ";

    /**
     * Returns the teleseller call date as dd.mm.yyyy, or an empty string when it is null.
     */
    private static final String SQL_GET_DETAILS_INFO = "SELECT ifnull(strftime('%d.%m.%Y', TelesellerCallDate), '') TelesellerCallDate "
            + "FROM tblOutlets o WHERE o.OL_Id = [outletId]";

    /**
     * General-info template whose last visit date applies the same visit filters as
     * OUTLET_CARD_H_JOIN, minus the Edit check. The derived table pref supplies MarsMode from a
     * preferences row. OLSubTypeName falls back in order: the outlet's own subtype when MarsMode
     * is 0, then a ';'-joined list of subtype/activity pairs from the link tables when MarsMode is
     * 1, and finally '-'. [reportSelection], [PCompanyQuery] and [pssReportJoin] are filled in
     * getGeneralInfo.
     */
    private static final String SQL_GET_GENERAL_OUTLET_INFO = "SELECT " +

            /*
             * Last Visit
             */

            "( SELECT strftime('%d.%m.%Y', max(oh.OLCardDate)) OLCardDate FROM tblOutletCardH oh WHERE oh.OL_Id = [outletId] AND oh.Draft = 0 AND oh.Inaccessible=0 AND oh.QuickOrder=0 AND "
            + "ifnull(oh.VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) AND "
            + "((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR "
            + "(oh.VisitSource=0 AND (oh.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))) ) OLCardDate, "

            /*
             * Outlet
             */

            + "o.OLName OLName, o.OLAddress OLAddress, o.OLTradingName OLTradingName, o.OLDeliveryAddress OLDeliveryAddress, "
            + "pc.PComp_Name PComp_Name, owner.Name mOwnerName, loc.LocalTT LocalTT, o.Ol_Code Ol_Code, "
            + "o.OL_Id OL_Id, o.OLCode OLCode, "
            + "coalesce((SELECT st.OLSubTypeName FROM tblOutletSubTypes st WHERE MarsMode=0 AND st.OLSubType_Id=o.OLSubType_Id),(SELECT group_concat(st.OLSubTypeName||'/'||a.ActivityTypeName,';') FROM tblOutletSubTypeLinks sl, tblOutletSubTypes st, tblOutletTypes t, tblOutletGroupByActivityType g, tblActivityTypes a WHERE MarsMode=1 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=st.OLSubType_Id AND st.OlType_Id=t.OlType_Id AND g.OLGroup_Id=t.OLGroup_Id AND a.ActivityType=g.ActivityType), '-') OLSubTypeName, "
            + "g.GeographyName GeographyName, n.Network_Name Network_Name, nf.ExternalFormatName ExternalFormatName, "
            + "cp.CPName CPName, strftime('%d.%m.%Y', o.TelesellerCallDate) TelesellerCallDate, [reportSelection] "

            /*
             * Joins
             */

            + "FROM (SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) MarsMode) pref,tblOutlets o "

            + "LEFT JOIN [PCompanyQuery] "

            + "LEFT JOIN tblOrganizationalStructure owner ON owner.OrgStructureID = o.OrgStructureId "

            + "LEFT JOIN ( "
            + "SELECT part.Ol_Id Ol_Id, group_concat(part.LocalOl_Code || '\u2205\u2207' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'\u2297\u2295') LocalTT "
            + "FROM tblLocalOutlets part "
            + "GROUP BY Ol_Id "
            + " ) loc ON loc.Ol_Id = o.OL_Id "

            + "LEFT JOIN tblGeography g ON g.GeographyId = o.GeographyId "

            + "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id "

            + "LEFT JOIN tblNetworkExternalFormats nf ON nf.ExternalFormat_ID = o.ExternalFormat_ID "

            + "LEFT JOIN tblCoveringPoints cp ON cp.CPCode = o.CPCode "

            + "[pssReportJoin] WHERE o.OL_Id = [outletId] ";

    /**
     * Plain per-outlet contact columns; setContactInfo writes the same fields back.
     */
    private static final String SQL_GET_CONTACT_INFO = "SELECT o.OLDirector OLDirector, o.OLTelephone OLTelephone, o.OLFax OLFax, o.OLEmail OLEmail, "
            + "o.OLPurchManager OLPurchManager, o.OLMarkManager OLMarkManager, o.OLMarkManagerPhone OLMarkManagerPhone, "
            + "o.OLAccountant OLAccountant, o.OLAccountantPhone OLAccountantPhone FROM tblOutlets o WHERE o.OL_Id = [outletId] ";

    /**
     * Bank and tax requisites of one outlet, read as stored.
     */
    private static final String SQL_GET_REQUISITES_INFO = "SELECT o.RR RR, o.BankCode BankCode, o.BankName BankName, o.BankAddress BankAddress, "
            + "o.ZKPO ZKPO, o.VATN VATN, o.IPN IPN FROM tblOutlets o WHERE o.OL_Id = [outletId] ";

    /**
     * Each lookup join reads tblGlobalLookup rows with Status 2 for one outlet field, so an
     * unmatched key gives a null label rather than dropping the row. Visit start and end times are
     * split into hour and minute integers, defaulting to 0 when there is no route row. An outlet
     * on several routes gives several rows, which the [route] suffix narrows to one.
     */
    private static final String SQL_GET_CHARACTERISTICS_INFO = "SELECT pf.ProximityName ProximityName, "
                    + "loc.LValue Location, "
                    + "o.OLSize OLSize, "
                    + "o.OLWHSize OLWHSize, "
                    + "rate.LValue Rate, "
                    + "o.OLStockCoverDays OLStockCoverDays, "
                    + "o.VisitFrequency VisitFrequency, "
                    + "cf.LValue CashFlow, "
                    + "lic.LValue LicensesControl, "
                    + "rcd.IsCurrentDay IsCurrentDay, "
                    + "ifnull(CAST (strftime('%H', ore.visitingTime) AS integer),0) visitingTimeH, "
                    + "ifnull(CAST (strftime('%M', ore.visitingTime) AS integer),0) visitingTimeM, "
                    + "ifnull(CAST (strftime('%H', ore.VisitingTimeCompletion) AS integer),0) VisitingTimeCompletionH, "
                    + "ifnull(CAST (strftime('%M', ore.VisitingTimeCompletion) AS integer),0) VisitingTimeCompletionM "

                    + "FROM tblOutlets o "
                    + "LEFT JOIN tblProximityFactors pf ON pf.Proximity_Id = o.Proximity "
                    + "LEFT JOIN ( "
                    + "SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'Location' AND Status = 2 "
                    + ") loc ON loc.LKey = o.Location "
                    + "LEFT JOIN ( "
                    + "SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'LicenseUsage' AND Status = 2 "
                    + ") lic ON lic.LKey = o.LicenseUsage "
                    + "LEFT JOIN ( "
                    + "SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'VisitRate_id' AND Status = 2 "
                    + ") rate ON rate.LKey = o.VisitRate_Id "
                    + "LEFT JOIN ( "
                    + "SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'CashFloW_Id' AND Status = 2 "
                    + ") cf ON cf.LKey = o.CashFloW_Id "
                    + "LEFT JOIN tblOutletRoutes ore ON ore.Ol_id = [outletId] "
                    + "LEFT JOIN ( " + DbRoute.getDayOfVisitQuery() + ") rcd ON ore.Route_Id = rcd.Route_Id "
                    + " WHERE o.OL_Id = [outletId] [route]";

    /**
     * Opening, closing and break times formatted as HH:MM; null times stay null.
     */
    private static final String SQL_GET_WORKING_HOURS_INFO = "SELECT strftime('%H:%M',o.OLOpenTime) OLOpenTime, strftime('%H:%M',o.OLCloseTime) OLCloseTime, "
            + "strftime('%H:%M',o.OLBreakTimeFrom) OLBreakTimeFrom, strftime('%H:%M',o.OLBreakTimeTo) OLBreakTimeTo "
            + "FROM tblOutlets o WHERE o.OL_Id = [outletId] ";

    /**
     * Appartments holds house and apartment joined by the first '_'. For "12_5", House is "12" and
     * Appartments is "5". For "12", House is "12" and Appartments is null.
     */
    private static final String SQL_GET_QUALIFIER_ADDRESSES_INFO = "SELECT kl.KLADR_Name KLADR_Name," +
            "CASE WHEN instr(o.Appartments, '_')=0 THEN o.Appartments ELSE substr(o.Appartments, 1, instr(o.Appartments, '_') - 1) END AS House, " +
            "CASE WHEN instr(o.Appartments, '_')=0 THEN NULL ELSE substr(o.Appartments, instr(o.Appartments, '_') + 1) END AS Appartments, " +
            "o.HouseLetter HouseLetter,o.Block Block,o.BlockLetter BlockLetter,o.Place Place " +
            "FROM tblOutlets o LEFT JOIN tblKLADR kl ON kl.KLADR_ID = o.KLADR_ID " +
            "WHERE o.OL_Id = [outletId] ";

    /**
     * ContractDateFinish is subtracted from a Julian day, so ContractFinishInDays counts days left
     * until it, negative once the date has passed. ContractDateFinish2 gives the same date in ISO
     * form.
     */
    private static final String SQL_GET_CONTRACT_INFO = "SELECT o.ContractNumber ContractNumber, strftime('%d.%m.%Y',o.ContractDate) ContractDate, "
            + "strftime('%d.%m.%Y',o.ContractDateFinish) ContractDateFinish, strftime('%Y-%m-%d',o.ContractDateFinish) ContractDateFinish2, "
            + "(o.ContractDateFinish - julianday('now', 'localtime', 'start of day')) ContractFinishInDays FROM tblOutlets o WHERE o.OL_Id = [outletId]";

    /**
     * Comment text, with null turned into an empty string.
     */
    private static final String SQL_GET_COMMENTS_INFO = "SELECT ifnull(o.Comment, '') Comment FROM tblOutlets o WHERE o.OL_Id = [outletId]";


    /**
     * Debt template whose max() columns make it an aggregate without GROUP BY, so one row comes
     * back even when tblOutletDebts has no row for the outlet and customer; the ifnull defaults
     * then fill it. LastPaymentValue takes the newest payment of the outlet, or, when preference
     * 385 holds a true value, also those of its parent company. DebtQty sums quantities of every
     * debt type whose TreeNodeHierarchy starts with that of the root type matched by external code
     * and name.
     */
    private static final String SQL_GET_OUTLET_DEBT = "SELECT ifnull(([debtSum]), '0.00') DebtSum, "
            + "ifnull(( SELECT p.TotalSum LastPaymentValue FROM tblPayments p WHERE ((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385) AND p.Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId])) OR p.Ol_Id=[outletId] ORDER BY p.PaymentDate DESC LIMIT 1 ), '0.00') LastPaymentValue, "
            + "ifnull(max(d.MaximalDelay), '-') MaximalDelay, ifnull(max(d.MaximalDebt), '0.00') MaximalDebt, "
            + "ifnull(max(d.DebtOverdue), '0.00') DebtOverdue, ifnull((SELECT max(dd.DebtOverdueDelay) FROM tblOutletDebtsDetails dd WHERE dd.OL_Id = [outletId] AND dd.Cust_Id = [custId]), '0.00') DebtOverdueDelay, "
            + "ifnull(max(d.AverageAmount), '0.00') AverageAmount, ifnull(max(d.Details), '-') Details, lu.LValue LicenseUsage,"
            + "ifnull((SELECT cast(sum(d.Qty) as int) DebtQty FROM tblDebtTypes t3, tblDebtTypes t, tblOutletDebtsDetails d "
            + "WHERE t3.ExternalCode='3' AND t3.DebtType_Name='Тара on-trade' AND t3.Status=2 AND t.TreeNodeHierarchy like t3.TreeNodeHierarchy||'%' "
            + "AND d.DebtType_Id=t.DebtType_Id AND d.Ol_id=[outletId] AND d.Cust_id=[custId]), 0) DebtQty "
            + "FROM tblOutletDebts d "
            + "LEFT JOIN tblOutlets o ON o.OL_Id = d.OL_Id "
            + "LEFT JOIN ( "
            + "SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'LicenseUsage' AND Status = 2 "
            + ") lu ON lu.LKey = o.LicenseUsage "
            + "WHERE d.OL_Id = [outletId] AND d.Cust_Id = [custId] ";


    /**
     * LEFT JOIN from license types keeps one row per type even when the outlet has no license of
     * it; such rows carry null dates and flags. Dates are Julian days at start of day.
     * ExpirationDays is EndDate minus today, so 0 means it ends today.
     */
    private static final String SQL_GET_LICENSES_LIST = "SELECT lt.LicenseTypeCode LicenseTypeCode, ol.LicenseNumber LicenseNumber, "
            + "julianday(ol.StartDate, 'start of day') StartDate, julianday(ol.EndDate, 'start of day') EndDate, "
            + "julianday(ol.StartDate, 'start of day') > julianday('now','localtime','start of day') IsFuture, "
            + "julianday(ol.EndDate, 'start of day') < julianday('now','localtime','start of day') IsPast, "
            + "julianday(ol.EndDate, 'start of day') - julianday('now','localtime','start of day') ExpirationDays "
            + "FROM tblLicenseType lt "
            + "LEFT JOIN tblOutletLicenses ol "
            + "ON lt.LicenseType_Id = ol.LicenseType_Id AND ol.OL_Id = [outletId] ORDER BY lt.LicenseType_Id";

    /**
     * Result is nonzero when the route is ordered and at least one active outlet placed before
     * this one on it has no non-edit card dated today. An earlier outlet has a lower Ol_number, or
     * has number 0 with a lower Ol_id. rf yields the current outlet's position, 0 for the routeId
     * values -1 and -2. The final LIMIT 1 caps the whole UNION, so rf holds at most one row. With
     * no tblRoutes row for routeId, the query returns no row.
     */
    private static final String SQL_IS_VISIT_LOCKED = "SELECT r.IsOrdered AND ("
            + " SELECT 1"
            + " FROM tblOutletRoutes ur, tblOutlets uo"
            + " WHERE ur.Route_id = r.Route_Id AND ur.Status=2 AND (ur.Ol_number<rf.Ol_number OR (ur.Ol_number=0 AND ur.Ol_id<[outletId])) AND ur.Ol_id=uo.Ol_id AND uo.Status=2 AND NOT EXISTS("
            + " SELECT 1 FROM tblOutletCardH c"
            + " WHERE c.Ol_id=ur.Ol_id AND c.Edit=0 AND date(c.OLCardDate)=date('now','localtime')"
            + " )"
            + " ) "
            + "FROM tblRoutes r,"
            + "( SELECT 0 Ol_Number FROM tblOutlets WHERE -1=[routeId] "
            + " UNION ALL "
            + "SELECT 0 FROM tblOutlets o WHERE -2= [routeId] AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE Ol_Id=o.Ol_Id AND Status=2)"
            + " UNION ALL "
            + "SELECT r.Ol_Number FROM tblOutletRoutes r WHERE r.Route_id=[routeId] AND r.Status=2 AND r.Ol_id=[outletId] LIMIT 1 )"
            + " rf "
            + "WHERE r.Route_Id = [routeId]   ";

    /**
     * Latest EndTime of any card in tblOutletCardH, truncated to its day and returned as a Julian
     * day number.
     */
    private static final String SQL_LAST_VISIT_DATE = "SELECT julianday(max(EndTime), 'start of day') LastVisitDay FROM tblOutletCardH";

    /**
     * Counts local outlet codes linked to the outlet; getLastVisitDay and hasLocalOutlets read
     * single values through MainDbProvider helpers.
     */
    private static final String SQL_HAS_LOCAL_OUTLETS = "SELECT count(LocalOL_Code) "
            + "FROM tblLocalOutlets WHERE Ol_id = [Ol_id] ";

    /**
     * Join target for [PCompanyQuery] in Mars mode: all parent companies of the outlet joined by
     * newlines, exposed under the same alias pc and column PComp_Name as the plain single-company
     * join.
     */
    private static final String SQL_MARS_PCOMPANY = "(SELECT op.OL_Id, group_concat(pc.PComp_Name,'\n') PComp_Name "
            + "FROM tblOutletByParentCompanies op "
            + "INNER JOIN tblParentCompanies pc ON pc.PComp_Id = op.PComp_Id "
            + "GROUP BY op.OL_Id) pc "
            + "ON pc.OL_Id = o.OL_Id ";

    /**
     * Passed as custId to getDebtSumQuery; since only values above -1 add a Cust_Id condition,
     * debt is summed over all customers.
     */
    public final static int ALL_CUSTOMERS = -1;

    private static final String OUTLET_LAST_PAYMENT = "SELECT p.TotalSum LastPaymentValue " +
            "FROM tblPayments p " +
            "WHERE ((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385) AND p.Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId])) " +
            "OR p.Ol_Id=[outletId] ORDER BY p.PaymentDate DESC LIMIT 1 ";

    /**
     * Summary for the visit-based view. Last visit columns come from tblOutletCardH rows joined by
     * OUTLET_CARD_H_JOIN, and the sync flag comes from today's latest qualifying card.
     */
    public static OutletInfoModel getOutletInfoModel(long outletId) {

        // Status of today's latest non-draft, non-quick-order main card for this outlet, wrapped
        // by SyncStatusFlag into a synced test. It still holds [OL_Id], so it must be inserted
        // before that placeholder is replaced.
        final String SYNC_STATUS_FILTER_EVENT_EXEC = SyncStatusFlag.qryIsSynced("(SELECT SyncStatus from tblOutletCardH "
                + "WHERE date(OLCardDate) = date('now','localtime') AND OL_Id = [OL_Id] "
                + "AND QuickOrder != 1 AND Draft=0 AND ifnull(VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) "
                + "ORDER BY time(BeginTime) DESC LIMIT 1)");

        String preparedSql = DbOutletInfo.SQL_GET_OUTLET_INFO;

        // LastVisitId keeps everything after the 10-character date in the maximum of date||id,
        // i.e. the id of the card that wins the text maximum on the latest date. HasVisitGpsData
        // is true when the v join found a usable GPS point for today's latest card.
        preparedSql = preparedSql.replace("[LAST_VISIT_COLUMNS]", "count(oh.OLCard_Id)=0 HasNotVisits," +
                "strftime('%d.%m', max(oh.OLCardDate)) LastVisitDate," +
                "strftime('%H:%M', max(julianday(date(oh.OLCardDate) || \" \" ||time(oh.EndTime)))) LastVisitTime," +
                "cast(substr(max(date(oh.OLCardDate)||oh.OLCard_Id),11) as int) LastVisitId," +
                "(v.Latitude is not null) HasVisitGpsData," +
                "EXISTS(SELECT 1 FROM tblOutletOrderH bo, tblOutletOrderH ro WHERE oh.OlCard_id=bo.OlCard_id AND ro.BaseOrderNo=bo.OrderNo) HasReturnDocs, ");

        // lastTodayVisitNotSynced becomes 1 when the synced test returns 0.
        preparedSql = preparedSql.replace("[QUERY_SYNC]", SYNC_STATUS_FILTER_EVENT_EXEC);
        // This variant has no event session, so the session join slot is emptied.
        preparedSql = preparedSql.replace("[SESSION_JOIN]", "");
        preparedSql = preparedSql.replace("[CARD_H_JOIN]", DbOutletInfo.OUTLET_CARD_H_JOIN);
        // Runs after [QUERY_SYNC] and [CARD_H_JOIN] are inserted, so the [OL_Id] inside them is
        // replaced as well.
        preparedSql = preparedSql.replace("[OL_Id]", Long.toString(outletId));

        // The card join compares GPS rows against this fixed pair and drops points that are
        // missing or equal to it; both values must be replaced after [CARD_H_JOIN] is inserted.
        preparedSql = preparedSql.replace("[fakeLatitude]", String.valueOf(85));
        preparedSql = preparedSql.replace("[fakeLongitude]", String.valueOf(-15));

        return OutletDetailsDao.get().getOutletInfoModel(preparedSql);
    }

    /**
     * Summary for an event-execution view: visits are session headers of eventId linked to the
     * outlet, not outlet cards. With a null or empty eventId, the visit columns become constants
     * and no session tables are joined.
     */
    public static OutletInfoModel getOutletInfoModel(String eventId, long outletId) {

        // For an empty eventId the sync test is the literal 1, so lastTodayVisitNotSynced
        // evaluates 1=0 and is always 0.
        final String SYNC_STATUS_FILTER_EVENT_EXEC = TextUtils.isEmpty(eventId)
                ? "1"
                : SyncStatusFlag.qryIsSynced("(SELECT SyncStatus from tblEventExecutionSessionH "
                + "WHERE date(BeginDate) = date('now','localtime') "
                + "AND EventId='[EVENT_ID]' ORDER BY BeginDate DESC LIMIT 1)");

        String preparedSql = DbOutletInfo.SQL_GET_OUTLET_INFO;

        // LastVisitId, HasVisitGpsData and HasReturnDocs are always 0 here, since sessions carry
        // no card id or GPS point.
        preparedSql = preparedSql.replace("[LAST_VISIT_COLUMNS]", (TextUtils.isEmpty(eventId)
                ? "1 HasNotVisits, '' LastVisitDate, '' LastVisitTime,"
                : ("count(eh.SessionId)=0 HasNotVisits,"
                + "strftime('%d.%m', max(eh.BeginDate)) LastVisitDate,"
                + "strftime('%H:%M', max(eh.BeginDate)) LastVisitTime,")) + "0 LastVisitId,0 HasVisitGpsData,0 HasReturnDocs, ");

        preparedSql = preparedSql.replace("[QUERY_SYNC]", SYNC_STATUS_FILTER_EVENT_EXEC);

        // Session details with ItemTypeId 0 link the outlet to sessions, and headers are kept only
        // for the given event, so HasNotVisits counts that event's sessions.
        preparedSql = preparedSql.replace("[SESSION_JOIN]", TextUtils.isEmpty(eventId)
                ? ""
                : "LEFT JOIN tblEventExecutionSessionD ed ON ed.ItemTypeId=0 AND ed.ItemId = o.OL_Id "
                + "LEFT JOIN tblEventExecutionSessionH eh "
                + "ON eh.SessionId = ed.SessionId AND eh.EventId='[EVENT_ID]' ");

        // No card join in this variant, so the v alias and card columns are never referenced.
        preparedSql = preparedSql.replace("[CARD_H_JOIN]", "");
        preparedSql = preparedSql.replace("[OL_Id]", Long.toString(outletId));
        // quotes are doubled so the id stays inside its SQL string literal
        preparedSql = preparedSql.replace("[EVENT_ID]", eventId == null ? "" : eventId.replace("'", "''"));
        preparedSql = preparedSql.replace("[fakeLatitude]", String.valueOf(85));
        preparedSql = preparedSql.replace("[fakeLongitude]", String.valueOf(-15));

        return OutletDetailsDao.get().getOutletInfoModel(preparedSql);
    }

    /**
     * [debtSum] must be replaced first, because the inserted sum query still holds [outletId].
     * custId is already written into that query, and the later [custId] replacement fills the
     * template's own occurrences.
     */
    public static OutletInfoModel.DebtModel getDebtInfo(long outletId, int custId) {
        String preparedSql = DbOutletInfo.SQL_GET_OUTLET_DEBT;
        preparedSql = preparedSql.replace("[debtSum]", getDebtSumQuery(custId));
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        preparedSql = preparedSql.replace("[custId]", Integer.toString(custId));
        return OutletDetailsDao.get().getOutletInfoDebtModel(preparedSql);
    }

    /**
     * Tells whether the outlet of the card row marked Edit!=0 has a positive debt sum across all
     * customers.
     */
    public static boolean currentOutletHasDebts() {
        // The outlet id slot is filled by a subquery instead of a number, so the sum is matched
        // against the Ol_id of the edited card.
        String query = getDebtSumQuery(ALL_CUSTOMERS)
                .replace("[outletId]", "(SELECT Ol_id FROM tblOutletCardH WHERE Edit!=0)");

        boolean ret = false;
        try (Cursor cursor = MainDbProvider.query(query)) {
            if ((cursor != null) && cursor.moveToFirst()) {
                // Only a sum above zero counts; zero or negative totals leave ret false, as does
                // an empty cursor.
                ret = cursor.getDouble(0) > 0;
            }
        }
        return ret;
    }

    /**
     * General info whose joins depend on Mars mode: the PSS report column and join appear only in
     * that mode, and the parent-company join switches to the multi-company list when legal face
     * display is also on.
     */
    public static OutletInfoModel.GeneralModel getGeneralInfo(long outletId) {
        boolean marsMode = Preferences.getObj().B_MARS_MODE.get();

        /*
         * if mars mode and we show legal face then query should fill multiline string from child
         * table, else it's enough to get legal face from outlet table
         */
        String pcQuery = marsMode && Preferences.getObj().B_SHOW_LEGAL_FACE.get()
                ? DbOutletInfo.SQL_MARS_PCOMPANY
                : "tblParentCompanies pc ON pc.PComp_Id = o.ParentComp_Id ";

        String preparedSql = DbOutletInfo.SQL_GET_GENERAL_OUTLET_INFO;

        // Outside Mars mode the column becomes a null PssReport, so the mapped column set is the
        // same in both modes.
        preparedSql = preparedSql.replace("[reportSelection]", marsMode ? "pss_report.PssReport" : "null PssReport");

        // Builds, per outlet, a ';'-joined list of trend/KPI name/last fact/visit date entries.
        // The trend is 1 when the last fact beats the previous visit's fact, -1 when it is lower,
        // and 0 when equal or with no previous fact. Only report 29 rows are used, with KPI
        // indicators active today and activity types present in tblActivityTypes.
        String joinPropCheck ="LEFT JOIN (SELECT lastVisit.Bigint1 OL_ID, "+
                "group_concat(ifnull(-1*(lastFact.Fact < prevFact.Fact) + (lastFact.Fact > prevFact.Fact), 0) " +
                "|| '/' || pskpis.Name || '/' || lastFact.Fact || '/' || strftime('%d.%m.%Y', lastVisit.Date1) ,';') PssReport "+
                "FROM (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id, Date1 FROM tblMobileReportsD WHERE Bigint4 = 0) lastVisit "+
                "LEFT JOIN (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id FROM tblMobileReportsD WHERE Bigint4 = 1) prevVisit "+
                "ON lastVisit.OrgStructureID = prevVisit.OrgStructureID AND "+
                "lastVisit.Report_Id = prevVisit.Report_Id AND "+
                "lastVisit.Bigint1 = prevVisit.Bigint1 "+
                "LEFT JOIN tblPSKPIExecutionFact lastFact ON lastFact.OlCard_id = lastVisit.Bigint2 "+
                "LEFT JOIN tblPSKPIExecutionFact prevFact ON lastFact.KpiId=prevFact.KpiId  AND prevFact.OlCard_id = prevVisit.Bigint2 "+
                "LEFT JOIN tblPSKPI pskpis ON pskpis.KpiId = lastFact.KpiId "+
                "LEFT JOIN tblPSIndicators indicators on indicators.KpiId = pskpis.KpiId "+
                "WHERE lastVisit.Report_Id = 29 AND julianday('now', 'localtime', 'start of day') BETWEEN julianday(indicators.StartDate, 'start of day') AND julianday(ifnull(indicators.EndDate, 'now'), 'start of day') "+
                "AND pskpis.ActivityType IN(SELECT ActivityType From tblActivityTypes) GROUP BY lastVisit.Bigint1) pss_report "+
                "ON o.OL_Id = pss_report.Ol_Id";
        // Replaced before [outletId], though this join text contains no placeholder.
        preparedSql = preparedSql.replace("[pssReportJoin]",  marsMode? joinPropCheck: "");

        // pcQuery completes the "LEFT JOIN " already in the template, so both alternatives must
        // begin with a table and end with an ON clause.
        preparedSql = preparedSql.replace("[PCompanyQuery]", pcQuery);
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));

        return OutletDetailsDao.get().getOutletInfoGeneralModel(preparedSql);
    }

    /**
     * Contact fields of one outlet, mapped by OutletDetailsDao.
     */
    public static OutletInfoModel.ContactModel getContactInfo(long outletId) {
        String preparedSql = DbOutletInfo.SQL_GET_CONTACT_INFO;
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        return OutletDetailsDao.get().getOutletInfoContactModel(preparedSql);
    }

    /**
     * Name and address updates are delegated entirely to OutletDetailsDao.
     */
    public static void setNameAndAddress(long outletId, String name, String address) {
        OutletDetailsDao.get().setOutletNameAndAddress(outletId, name, address);
    }

    /**
     * Unpacks the model into separate arguments in the DAO's parameter order; a swapped pair here
     * would store values in the wrong columns.
     */
    public static void setContactInfo(long outletId, OutletInfoModel.ContactModel contactModel) {
        OutletDetailsDao.get().setOutletContactInfo(outletId,
                contactModel.director,
                contactModel.telephone,
                contactModel.fax,
                contactModel.email,
                contactModel.purchManager,
                contactModel.markManager,
                contactModel.markManagerPhone,
                contactModel.accountant,
                contactModel.accountantPhone);
    }

    /**
     * Requisites of one outlet, mapped by OutletDetailsDao.
     */
    public static OutletInfoModel.RequisitesModel getRequisitesInfo(long outletId) {
        String preparedSql = DbOutletInfo.SQL_GET_REQUISITES_INFO;
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        return OutletDetailsDao.get().getOutletInfoRequisitesModel(preparedSql);
    }

    /**
     * routeId values -1 and -99 mean no specific route: the row whose route is visited today sorts
     * first and LIMIT 1 keeps it. Any other value keeps only that route's row, which may leave no
     * row.
     */
    public static OutletInfoModel.CharacteristicsModel getCharacteristicsInfo(long outletId, long routeId) {

        String preparedSql = DbOutletInfo.SQL_GET_CHARACTERISTICS_INFO;
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        // Both suffixes follow the WHERE clause, so one is a condition starting with AND and the
        // other an ORDER BY/LIMIT tail.
        preparedSql = preparedSql.replace("[route]", routeId == -1L
                || routeId == -99L
                        ? "ORDER BY rcd.IsCurrentDay DESC LIMIT 1"
                        : "AND ore.Route_Id = " + routeId);
        return OutletDetailsDao.get().getOutletInfoCharacteristicsModel(preparedSql);
    }

    /**
     * Working hours of one outlet, mapped by OutletDetailsDao.
     */
    public static OutletInfoModel.WorkingHoursModel getWorkingHoursInfo(long outletId) {
        String preparedSql = DbOutletInfo.SQL_GET_WORKING_HOURS_INFO;
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        return OutletDetailsDao.get().getOutletInfoWorkingHoursModel(preparedSql);
    }

    /**
     * Address parts of one outlet, with house and apartment split in SQL.
     */
    public static OutletInfoModel.QualifierAddressesModel getQualifierAddressesInfo(long outletId) {
        String preparedSql = DbOutletInfo.SQL_GET_QUALIFIER_ADDRESSES_INFO;
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        return OutletDetailsDao.get().getOutletInfoQualifierAddressesModel(preparedSql);
    }

    /**
     * Contract fields and remaining days of one outlet.
     */
    public static OutletInfoModel.ContractModel getContractInfo(long outletId) {
        String preparedSql = DbOutletInfo.SQL_GET_CONTRACT_INFO;
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        return OutletDetailsDao.get().getOutletInfoContractModel(preparedSql);
    }

    /**
     * Comment of one outlet, never null in SQL thanks to ifnull.
     */
    public static OutletInfoModel.CommentsModel getCommentsInfo(long outletId) {
        String preparedSql = DbOutletInfo.SQL_GET_COMMENTS_INFO;
        preparedSql = preparedSql.replace("[outletId]", String.valueOf(outletId));
        return OutletDetailsDao.get().getOutletInfoCommentsModel(preparedSql);
    }

    /**
     * One license model per license type, including types the outlet lacks.
     */
    public static List<OutletInfoModel.LicenseModel> getLicensesList(long outletId) {
        String preparedSql = DbOutletInfo.SQL_GET_LICENSES_LIST;
        preparedSql = preparedSql.replace("[outletId]", String.valueOf(outletId));
        return OutletDetailsDao.get().getOutletInfoLicenseModels(preparedSql);
    }

    /**
     * True when the lock query returns a nonzero first column; no row means not locked.
     */
    public static boolean isVisitLocked(long outletId, long routeId) {
        String preparedSql = DbOutletInfo.SQL_IS_VISIT_LOCKED;
        preparedSql = preparedSql.replace("[outletId]", Long.toString(outletId));
        preparedSql = preparedSql.replace("[routeId]", Long.toString(routeId));

        boolean ret = false;
        try (Cursor cursor = MainDbProvider.query(preparedSql)) {
            if (cursor.moveToFirst()) {
                ret = (cursor.getInt(0) != 0);
            }
        }
        return ret;
    }

    /**
     * Converts the Julian day of the latest card to epoch milliseconds via JulianDay; any
     * non-positive value from the query yields -1.
     */
    public static long getLastVisitDay() {
        double julianVisitDay = MainDbProvider.queryForDouble(DbOutletInfo.SQL_LAST_VISIT_DATE);
        if (julianVisitDay > 0)
            return JulianDay.julianDayToDate(julianVisitDay).getTime();
        else
            return -1;
    }

    /**
     * Outside Mars mode, returns true without querying; otherwise true only when at least one
     * local outlet code exists.
     */
    public static boolean hasLocalOutlets(long outletId) {

        boolean marsMode = Preferences.getObj().B_MARS_MODE.get();

        if (!marsMode)
            return true;

        String preparedSql = DbOutletInfo.SQL_HAS_LOCAL_OUTLETS;

        preparedSql = preparedSql.replace("[Ol_id]", String.valueOf(outletId));

        return MainDbProvider.queryForLong(preparedSql) > 0;
    }

    /**
     * Возвращает вкладки, отображение которых включено
     */
    public static String getVisibleTabs() {
        // WHERE Value keeps rows whose Value is nonzero; ifnull turns the null of group_concat
        // over no rows into an empty string, so DetailIDs come back ';'-joined.
        return MainDbProvider.queryForString("SELECT ifnull(group_concat(DetailID, ';'), '') " +
                                             "FROM tblMMUProfilesTabVisibility " +
                                             "WHERE Value");
    }
    /**
     * Returns SQL with [outletId] still unfilled, so callers must replace it. The debts tree mode
     * restricts sums to outlets present in the details table. By-parent-company mode sums by the
     * outlet's company or companies; otherwise sums are by outlet, optionally redirected to its
     * distribution centre. With all flags off and custId 5, the text is: SELECT sum(od.Debt) Debt
     * FROM tblOutletDebts od WHERE OL_Id=[outletId] AND Cust_Id = 5 LIMIT 1.
     */
    private static String getDebtSumQuery(int custId) {
        return "SELECT sum(od.Debt) Debt FROM tblOutletDebts od " +
                (Preferences.getObj().I_DEBTS_TREE_MODE.get() == 0
                        ? ""
                        : "INNER JOIN (SELECT DISTINCT OL_Id outletId FROM tblOutletDebtsDetails) odd " +
                        "ON od.OL_Id=odd.outletId ") +
                "WHERE " +
                (Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()
                        ? (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()
                        ? "Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[outletId] ) "
                        : (Preferences.getObj().I_DEBTS_TREE_MODE.get() == 0
                        ? "Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId]) "
                        : "Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets o " +
                        "INNER JOIN tblParentCompanies pc ON o.ParentComp_Id = pc.PComp_id AND " +
                        "(EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ShowDebtsKA' AND Value!=0) OR pc.KeyAccount!=1) " +
                        "WHERE OL_Id=[outletId]) "))
                        : (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()
                        ? "OL_Id=[outletId] " +
                        "AND Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[outletId] " +
                        "UNION ALL SELECT '{00000000-0000-0000-0000-000000000000}' Pcomp_id ) "
                        : (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get()
                        ? "OL_Id=(SELECT ifnull(OLDistributionCentre,[outletId]) OLDistributionCentre FROM tblOutlets WHERE OL_Id = [outletId]) "
                        : "OL_Id=[outletId] "))) +
                (custId > -1 ? "AND Cust_Id = [custId] " : "").replace("[custId]", Integer.toString(custId)) +
                "LIMIT 1 ";
    }
}
