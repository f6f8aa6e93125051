/*
 * Builds and runs SQL against the local main database for outlet data. It covers single-outlet
 * name, address and delivery values, the outlet status list used by filters, and the outlet list
 * shown for a route. The list comes from one large SQL template. DbOutletsGetOutletsListCmd.update
 * fills its bracketed placeholders from the route, status, filter, search and sort arguments, plus
 * preferences and today's route ids. The createOutletList factories and validateFilterQuery create
 * that command, which keeps the finished SQL for getItems, getSql and validateSql. Values are
 * spliced into the SQL text with String.replace, which substitutes every occurrence of a
 * placeholder.
 */
package com.solroren.sw.general.pos.requests.outlets.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletModelDao;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.content.ContentTypes;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static query templates and static helpers, so it keeps no per-instance state.
 */
public class DbOutlets {
	/**
	 * update turns OUTLET_STATUS_ALL_NOT_INACTIVE into "Status <> 9" using this value, and
	 * getFilterStatus(true) drops lookup key 9.
	 */
	public static final int OUTLET_STATUS_NOT_ACTIVE = 9;
	/**
	 * When the route id equals this value, update adds no Status condition at all and writes the
	 * id into [routeId] unchanged.
	 */
	public static final int ROUTE_NOT_FOUND=-3;
	/**
	 * With -1 among the [routeId] values, the first rf branches return every outlet, or only the
	 * owned outlets in the user's org scope when useFakeOutletOwners is on, instead of route
	 * members.
	 */
	public static final int ROUTE_ALL_OUTLETS=-1;
	/**
	 * With -2 among the [routeId] values, the rf branches return only outlets that have no
	 * tblOutletRoutes row with Status 2.
	 */
	public static final int ROUTE_OTHER_OUTLETS=-2;

	public static final int OUTLET_STATUS_ACTIVE = 2;
	/**
	 * This sentinel means no Status condition: update appends nothing for it, and the status
	 * lookup query excludes key 255.
	 */
	public static final int OUTLET_STATUS_ALL = 255;
	/**
	 * update turns this sentinel into "Status <> 9" rather than an equality test, so it has to
	 * differ from every real status key.
	 */
	public static final int OUTLET_STATUS_ALL_NOT_INACTIVE = -100;

	/**
	 * When isActualVisit is set, this clause keeps outlets that have an install, deinstall,
	 * movement (source outlet) or repair request in status 40 or 42. The user subquery picks 42
	 * when the user has a BAT_TMR type, and 40 when the user has BAT_TECH but not BAT_TMR. Repairs
	 * in status 40 count only when IsGuarantee is 0. The clause starts with AND because [filter]
	 * follows "WHERE rf.Ol_id=o.Ol_id".
	 */
	public static final String SQL_OUTLETS_WITH_REQUESTS_FILTER =" AND o.OL_Id IN (SELECT DISTINCT r.Ol_id FROM " +
			"(SELECT Ol_id, RequestStatus Status FROM tblPOSRequestForInstall WHERE RequestStatus IN(40,42) " +
			"UNION ALL SELECT Ol_id, RequestStatus FROM tblPOSRequestForDeinstall WHERE RequestStatus IN(40,42) " +
			"UNION ALL SELECT Ol_IdFrom, RequestStatus FROM tblPOSRequestForMovement WHERE RequestStatus IN(40,42) " +
			"UNION ALL SELECT Ol_id, Status FROM tblPOSRepairs WHERE Status=42 OR (Status=40 AND IsGuarantee=0) ) r,  " +
			"(SELECT max(ut.UserType_ShortName='BAT_TMR') userIsTMR, max(ut.UserType_ShortName='BAT_TECH') userIsTECH " +
			"FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut " +
			"WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id ) u " +
			"WHERE (u.userIsTMR AND r.Status=42) OR (NOT u.userIsTMR AND u.userIsTECH AND r.Status=40) ) ";

	/**
	 * The p subquery counts tblPreferences rows with Pref_Id -15 and value '1'. A non-zero count
	 * selects OLTradingName and OlDeliveryAddress instead of OLName and OlAddress.
	 */
	private final static String GET_OUTLET_NAME_AND_ADDRESS_QUERY = "SELECT "
		+ "CASE WHEN useRealData THEN OLTradingName ELSE OLName END,"
		+ "CASE WHEN useRealData THEN OlDeliveryAddress ELSE OlAddress END "
		+ "FROM tblOutlets o, (SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p "
		+ "WHERE Ol_id=[outletId]";

	/**
	 * Always returns OLName and OlAddress. The p subquery yields exactly one row (a count), so the
	 * cross join neither adds nor removes rows.
	 */
	private final static String GET_OUTLET_REGISTRED_NAME_AND_ADDRESS_QUERY = "SELECT OLName, " +
			"OlAddress FROM tblOutlets o, (SELECT count(*) useRealData FROM tblPreferences " +
			"WHERE Pref_Id=-15 AND PrefValue='1') p WHERE Ol_id=[outletId]";

	/**
	 * Spliced in right after the route branch of rf as an extra UNION. Added outlets get Ol_Number
	 * 0 and isAdded 1, and only those with Status 2 qualify unless the activity OR clause replaces
	 * [activity_all_statuses].
	 */
	private final static String GET_ADDED_OUTLETS = "UNION SELECT o.Ol_id, 0 , 1 isAdded " +
			"FROM tblOutlets o " +
			"WHERE o.Ol_id IN ( '[addedOlIds]' ) AND (o.Status = 2 [activity_all_statuses]) " +
			"GROUP BY o.Ol_id ";

	private final static String GET_OUTLET_DELIVERY_ADDRESS_QUERY = "SELECT OlDeliveryAddress FROM tblOutlets WHERE Ol_id=[outletId]";

	private final static String GET_DELIVERY_DELAY_QUERT = "SELECT DeliveryDelay FROM tblOutlets WHERE Ol_id=[outletId]";

	/**
	 * Reads the outlet status values from tblGlobalLookup, ordered by key. [filterStatus] is
	 * either empty or an AND clause, and that clause must end in a space because ORDER BY follows
	 * it with no separator.
	 */
	private static final String GET_OUTLET_FILTER_STATUS = "SELECT "
			+ "LKey FilterIntId, "
			+ "LValue FilterValue, "
			+ "('') FilterStringId "
			+ "FROM tblGlobalLookup "
			+ "WHERE lower(TableName) = 'tbloutlets' "
			+ "AND lower(FieldName) = 'status' "
			+ "AND LKey <> 255 "
			+ "[filterStatus]"
			+ "ORDER BY LKey";


	/**
	 * Used only inside a parenthesised Status test, because it begins with OR. An outlet whose
	 * status is not 9 also passes when an activity with UseForAnyOutletStatus set appears in both
	 * the outlet's activity template and the user's template.
	 */
	public static final String FILTER_ACTIVITY_ALL_STATUSES = "OR " +
			"(o.Status<>9 AND " +
				"EXISTS " +
				"(SELECT 1 FROM tblActivities a " +
					"INNER JOIN vwActivityTemplateDetailMM atdo ON a.Activity_ID=atdo.Activity_ID AND atdo.AT_ID=o.AT_Id " +
					"INNER JOIN vwActivityTemplateDetailMM atdm ON a.Activity_ID=atdm.Activity_ID AND atdm.AT_ID=(SELECT AT_ID FROM tblMobileModuleUser) " +
				"WHERE a.UseForAnyOutletStatus<>0 )" +
			")";

	/**
	 * rf unions the row sources, and GROUP BY _id then folds an outlet found by several branches
	 * into one row; min(rf.isAdded) leaves it unflagged if any non-added branch found it. In v,
	 * expr and expr2 are strings made of the date (10 chars), the time (8 chars), a today flag and
	 * the card id. max() therefore picks the latest card, and substr(expr,19,1) and
	 * substr(expr,20) read the flag and the id back; for example 'YYYY-MM-DDHH:MM:SS1345' gives
	 * flag 1 and card 345. VisitStatus is 3 for a paused card today; 2 for an inaccessible,
	 * quick-order or non-main visit; otherwise Draft; and -1 when there is no card today.
	 */
	private final static String sOUTLET_LIST_QUERY = "WITH orgScope AS (SELECT OrgStructureId FROM tblMobileModuleUser "
		+ "UNION SELECT sl.OrgStructureId FROM tblMobileModuleUser m, tblStaffOrganizationalStructureLinks sm, tblStaffOrganizationalStructureLinks sl "
		+ "WHERE m.OrgStructureId=sm.OrgStructureId AND sm.IsMain AND date('now','localtime') between date(sm.StartDate) AND date(ifnull(sm.EndDate,julianday('now','localtime'))) "
		+ "AND sm.Staff_id=sl.Staff_id AND date('now','localtime') between date(sl.StartDate) AND date(ifnull(sl.EndDate,julianday('now','localtime')))), "
		+ "jointVisits AS ( SELECT OL_id, jv.EventId, EventTypeName, OrgStructureName, strftime('%H:%M', EventDateStart) EventStart "
		+ "FROM tblJointVisits jv INNER JOIN tblJointVisitOutlets jvo ON jvo.EventId = jv.EventId "
		+ "WHERE jvo.Status = 2 AND jv.Status = 2 AND julianday( 'now', 'localtime', 'start of day' ) = julianday(jv.Date)) "
		+"SELECT o.Ol_id _id,"
		+ "CASE WHEN useRealData THEN OLTradingName ELSE OLName END Name, "
		+ "OLName, "
		+ "OLAddress, "
		+ "OLDeliveryAddress, "
		+"(SELECT strftime('%d-%m-%Y', max(ch.OLCardDate)) "
		+ "FROM tblOutletCardH ch "
		+ "WHERE ch.OL_Id = o.Ol_id "
		+ "AND ch.Draft=0 "
		+ "AND ch.Inaccessible=0 "
		+ "AND ch.QuickOrder=0 "
		+ "AND ifnull(ch.VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) "
		+ "AND (opt.ConsiderOnlyActualVisit=0 OR (ch.VisitSource=0 AND (ch.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1)))"
		+") LastVisitDate,"
		+" ( SELECT ifnull( max( date(ch.OLCardDate) || time(ch.EndTime)), '1970-01-01' ) "
		+"FROM tblOutletCardH ch "
		+"WHERE ch.OL_Id = o.Ol_id "
		+"AND ch.Draft = 0 "
		+"AND ch.Inaccessible = 0 "
		+"AND ch.QuickOrder = 0 "
		+"AND ifnull(ch.VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) "
		+"AND ( opt.ConsiderOnlyActualVisit = 0 OR ( ch.VisitSource = 0 AND (ch.OrgStructureID = ( SELECT OrgStructureID FROM tblMobileModuleUser ) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1)))) LastVisitDateTime,"
		+ "ifnull((SELECT CASE WHEN EXISTS(SELECT 1 FROM tblOutletCardH ch1 WHERE ch1.Ol_Id=ch.Ol_Id AND Paused AND date(OlCardDate)=date('now','localtime')) THEN 3"
			 + " ELSE CASE WHEN ch.Inaccessible<>0 OR ch.QuickOrder<>0 OR ifnull(ch.VisitTypeID,-1) IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) THEN 2 ELSE Draft END END END"
		+" FROM tblOutletCardH ch"
		+" LEFT JOIN tblMMVisitTypes vt ON ch.VisitTypeID = vt.VisitTypeID"
		+" WHERE ch.OL_Id=o.Ol_id AND date('now', 'localtime')=date(ch.OLCardDate)"
		+" AND (opt.ConsiderOnlyActualVisit=0 OR (ch.VisitSource=0 AND (ch.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1)))"
		+" ORDER BY vt.IsMain DESC, ch.OLCardDate DESC, ch.BeginTime DESC LIMIT 1), -1) VisitStatus, "

		+ "coalesce(pc.PComp_Name, '-') ParentLegalName, "
		+ "coalesce(pc.PComp_Addr, '-') ParentLegalAddress, "
		+ "Status, "
		+ "v.hasNotSyncedVisits HasNotSyncedVisits, "
		+"(v.Latitude is not null) HasVisitGpsData, "
		+"(v.FinishLatitude is not null) HasVisitFinishGpsData, "
		+"(c.Latitude is not null) HasOutletGpsData, "
		+"v.Latitude VisitLatitude, "
		+"v.Longitude VisitLongitude, "
		+"v.FinishLatitude VisitFinishLatitude, "
		+"v.FinishLongitude VisitFinishLongitude, "
		+"c.Latitude OutletLatitude, "
		+"c.Longitude OutletLongitude, "
		+ "min(rf.isAdded) IsAdded, "

		+"r.IsOrdered AND EXISTS("
		+"SELECT 1 FROM tblOutletRoutes ur "
		+",tblOutlets uo  "
		+"WHERE r.IsOrdered "
		+"AND ur.Route_id  IN([routeId]) "
		+"AND ur.STATUS = 2 "
		+"AND ( ur.Ol_number < rf.Ol_number OR ( ur.Ol_number = 0 AND ur.Ol_id < rf.Ol_id ) ) "
		+"AND ur.Ol_id = uo.Ol_id "
		+"AND uo.STATUS = 2 "
		+"AND ur.Ol_id not in (SELECT ol_id FROM tblOutletCardH WHERE DATE (OLCardDate) = DATE ('now','localtime') AND Edit=0) ) VisitsLocked, "
		+"(mercHiberData.HiberId IS NOT NULL) HasMerchHiberData,"
		+"v.hasTodayVisit WasVisitedToday, "
		+"v.hasQuickOrderOnly HasQuickOrderOnly, "
		+"v.Draft Draft, "
		+"EXISTS ( SELECT 1 FROM tblOutletCardH ch, tblOutletOrderH oh WHERE ch.OL_Id=o.Ol_Id AND date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND (opt.ConsiderOnlyActualVisit=0 OR (ch.VisitSource=0 AND (ch.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1)))) hasOrders, "

		+ "[lastSoldExpression] LastSold, "
		+ "content.EntityId IS NOT NULL HasCDBContentRows,"
		+ "otr.Ol_id IS NOT NULL OR jv.Ol_id IS NOT NULL InTodaysRoute,"
		+ "distance(#GPS_LATITUDE, #GPS_LONGITUDE, c.Latitude, c.Longitude) CurrentDistance, "

			// Joint visits
			+ "jv.EventTypeName, " // Activity
			+ "jv.OrgStructureName SupervisorName, " // Supervisor
			+ "jv.EventStart " // Event start time
	
		+"FROM (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0') opt, "
		+ "(SELECT Ol_id, 0 Ol_Number, 0 isAdded FROM tblOutlets WHERE NOT [useFakeOutletOwners] AND -1 IN([routeId]) "
			+ "UNION ALL SELECT o.Ol_id, 0, 0 isAdded FROM tblOutlets o WHERE NOT [useFakeOutletOwners] AND -2 IN([routeId]) AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE Ol_Id=o.Ol_Id AND Status=2) "
			+ "UNION ALL SELECT Ol_id, 0 Ol_Number, 0 isAdded FROM tblOutletOwners WHERE [useFakeOutletOwners] AND -1 IN([routeId]) AND OrgStructureId IN(SELECT OrgStructureId FROM orgScope) "
			+ "UNION ALL SELECT oc.Ol_id, 0, 0 isAdded FROM tblOutlets oc, tblOutlets op WHERE [useFakeOutletOwners] AND -1 IN([routeId]) AND EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=617 AND PrefValue='1') AND oc.OLDistributionCentre=op.Ol_id AND oc.DC_Allow=1 AND op.DC_Allow=2 AND op.OrgStructureId IN(SELECT OrgStructureId FROM orgScope) AND oc.OrgStructureId NOT IN(SELECT OrgStructureId FROM orgScope)"
			+ "UNION ALL SELECT o.Ol_id, 0, 0 isAdded FROM tblOutletOwners o WHERE [useFakeOutletOwners] AND -2 IN([routeId]) AND OrgStructureId IN(SELECT OrgStructureId FROM orgScope) AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE Ol_Id=o.Ol_Id AND Status=2) "
			+ "UNION ALL SELECT oc.Ol_id, 0, 0 isAdded FROM tblOutlets oc, tblOutlets op WHERE [useFakeOutletOwners] AND -2 IN([routeId]) AND EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=617 AND PrefValue='1') AND oc.OLDistributionCentre=op.Ol_id AND oc.DC_Allow=1 AND op.DC_Allow=2 AND op.OrgStructureId IN(SELECT OrgStructureId FROM orgScope) AND oc.OrgStructureId NOT IN(SELECT OrgStructureId FROM orgScope) AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes ro WHERE ro.Ol_Id=oc.Ol_Id AND ro.Status=2) "
			+ "UNION ALL SELECT o.Ol_id, r.Ol_Number, 0 isAdded FROM tblOutletRoutes r, tblOutlets o WHERE r.Route_id IN([routeId]) AND r.Status=2 AND r.Ol_id=o.Ol_id [addedOutlets] "
			+ "UNION ALL SELECT Ol_id, 0, 0 isAdded FROM tblOutlets WHERE [findByPassedRouteId] AND OL_Id IN (SELECT Ol_id FROM tblOutletCardH v, tblMobileModuleUser u WHERE ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR (v.VisitSource=0 AND (v.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))) AND u.OrgStructureId=v.OrgStructureId AND date(OlCardDate)=date('now','localtime')) "
			+ "UNION ALL SELECT Ol_id, 0, 0 isAdded FROM jointVisits WHERE [findByPassedRouteId] "
		+ ") rf "

		+ "LEFT JOIN jointVisits jv ON jv.Ol_id = rf.Ol_id "

		+"LEFT JOIN (SELECT sum(pref_id=84 and prefValue!='2') noGUIv2,sum(pref_id=-15 and prefValue='1') useRealData FROM tblPreferences WHERE Pref_Id IN(-15,84)) x "
		+"LEFT JOIN (SELECT IsOrdered FROM tblRoutes WHERE Route_id IN([routeId])) r, "
		+"tblOutlets o "
		+ "LEFT JOIN ( "
			+"SELECT MIN(c.PComp_Name) PComp_Name, c.PComp_Addr, l.ol_id "
			+"FROM tblParentCompanies c, tblOutletByParentCompanies l "
			+"WHERE exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=l.PComp_Id "
			+"GROUP BY l.OL_Id "
			+"UNION ALL "
			+"SELECT c.PComp_Name, c.PComp_Addr, o.ol_id "
			+"FROM tblOutlets o, tblParentCompanies c "
			+"WHERE not exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=o.ParentComp_Id "
		+") pc ON pc.ol_id=o.OL_Id "
		+"LEFT JOIN tblOutletCoordinates c ON rf.OL_Id=c.OL_Id "
		+"AND abs(c.Latitude)>0 "
		+"AND abs(c.Longitude)>0 "

		+"LEFT JOIN ( "
		+"SELECT h.Ol_id, h.hasNotSyncedVisits, h.hasTodayVisit, h.hasQuickOrderOnly, g.Latitude, g.Longitude, g.FinishLatitude, g.FinishLongitude, doh.Draft OR EXISTS(SELECT 1 FROM tblOutletCardH iv WHERE iv.Ol_id=h.Ol_id AND iv.Draft AND date(OLCardDate)=date('now','localtime')) Draft "
		+"FROM ("
				+ "SELECT Ol_id,"
				+ "substr(max(date(OLCardDate)|| cast((" + SyncStatusFlag.qryIsSyncedCommited("ch.SyncStatus") + ")=0 as text)), 11) & max(date(OLCardDate) = date('now', 'localtime')) hasNotSyncedVisits,"
				+ "max(date((NOT QuickOrder)*OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr,"
				+ "max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr2,"
				+ "max(date(OLCardDate)=date('now','localtime')) hasTodayVisit, "
				+ "sum(QuickOrder)=count(QuickOrder) hasQuickOrderOnly "
				+ "FROM tblOutletCardH ch INNER JOIN tblMobileModuleUser mmu ON mmu.OrgStructureId = ch.OrgStructureId "
				+ "WHERE Edit=0 AND (("
				+ "SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0'"
				+ ")=0 OR (ch.VisitSource=0 AND (ch.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))) "
				+ "AND (NOT (" + SyncStatusFlag.qryIsSynced("ch.SyncStatus") + ") OR date(OlCardDate)=date('now','localtime')) GROUP BY Ol_id"
		+") h "
		+"LEFT JOIN tblOutletCardGPS g ON cast(substr(expr,20) as int)=g.OLCard_Id AND cast(substr(expr,19,1) as int)!=0 "
		+"AND (ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude] OR ifnull(g.FinishLatitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.FinishLongitude,[fakeLongitude])!=[fakeLongitude]) "
		+"LEFT JOIN tblOutletCardH doh ON cast(substr(expr2,20) as int)=doh.OLCard_Id "
		+") v ON rf.Ol_Id=v.Ol_Id "
		+"LEFT JOIN tblOutletCardH ch ON ch.OL_Id = rf.OL_Id AND v.hasTodayVisit "
		+ "LEFT JOIN (SELECT HiberId FROM hMSCommonResult UNION SELECT HiberId FROM hMSObjectResult UNION SELECT HiberId FROM hMSPhotos ) AS mercHiberData ON [startFromVisit] AND mercHiberData.HiberId = o.Ol_Id "
		+ "[lastSoldQuery]"
		+" LEFT JOIN ("
			+" SELECT DISTINCT ce.EntityId EntityId"
			+" FROM tblContentByEntity ce"
			+" INNER JOIN tblContent c ON c.ContentID = ce.ContentID"
			+" WHERE ce.EntityTypeId IN("+ ContentTypes.OutletImages.getValue() +") AND ce.Status!=9"
		+" ) content ON content.EntityId=o.Ol_id"
		+" LEFT JOIN (SELECT DISTINCT Ol_id FROM tblOutletRoutes o WHERE Route_Id IN("
				+ "SELECT DISTINCT c.Route_Id FROM tblRouteCalculetedDays c, tblMobileModuleUser u WHERE c.OrgStructureID=u.OrgStructureID "
				+ "AND date('now','localtime') IN(date(c.Date), date(c.NextDate)))"
		+ ") otr ON otr.Ol_id=o.Ol_id "
		+"WHERE rf.Ol_id=o.Ol_id [filter] "
		+ "GROUP BY _id "
		+ "ORDER BY [external_sort_order_by_visit_time] IsAdded, [external_sort_order] rf.Ol_Number, Name COLLATE LOCALIZED";

	/**
	 * Returns the shared static array itself, not a copy, so a caller that writes into it changes
	 * it for every other caller.
	 */
	public static String[] getSearchProjection() {
		return SEARCH_PROJECTION;
	}

	/**
	 * The id is written into the SQL as decimal text, and the query reads the single
	 * OlDeliveryAddress column.
	 */
	public static String getOutletDeliveryAddress(long outletId) {
		return MainDbProvider.queryForString(GET_OUTLET_DELIVERY_ADDRESS_QUERY.replace ("[outletId]",
				Long.toString(outletId)));
	}

	/**
	 * Lists the outlet name, trading name, address, delivery address, id and code columns as
	 * written here; "o.OL_Id" assumes the query using the projection aliases tblOutlets as o.
	 */
	private static final String[] SEARCH_PROJECTION = {
			"OLName",
			"OLTradingName",
			"OlAddress",
			"OlDeliveryAddress",
			"o.OL_Id",
			"Ol_Code",
			"OlCode"
	};

	public static short getDeliveryDelayByOutletId(long outletId) {
		return MainDbProvider.queryForShort(GET_DELIVERY_DELAY_QUERT.replace ("[outletId]",
				Long.toString(outletId)));
	}

	/**
	 * Returns {name, address}, using the preference-dependent columns of
	 * GET_OUTLET_NAME_AND_ADDRESS_QUERY, or null when the query returns no row. The cursor is
	 * closed on both paths.
	 */
	public static String[] getOutletNameAndAddress(long outletId) {
		try(Cursor cursor = MainDbProvider.query(GET_OUTLET_NAME_AND_ADDRESS_QUERY.replace("[outletId]",
				Long.toString(outletId)))) {
			if (cursor.moveToFirst()) {
				return new String[] { cursor.getString(0), cursor.getString(1) };
			}
			return null;
		}
	}

	/**
	 * Returns {OLName, OlAddress} whatever the preference says, or null when no row matches the
	 * id.
	 */
	public static String[] getOutletRegisteredNameAndAddress(long outletId) {
		try(Cursor cursor = MainDbProvider.query(GET_OUTLET_REGISTRED_NAME_AND_ADDRESS_QUERY.replace
				("[outletId]", Long.toString(outletId)))) {
			if (cursor.moveToFirst()) {
				return new String[]{cursor.getString(0), cursor.getString(1)};
			}
			return null;
		}
	}

	/**
	 * Keeps one built outlet-list query. Calling update again rebuilds the query in place and
	 * replaces both fields.
	 */
	public static class DbOutletsGetOutletsListCmd {
		private String mSqlCmd; // with replaced parameters like route
		/**
		 * update sets this on every call. It is the same builder that update keeps appending to,
		 * so getFilter also returns the search text and the exclusion clause added after the
		 * assignment.
		 */
		private StringBuilder mSqlFilterExpression;

		/**
		 * The constructor delegates directly to update; lastSelectedOutletId becomes the excluded
		 * outlet and sendData becomes the sort expression.
		 */
		private DbOutletsGetOutletsListCmd(long routeId,
										   Integer status,
										   boolean includeActivityStatuses,
										   long lastSelectedOutletId,
										   String searchText, String sendData, String filter,String operator,String valChecked, boolean isActualVisit, MultiSelectValue responsibleFilter, boolean withAddedOutlets, boolean withoutRouteOutlets) {
			update(routeId, status, includeActivityStatuses, lastSelectedOutletId, searchText, sendData, filter,operator,valChecked, isActualVisit, responsibleFilter, withAddedOutlets, withoutRouteOutlets);
		}

		/**
		 * Runs the SQL stored by the last update through OutletModelDao, so the list reflects that
		 * call's arguments.
		 */
		public List<OutletListModel> getItems() {
			return OutletModelDao.get().getOutletListModels(mSqlCmd);
		}

		/**
		 * Overload without a responsible filter. It passes null on to
		 * DbRoute.getResponsibleFilter.
		 */
		public void update(long routeId, Integer status, boolean includeActivityStatuses,
						   long excludeOutletId, String searchText, String sortBy,
						   String filter, String operator, String valChecked, boolean isActualVisit, boolean withAddedOutlets, boolean withoutRouteOutlets) {
			update(routeId, status, includeActivityStatuses, excludeOutletId, searchText, sortBy, filter, operator, valChecked, isActualVisit, null, withAddedOutlets, withoutRouteOutlets);
		}

		/**
		 * Builds the WHERE fragment in this order: caller filter, operator, last-sold restriction,
		 * requests filter, responsible filter, status test, search text, then the excluded outlet.
		 * It then fills every placeholder of the list template.
		 */
		public void update(long routeId, Integer status, boolean includeActivityStatuses, long excludeOutletId, String searchText, String sortBy, String filter, String operator, String valChecked, boolean isActualVisit, MultiSelectValue responsibleFilter, boolean withAddedOutlets, boolean withoutRouteOutlets) {
			StringBuilder where = new StringBuilder();
			if (!TextUtils.isEmpty(filter)) {
				where.append(filter);
			}

			if (!TextUtils.isEmpty(operator)) {
				where.append(" ").append(operator);
			}

			// valChecked goes inside IN(), so it has to be one id or a comma-separated list of
			// last-sold type ids. The clause keeps outlets that have a tblLastSoldOutlets row of
			// one of those types.
			if (!TextUtils.isEmpty(valChecked)) {
				String lastScold = (" AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] " +
						"AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))").replace("[outletId]", "o.OL_Id")
								.replace("[lastSoldTypes]",  valChecked);

				where.append(" ").append(lastScold);
			}

			if (isActualVisit) {
				where.append(SQL_OUTLETS_WITH_REQUESTS_FILTER);
			}

			where.append(DbRoute.getResponsibleFilter(responsibleFilter));

			// Example: status 2 with includeActivityStatuses true gives " AND (Status=2 OR
			// (o.Status<>9 AND EXISTS ...))". A null status, 255, or route id -3 adds nothing, and
			// -100 gives " AND Status <> 9 ".
			if (status != null && status != OUTLET_STATUS_ALL && routeId != ROUTE_NOT_FOUND && status != OUTLET_STATUS_ALL_NOT_INACTIVE) {
				where.append(" AND (Status=[status] [activity_all_statuses])"
						.replace("[status]", Integer.toString(status))
						.replace("[activity_all_statuses]", includeActivityStatuses ? FILTER_ACTIVITY_ALL_STATUSES : ""));
			} else if (status != null && status == OUTLET_STATUS_ALL_NOT_INACTIVE) {
				where.append(" AND Status <> ").append(DbOutlets.OUTLET_STATUS_NOT_ACTIVE).append(" ");
			}
			mSqlFilterExpression = where;

			// searchText is appended as given, so it must carry its own leading AND.
			if (!TextUtils.isEmpty(searchText)){
				where.append(searchText);
			}

			// 0 means that no outlet is excluded.
			if (excludeOutletId != 0) {
				where.append(" AND o.Ol_id <> ");
				where.append(excludeOutletId);
				where.append(" ");
			}

			// Filled with today's route ids unless withoutRouteOutlets is set. With at most one
			// id, [routeId] falls back to the passed routeId. For example, routeId 7 with today's
			// routes {7, 12} gives "7,12" in HashSet order, while -1, -2, -3 or map mode always
			// keep the passed id.
			HashSet<Long> routes = new HashSet<>();
			if (!withoutRouteOutlets)
				DbTodayRoute.getAllTodayRoutesIds(routes);

			// Stays null unless the preference below is on. [lastSoldExpression] and
			// [lastSoldQuery] both depend on it, so the ls alias is referenced only when its join
			// is present.
			String lastSoldExpr = null;
			// The join builds a per-outlet ColorIDBits mask. Each last-sold type adds 1 or 2 (2
			// unless its focus list has UseColorOfCountry 0), shifted left by 2*(ColorID-1) bits;
			// for example, ColorID 3 with UseColorOfCountry 0 adds 1<<4 = 16. Focus lists limited
			// to user types count only for the current user's types.
			if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get().booleanValue()) {
				lastSoldExpr = " LEFT JOIN "
						+ "(SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits "
						+ "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot "
						+ "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
						+ "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, "
						+ "tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
						+ "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id "
						+ "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) "
						+ "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=o.Ol_Id ";
			}

			// Used only without an explicit sort and outside map mode. It orders outlets visited
			// today by their latest end time. Non-visited rows get null, which SQLite places first
			// in ASC and last in DESC, so the user preference decides whether visited outlets come
			// first.
			String sortWasVisitedToday = TextUtils.isEmpty(sortBy) && !withoutRouteOutlets
					? ("CASE WHEN WasVisitedToday THEN max(date(ch.OLCardDate)||time(ch.EndTime)) ELSE null END ") +
					(UserPrefs.getObj().SHOW_VISITED_POINTS_AT_THE_TOP_OF_TODAYS_ROUTELIST.get() ? "DESC," : "ASC,")
					: "";

			// When true, the rf branches read tblOutletOwners limited to the org scope instead of
			// plain tblOutlets. It is true only when the territory preference is off and
			// sCHECK_ACTUAL_STAFF_PRESENSE finds a row. The #GPS_LATITUDE and #GPS_LONGITUDE
			// markers stay in the SQL after the bracket replacements, and the result is passed
			// through fillLastKnownLocation.
			boolean useFakeOutletOwners =
					!Preferences.getObj().B_USE_TERRITORY.get() && MainDbProvider.hasRows(sCHECK_ACTUAL_STAFF_PRESENSE);
			// build request
			mSqlCmd = CoordinatesUtils.fillLastKnownLocation(sOUTLET_LIST_QUERY
					.replace("[startFromVisit]", includeActivityStatuses ? "1" : "0")
					.replace("[filter]", where.toString())
					.replace("[routeId]", (routeId == ROUTE_NOT_FOUND || withoutRouteOutlets || routeId == ROUTE_ALL_OUTLETS || routeId == ROUTE_OTHER_OUTLETS || routes.size() <= 1
							? Long.toString(routeId)
							: TextUtils.join(",", routes)))
					.replace("[fakeLatitude]", String.valueOf(85))
					.replace("[fakeLongitude]", String.valueOf(-15))
					.replace("[external_sort_order_by_visit_time]", sortWasVisitedToday)
					.replace("[external_sort_order]", TextUtils.isEmpty(sortBy) ? "" : sortBy + ",")
					.replace("[lastSoldExpression]", lastSoldExpr != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
					.replace("[lastSoldQuery]", lastSoldExpr == null ? "" : lastSoldExpr)
					.replace("[addedOutlets]", withAddedOutlets ? getAddedOutletsWhere(includeActivityStatuses) : "")
					.replace("[findByPassedRouteId]", withoutRouteOutlets ? "0" : "1")
					.replace("[useFakeOutletOwners]", useFakeOutletOwners ? "1" : "0"));
		}

		/**
		 * Checks the stored SQL through MainDbProvider without reading the outlet rows.
		 */
		public boolean validateSql() {
			return MainDbProvider.validateSql(mSqlCmd);
		}

		public String getSql() {
			return mSqlCmd;
		}

		/**
		 * Builder contents as they stood after the last update, including the search text and the
		 * exclusion clause.
		 */
		public String getFilter() {
			return mSqlFilterExpression.toString();
		}

		/**
		 * Joins today's added outlet ids with "','" between the surrounding quotes. For example,
		 * ids 5 and 8 produce IN ( '5','8' ).
		 */
		private String getAddedOutletsWhere(boolean includeActivityStatuses) {
			return DbOutlets.GET_ADDED_OUTLETS
							.replace("[addedOlIds]", StringUtils.join( DbTodayRoute.getAddedOutlets(), "','"))
							.replace("[activity_all_statuses]", includeActivityStatuses ? FILTER_ACTIVITY_ALL_STATUSES : "");
		}
	}


	/**
	 * Creates a command without the requests filter or a responsible filter. Note the argument
	 * order: valChecked comes before operator here and is swapped back into the constructor's
	 * order.
	 */
	public static DbOutletsGetOutletsListCmd createOutletList (long routeId,
		Integer status,
		boolean includeActivityStatuses,
		long lastSelectedOutletId,
		String searchText, String sendData, String filter,String valChecked,String operator, boolean isIsAddedOutlets, boolean fromMapWithoutRouteOutlets) {

		return new DbOutletsGetOutletsListCmd(routeId, status, includeActivityStatuses, lastSelectedOutletId, searchText, sendData, filter,operator,valChecked, false, null, isIsAddedOutlets, fromMapWithoutRouteOutlets);
	}
	
	/**
	 * Same as the first factory, but it forwards the responsible filter.
	 */
	public static DbOutletsGetOutletsListCmd createOutletList (long routeId,
		Integer status,
		boolean includeActivityStatuses,
		long lastSelectedOutletId,
		String searchText, String sendData, String filter,String valChecked,String operator, MultiSelectValue responsibleFilter, boolean isIsAddedOutlets, boolean fromMapWithoutRouteOutlets) {

		return new DbOutletsGetOutletsListCmd(routeId, status, includeActivityStatuses, lastSelectedOutletId, searchText, sendData, filter,operator,valChecked, false, responsibleFilter, isIsAddedOutlets, fromMapWithoutRouteOutlets);
	}

	/**
	 * isRequestMM becomes isActualVisit, which appends SQL_OUTLETS_WITH_REQUESTS_FILTER when true.
	 */
	public static DbOutletsGetOutletsListCmd createOutletList (long routeId,
		Integer status,
		boolean includeActivityStatuses,
		long lastSelectedOutletId,
		String searchText, String sendData, String filter,String valChecked,String operator, boolean isRequestMM, MultiSelectValue responsibleFilter, boolean isIsAddedOutlets, boolean fromMapWithoutRouteOutlets) {

		return new DbOutletsGetOutletsListCmd(routeId, status, includeActivityStatuses, lastSelectedOutletId, searchText, sendData, filter,operator,valChecked, isRequestMM, responsibleFilter, isIsAddedOutlets, fromMapWithoutRouteOutlets);
	}
	/**
	 * Builds a throwaway command with no status, search, sort or exclusion, and validates its SQL.
	 * useByPassingRouteId fills the withoutRouteOutlets slot, so true drops today's routes and the
	 * by-passed rf branches.
	 */
	public static boolean validateFilterQuery(long routeId, boolean includeActivityStatuses, String filter, boolean useByPassingRouteId){
		return new DbOutletsGetOutletsListCmd(routeId,null, includeActivityStatuses, 0, null, null, filter, null, null, false, null, false, useByPassingRouteId).validateSql();
	}


	/**
	 * Finds a row when the mobile user's org structure has a main staff link valid for today's
	 * local date; an open EndDate counts as still valid.
	 */
	private static final String sCHECK_ACTUAL_STAFF_PRESENSE = "SELECT 1 "
			+"FROM tblMobileModuleUser m, tblStaffOrganizationalStructureLinks sl, tblStaff s "
			+"WHERE m.OrgStructureId=sl.OrgStructureId AND sl.IsMain "
			+"AND date('now','localtime') BETWEEN date(sl.StartDate) AND date(ifnull(sl.EndDate,julianday('now','localtime'))) "
			+"AND s.Staff_id=sl.Staff_id LIMIT 1";

	public static List<ListItemValueModel> getFilterStatus() {
		return getFilterStatus(false);
	}

    /**
     * withoutNotActive also removes status 9 from the lookup list; rows are turned into models
     * through ListItemValueModel's constructor.
     */
    public static List<ListItemValueModel> getFilterStatus(boolean withoutNotActive) {
        return
            FiltersDao.get().
                    getListItemValueModels(GET_OUTLET_FILTER_STATUS
                            .replace("[filterStatus]", withoutNotActive ? "AND LKey!=" + DbOutlets.OUTLET_STATUS_NOT_ACTIVE + " " : "")).
                    asList(ListItemValueModel::new);
    }
}
