/*
 * Builds a summary of one outlet on one route by filling placeholders in one large SQLite query
 * and mapping its row onto OutletInfoModel. getDebtQuery picks one of four debt sub-queries from
 * the debt preferences. getOutletInfoModel and currentOutletHasDebts both use it, and isDraftVisit
 * is a separate check on one visit card. Ids are numeric and are written straight into the SQL
 * text, so no quoting is needed.
 */
package com.solroren.sw.SWE.outlet.short_info.db;

import android.database.Cursor;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;

public class DbOutletInfo {

    /**
     * rf gives the outlet's Ol_Number: routeId -1 gives 0, -2 gives 0 only when some outlet has no
     * Status=2 route link, and any other id gives the number on that route; with no rf row the
     * join is empty. VisitsLocked is true when the route IsOrdered and a Status=2 outlet ahead of
     * this one (lower Ol_Number, or Ol_Number 0 and a lower id) has no Edit=0 card dated today.
     * DisplayName uses OLTradingName only when preference -15 is '1', because ss counts only that
     * row.
     */
    private static final String sGET_OUTLET_INFO =
            "SELECT CASE WHEN ss.useRealData THEN ol.OLTradingName ELSE ol.OLName END DisplayName," +
                    "([debtQuery]) DebtValue, " +
                    "(SELECT p.TotalSum LastPaymentValue " +
                    "FROM tblPayments p " +
                    "WHERE ((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385" +
                    ") AND p.Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId])) " +
                    "OR p.Ol_Id=[outletId] " +
                    "ORDER BY p.DLM DESC " +
                    "LIMIT 1 " +
                    ") LastPaymentValue, " +
                    "substr(max(date(oh.OLCardDate)|| cast((" +
                    SyncStatusFlag.qryIsSynced("oh.SyncStatus") + ")=0 AND date(oh.OLCardDate)=date('now','localtime') as text)), 11) lastTodayVisitNotSynced, " +
                    "count(oh.OLCard_Id)=0 HasNotVisits, " +
                    "strftime('%d.%m', max(oh.OLCardDate)) LastVisitDate," +
                    "strftime('%H:%M', max(oh.OLCardDate)) LastVisitTime," +
                    "cast(substr(max(date(oh.OLCardDate)||oh.OLCard_Id),11) as int) LastVisitId," +
                    "ol.OL_Id OL_Id," +
                    "ifnull(ol.Ol_Code,'-') Ol_Code," +
                    "type.TypeByBU TypeByBU, " +
                    "ifnull(n.Network_Name,'-') Network_Name, " +
                    "ifnull(nef.ExternalFormatName,'-') ExternalNetworkFormat, " +
                    "ifnull(ol.OLDirector,'-') OLDirector," +
                    "ifnull(ol.OLTelephone,'-') OLTelephone," +
                    "ifnull(ol.OLMarkManager,'-') OLMarkManager," +
                    "ifnull(ol.OLPurchManager,'-') OLPurchManager," +
                    "ifnull(ol.OLMarkManagerPhone,'-') OLMarkManagerPhone," +
                    "strftime('%H:%M', ol.OLOpenTime) || ' - ' || strftime('%H:%M', ol.OLCloseTime) WorkTime," +
                    "strftime('%H:%M', ol.OLBreakTimeFrom) || ' - ' || strftime('%H:%M', ol.OLBreakTimeTo) BreakTime," +
                    "IFNULL((SELECT strftime('%H:%M',r.VisitingTime) FROM tblOutletRoutes r WHERE r.OL_Id = [outletId] AND r.Route_Id = [routeId] ), '-') VisitingTime, " +
                    "r.IsOrdered AND EXISTS(SELECT 1 FROM tblOutletRoutes ur, tblOutlets uo " +
                    "WHERE ur.Route_id = [routeId] " +
                    "AND ur.Status=2 " +
                    "AND (ur.Ol_number<rf.Ol_number OR (ur.Ol_number=0 AND ur.Ol_id<[outletId])) " +
                    "AND ur.Ol_id=uo.Ol_id " +
                    "AND uo.Status=2 " +
                    "AND NOT EXISTS( " +
                    "SELECT 1 FROM tblOutletCardH c " +
                    "WHERE c.Ol_id=ur.Ol_id " +
                    "AND c.Edit=0 " +
                    "AND date(c.OLCardDate)=date('now','localtime') " +
                    ")) " +
                    "VisitsLocked, " +
                    "(c.Latitude IS NOT NULL) HasOutletGpsData, " +
                    "c.Latitude Latitude, " +
                    "c.Longitude Longitude," +
                    "(v.Latitude is not null) HasVisitGpsData, " +
                    "ol.Status Status " +
                    "FROM tblOutlets ol, (SELECT 0 Ol_Number " +
                    "FROM tblOutlets WHERE -1=[routeId] " +
                    "UNION ALL SELECT 0 " +
                    "FROM tblOutlets o " +
                    "WHERE -2=[routeId] " +
                    "AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE Ol_Id=o.Ol_Id AND Status=2) " +
                    "UNION ALL SELECT r.Ol_Number " +
                    "FROM tblOutletRoutes r  " +
                    "WHERE r.Route_id=[routeId] " +
                    "AND r.Status=2 " +
                    "AND r.Ol_id=[outletId] " +
                    "LIMIT 1) rf " +
                    "LEFT JOIN tblOutletCoordinates c " +
                    "ON ol.OL_Id = c.OL_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealData " +
                    "FROM tblPreferences " +
                    "WHERE Pref_Id IN(-15,84)) ss " +
                    "LEFT JOIN tblOutletCardH oh " +
                    "ON ol.Ol_Id=oh.Ol_Id " +
                    "AND oh.QuickOrder!=1 " +
                    "LEFT JOIN tblRoutes r " +
                    "ON r.Route_id=[routeId] " +
                    "LEFT JOIN tblNetworks n on n.Network_Id = ol.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = ol.ExternalFormat_ID " +
                    "LEFT JOIN ( SELECT h.Ol_id, g.Latitude, g.Longitude " +
                    "FROM (SELECT Ol_id,max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr " +
                    "FROM tblOutletCardH " +
                    "WHERE Edit=0 " +
                    "AND QuickOrder!=1 " +
                    "AND ( " +
                    "NOT " +
                    "(" +
                    SyncStatusFlag.qryIsSynced("SyncStatus") +
                    ") " +
                    "OR date(OlCardDate)=date('now','localtime') " +
                    ") " +
                    "GROUP BY Ol_id) h " +
                    "LEFT JOIN tblOutletCardGPS g " +
                    "ON cast(substr(expr,20) as int)=g.OLCard_Id " +
                    "AND cast(substr(expr,19,1) as int)!=0 " +
                    "AND (ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] " +
                    "OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude]) ) v " +
                    "ON ol.Ol_Id=v.Ol_Id " +
                    "LEFT JOIN (select  sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || a.ActivityTypeName,';') TypeByBU " +
                    "from tblOutletSubTypeLinks sl " +
                    "inner join tblOutletSubTypes s on sl.OLSubType_Id = s.OLSubType_Id " +
                    "inner join tblOutletTypes t on s.OlType_Id = t.OlType_Id " +
                    "inner join tblOutletGroupByActivityType g on g.OLGroup_Id = t.OLGroup_Id " +
                    "inner join tblActivityTypes a on a.ActivityType=g.ActivityType " +
                    "group by sl.Ol_Id " +
                    ") type on type.ol_id=ol.OL_Id " +
                    "WHERE ol.OL_Id = [outletId]";

    private static final String OUTLET_LAST_PAYMENT =
            "SELECT p.TotalSum LastPaymentValue " +
            "FROM tblPayments p " +
            "WHERE ((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385" +
            ") AND p.Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId])) " +
            "OR p.Ol_Id=[outletId] " +
            "ORDER BY p.DLM " +
            "LIMIT 1 ";

    /**
     * Returns a row only for the card with that id when its Draft is non-zero and its OLCardDate
     * falls on today's local date.
     */
    private static final String VISIT_IS_DRAFT =
            "SELECT 1 " +
            "FROM tblOutletCardH " +
            "WHERE OLCard_Id=[OLCard_Id] " +
            "AND Draft!=0 " +
            "AND date(OLCardDate)=date('now','localtime') ";

    public static OutletInfoModel getOutletInfoModel(final long outletId, final long routeId) {

        // The DbDebts call runs exactly when getDebtQuery will take its distribution-centre
        // branch, that is, when only getDisplayOutletDebtsForDC is true.
        boolean mbDisplayParentOutletsDebts = Preferences.getObj().getDisplayOutletDebtsForDC();
        boolean mbDebtsByPcomp = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get().booleanValue();
        boolean mbDisplayParentPcompDebts = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get().booleanValue();

        if (mbDisplayParentOutletsDebts && !mbDebtsByPcomp && !mbDisplayParentPcompDebts) {
            DbDebts.getJunctionOutlet(outletId);
        }

        // [debtQuery] must be replaced before [outletId] because the debt text carries its own
        // [outletId] placeholders. The packed columns rely on fixed widths. A 10-character date
        // comes before the value, so after max, substr from 11 returns the latest date's flag or
        // card id. In v, an 8-character time follows the date, so the today flag is character 19
        // and the card id starts at 20. A GPS row is dropped when both of its coordinates are null
        // or equal 85 and -15.
        String sOutletQuery = sGET_OUTLET_INFO
                .replace("[debtQuery]", getDebtQuery())
                .replace("[outletId]", Long.toString(outletId))
                .replace("[routeId]", Long.toString(routeId))
                .replace("[fakeLatitude]", "85")
                .replace("[fakeLongitude]", "-15");

        // The select uses max and count without GROUP BY, so SQLite returns one row, which
        // getItem(0) reads.
        DbCollection<OutletInfoModel> dbCollection = new DbCollection<>(OutletInfoModel.class, DbBase.open(sOutletQuery));
        return dbCollection.getItem(0);
    }

    /**
     * Runs the debt sub-query for the outlet of the card with Edit!=0; if several cards match, the
     * scalar sub-query uses the first row SQLite returns.
     */
    public static boolean currentOutletHasDebts() {
        String sQuery = getDebtQuery()
                .replace("[outletId]","(SELECT Ol_id FROM tblOutletCardH WHERE Edit!=0)");
        boolean bHasDebts = false;
        Cursor c = DbBase.open(sQuery);
        if(c != null) {
            // A null cursor or no row gives false, and only a positive sum counts, so a zero or
            // negative balance is reported as no debt.
            if (c.moveToFirst()) {
                double dDebts = c.getDouble(0);
                if (dDebts > 0) {
                    bHasDebts = true;
                } else {
                    bHasDebts = false;
                }
            }
            c.close();
        }
        return bHasDebts;
    }

    public static boolean isDraftVisit(long visitId){
        String sQuery = VISIT_IS_DRAFT.replace("[OLCard_Id]", Long.toString(visitId));
        boolean bIsDraft = false;
        Cursor c = DbBase.open(sQuery);
        if(c != null) {
            // True only when VISIT_IS_DRAFT finds a matching row, whose value is always 1; a null
            // cursor or an empty result gives false.
            if (c.moveToFirst()) {
                int iIsDraft = c.getInt(0);
                if (iIsDraft != 0) {
                    bIsDraft = true;
                } else {
                    bIsDraft = false;
                }
            }
            c.close();
        }
        return bIsDraft;
    }

    /**
     * Returns the debt sum text with [outletId] left for the caller to fill. Branches are checked
     * in order: by parent company (the outlet's ParentComp_Id, or all its linked companies when
     * B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP is also set), then the outlet together with its
     * linked companies, then the outlet's OLDistributionCentre, falling back to the outlet itself,
     * and otherwise the outlet alone.
     */
    private static final String getDebtQuery() {
        String sDebtQuery =
                "SELECT sum(od.Debt) Debt " +
                "FROM tblOutletDebts od " +
                "WHERE ";
        if (Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get().booleanValue()){
            if (!Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get().booleanValue()){
                    sDebtQuery += "Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId]) ";
            } else {
                sDebtQuery += "Pcomp_id IN (SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[outletId] ) ";
            }
        } else if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get().booleanValue()) {
            sDebtQuery +=
                    "OL_Id=[outletId] AND Pcomp_id IN " +
                            "(SELECT Pcomp_id FROM tblOutletByParentCompanies WHERE OL_Id=[outletId] UNION ALL " +
                            "SELECT '{00000000-0000-0000-0000-000000000000}' Pcomp_id ) ";
        } else if (Preferences.getObj().getDisplayOutletDebtsForDC()){
            sDebtQuery += "OL_Id=(SELECT ifnull(OLDistributionCentre,[outletId]) OLDistributionCentre FROM tblOutlets WHERE OL_Id = [outletId]) ";
        } else {
            sDebtQuery += "OL_Id=[outletId] ";
        }
        // sum without GROUP BY already yields exactly one row, so LIMIT 1 changes nothing; when
        // nothing matches, that row holds NULL.
        sDebtQuery += "LIMIT 1 ";
        return sDebtQuery;
    }
}
