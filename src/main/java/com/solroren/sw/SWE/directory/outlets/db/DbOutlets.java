/*
 * Builds SQL for outlet lookups and for the outlet list by swapping bracketed placeholders with
 * String.replace, then opens or wraps that SQL through DbBase and CursorOrder. Single-row lookups
 * open a cursor, read the first row if there is one, close it, and return null, or 0 for the
 * delay, when nothing comes back. The list SQL lives in a FilterSqlCommand subclass whose update
 * method rebuilds the command text. createOutletList wraps a new command once, and
 * updateOutletList later rewrites that same command and requeries it. Status filter choices come
 * from one global lookup query, returned either as a cursor order or as a list of models.
 */
package com.solroren.sw.SWE.directory.outlets.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.core.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOutlets
{
    // COLUMNS SEARCH
    private static final String[] SEARCH_PROJECTION = 
    {
        "OLName", "OLTradingName", "OlAddress", "OlDeliveryAddress", "o.OL_Id", "Ol_Code"
    };    
       
    /**
     * Returns the shared static array itself, so a caller that writes into it changes the
     * projection for every later caller.
     */
    public static String[] getSearchProjection()
    {
        return SEARCH_PROJECTION;
    }

    /**
     * The list command adds no status clause when the status equals OUTLET_STATUS_ALL (255), and
     * the status lookup query leaves out key 255.
     */
    public static final int OUTLET_STATUS_ACTIVE = 2;
    public static final int OUTLET_STATUS_ALL = 255;

    /**
     * Matches the first branch of the rf union in the list query, which takes every outlet with
     * route number 0; ROUTE_OTHER_OUTLETS (-2) takes outlets that have no route link of status 2,
     * and any other id takes the outlets on that route with their route numbers.
     */
    public static final int ROUTE_ALL_OUTLETS = -1;

    public static final int ROUTE_OTHER_OUTLETS = -2;

    /**
     * Aliases key, value and an empty string id as FilterIntId, FilterValue and FilterStringId,
     * ordered by key.
     */
    private static final String GET_OUTLET_FILTER_STATUS = "SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId" +
            " FROM tblGlobalLookup" +
            " WHERE lower(TableName) = 'tbloutlets' AND lower(FieldName) = 'status' AND LKey <> 255" +
            " ORDER BY LKey";

    private static final String GET_OUTLET_DELIVERY_ADDRESS_QUERY =
            "SELECT OlDeliveryAddress " +
            "FROM tblOutlets " +
            "WHERE Ol_id=[outletId]";    

    /**
     * The cross join with the single-row count subquery sets useRealData to 1 when a preference
     * row with Pref_Id -15 and value '1' exists, which picks trading name and delivery address;
     * otherwise it is 0 and picks OLName and OlAddress.
     */
    private static final String GET_OUTLET_NAME_AND_ADDRESS_QUERY =
            "SELECT CASE WHEN useRealData THEN OLTradingName ELSE OLName END," +
            "CASE WHEN useRealData THEN OlDeliveryAddress ELSE OlAddress END " +
            "FROM tblOutlets o, (SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p " +
            "WHERE Ol_id=[outletId]";    

    /**
     * Returns OLName and OlAddress whatever the preference holds.
     */
    private static final String GET_OUTLET_REGISTRED_NAME_AND_ADDRESS_QUERY =
            "SELECT OLName, OlAddress " +
            "FROM tblOutlets o, (SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p " +
            "WHERE Ol_id=[outletId]";

    /**
     * Returns null when the cursor is null or the outlet id matches no row.
     */
    public static String getOutletDeliveryAddress(long outletId)
    {
        String mDeliveryAddress = null;
        // The id is written into the SQL as decimal text in place of [outletId].
        Cursor c = DbBase.open(new CursorOrder(
                new SqlCommand(GET_OUTLET_DELIVERY_ADDRESS_QUERY
                        .replace("[outletId]", Long.toString(outletId)))));
        if(c != null)
        {
           if(c.moveToFirst())
           {
               mDeliveryAddress = c.getString(0);
           }
           c.close();
        }
        return mDeliveryAddress;
    } 
    
    /**
     * Returns a two-element array of name and address, chosen by the preference as in the query
     * above, or null when no row is found.
     */
    public static String[] getOutletNameAndAddress(long outletId)
    {
        String[] mNameAndAddress = null;
        Cursor c = DbBase.open(new CursorOrder(
                new SqlCommand(GET_OUTLET_NAME_AND_ADDRESS_QUERY
                        .replace("[outletId]", Long.toString(outletId)))));
        if(c != null)
        {
            if(c.moveToFirst())
            {
            	mNameAndAddress = new String[] {c.getString(0), c.getString(1)};
            }
            c.close();
        }
        return mNameAndAddress;
    }

    /**
     * Same flow as getOutletNameAndAddress but always yields the registered name and address, or
     * null.
     */
    public static String[] getOutletRegisteredNameAndAddress(long outletId)
    {
        String[] mNameAndAddress = null;
        Cursor c = DbBase.open(new CursorOrder(
                new SqlCommand(GET_OUTLET_REGISTRED_NAME_AND_ADDRESS_QUERY
                        .replace("[outletId]", Long.toString(outletId)))));
        if(c != null)
        {
            if(c.moveToFirst())
            {
                mNameAndAddress = new String[] {c.getString(0), c.getString(1)};
            }
            c.close();
        }
        return mNameAndAddress;
    }

    // Outlet list query
    private static final String sOUTLET_LIST_QUERY =
        "SELECT o.Ol_id _id," +
        "CASE WHEN useRealData THEN OLTradingName ELSE OLName END Name, " +
        "OLName, OlAddress, OlDeliveryAddress, Status, v.hasNotSyncedVisits HasNotSyncedVisits, " +
        "(v.Latitude is not null) HasVisitGpsData, " +
        "(c.Latitude is not null) HasOutletGpsData, " +
        "v.Latitude VisitLatitude, " +
        "v.Longitude VisitLongitude, " +
        "c.Latitude OutletLatitude, " +
        "c.Longitude OutletLongitude, " +
                "r.IsOrdered AND EXISTS(SELECT 1 FROM tblOutletRoutes ur, tblOutlets uo WHERE ur.Route_id = [routeId] " +

                "AND ur.Status=2 AND " +
                    "(ur.Ol_number<rf.Ol_number OR (ur.Ol_number=0 AND ur.Ol_id<rf.Ol_id)) AND ur.Ol_id=uo.Ol_id " +
                    "AND uo.Status=2 " +
                    "AND NOT EXISTS( " +
                        "SELECT 1 " +
                        "FROM tblOutletCardH c " +
                        "WHERE " +
                            "c.Ol_id=ur.Ol_id AND c.Edit=0 AND " +
                            "date(c.OLCardDate)=date('now','localtime') " +
                    ")" +
                ") VisitsLocked, " +
        "(mercHiberData.HiberId IS NOT NULL) HasMerchHiberData," +
        "v.hasTodayVisit WasVisitedToday" +
        " FROM ( " +
                "SELECT Ol_id, 0 Ol_Number FROM tblOutlets WHERE -1=[routeId] UNION ALL " +
                "SELECT o.Ol_id, 0 FROM tblOutlets o WHERE -2=[routeId] AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE Ol_Id=o.Ol_Id AND Status=2) UNION ALL " +
                "SELECT o.Ol_id, r.Ol_Number FROM tblOutletRoutes r, tblOutlets o WHERE r.Route_id=[routeId] AND r.Status=2 AND r.Ol_id=o.Ol_id) rf, " +
        "(SELECT sum(pref_id=84 and prefValue!='2') noGUIv2," +
            "sum(pref_id=-15 and prefValue='1') useRealData " +
        "FROM tblPreferences WHERE Pref_Id IN(-15,84)) x, " +
        "(SELECT IsOrdered FROM tblRoutes WHERE Route_id=[routeId]) r, " +
        "tblOutlets o " +
        "LEFT JOIN tblOutletCoordinates c ON rf.OL_Id=c.OL_Id " +
        //more over joins with visits and outlet gps data
        "LEFT JOIN ( " +
                "SELECT "+
                    "h.Ol_id, h.hasNotSyncedVisits, h.hasTodayVisit, g.Latitude, g.Longitude " +
                    "FROM (SELECT Ol_id," +
                        //flag whether the latest visit is not synced
                        "substr(max(date(OLCardDate)|| cast(("+ SyncStatusFlag.qryIsSynced("SyncStatus")+")=0 as text)), 11) hasNotSyncedVisits," +
                        //key of the latest visit: date, time, today flag and visit id
                        "max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr," +
                        "max(date(OLCardDate)=date('now','localtime')) hasTodayVisit" +
                        " FROM tblOutletCardH " +
                        "WHERE Edit=0 AND (NOT ("+SyncStatusFlag.qryIsSynced("SyncStatus")+") OR date(OlCardDate)=date('now','localtime'))" +
                        //in case date(OlCardDate)=date('now','localtime') outlet has today visit
                        " GROUP BY Ol_id) h" +
                    // visit id starts at position 20 of expr (after date, time and today flag)
                    " LEFT JOIN tblOutletCardGPS g ON cast(substr(expr,20) as int)=g.OLCard_Id" +
                        // position 19 of expr is the today flag, gps is taken only for today's visit
                        " AND cast(substr(expr,19,1) as int)!=0" +
                        " AND (ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude])" +
                " ) v ON rf.Ol_Id=v.Ol_Id " +
        "LEFT JOIN " +
                "(SELECT HiberId FROM hMSCommonResult UNION " +
                 "SELECT HiberId FROM hMSObjectResult UNION " +
                 "SELECT HiberId FROM hMSPhotos " +
                 ") AS mercHiberData ON [startFromVisit] AND mercHiberData.HiberId = o.Ol_Id " +
        "WHERE rf.Ol_id=o.Ol_id [filter] " +
        "ORDER BY [external_sort_order] rf.Ol_Number, Name COLLATE LOCALIZED";

    /**
     * Holds the outlet list SQL; update writes the inherited mSqlCmd and mSqlFilterExpression
     * fields, so a CursorOrder holding this command picks up new text without being rebuilt.
     */
    private static class DbOutletsGetOutletsListCmd extends FilterSqlCommand
    {
        public DbOutletsGetOutletsListCmd(long routeId, Integer status, boolean startFromVisit, long outletId, String selection, String sortOrder, String plugCustomFilter, String plugFavoritesFilter)
        {
            // The constructor delegates to update, so the first build and every later rebuild run
            // the same code.
            update(routeId, status, startFromVisit, outletId, selection, sortOrder, plugCustomFilter, plugFavoritesFilter);
        }

        public void update(long routeId, Integer status, boolean startFromVisit, long outletId, String selection, String sortOrder, String plugCustomFilter, String plugFavoritesFilter)
        {
            // Pieces are joined in this order: custom filter, a space and the favorites filter,
            // then the status clause. The result sits right after "WHERE rf.Ol_id=o.Ol_id", so
            // each piece must start with its own connective, as the status clause does with AND.
            String filter = "";

            if (!TextUtils.isEmpty(plugCustomFilter))
                filter += plugCustomFilter;

            if (!TextUtils.isEmpty(plugFavoritesFilter)) {
                filter += " ";
                filter += plugFavoritesFilter;
            }

            // With status 2 and startFromVisit false this adds " AND (Status=2 )"; with
            // startFromVisit true, FILTER_ACTIVITY_ALL_STATUSES is placed inside the same
            // parentheses as an OR branch. A null status or 255 adds nothing.
            if(status != null && status != OUTLET_STATUS_ALL) {
                filter += " AND (Status=[status] [activity_all_statuses])"
                        .replace("[status]", Integer.toString(status))
                        .replace("[activity_all_statuses]", startFromVisit
                                ? FILTER_ACTIVITY_ALL_STATUSES : "");
            }

            // Captured before selection and the outlet exclusion are added, so it holds only the
            // custom, favorites and status parts.
            mSqlFilterExpression = filter;

            if (!TextUtils.isEmpty(selection))
                filter += selection;

            // An outletId of 0 leaves the list whole; any other id drops that one outlet.
            if (outletId != 0) {
                filter += " AND o.Ol_id <> " + outletId + " ";
            }

            // String.replace swaps every occurrence, so all [routeId] spots in the rf union,
            // VisitsLocked and the route subquery get the same id. [startFromVisit] becomes 1 or 0
            // and switches the merchandising-data join on or off. GPS rows whose latitude and
            // longitude are both null or both equal to 85 and -15 fail the join condition.
            mSqlCmd = DbOutlets.sOUTLET_LIST_QUERY.replace("[startFromVisit]", startFromVisit ? "1" : "0")
                    .replace("[filter]", FilterHelper.setupGps(filter))
                    .replace("[routeId]", Long.toString(routeId))
                    .replace("[fakeLatitude]", "85")
                    .replace("[fakeLongitude]", "-15");
            // A non-empty sortOrder gets a trailing comma and goes before the fixed keys; "Status
            // DESC" gives "ORDER BY Status DESC, rf.Ol_Number, Name COLLATE LOCALIZED".
            mSqlCmd = mSqlCmd.replace("[external_sort_order]", TextUtils.isEmpty(sortOrder) ? "" : sortOrder + ",");
        }
    }

    public static CursorOrder createOutletList(long routeId, Integer status, boolean startFromVisit, long outletId, String selection, String sortOrder, String plugCustomFilter, String plugFavoritesFilter) {
        return new CursorOrder(new DbOutletsGetOutletsListCmd(routeId, status, startFromVisit, outletId, selection, sortOrder, plugCustomFilter, plugFavoritesFilter));
    }

    /**
     * Does nothing, not even a requery, unless the order's command provider is an outlet list
     * command.
     */
    public static void updateOutletList(CursorOrder cursorOrder, long routeId, Integer status, boolean startFromVisit, long outletId, String selection, String sortOrder, String plugCustomFilter, String plugFavoritesFilter)
    {
        if (cursorOrder.getCmdProvider() instanceof DbOutletsGetOutletsListCmd) {
            ((DbOutletsGetOutletsListCmd) cursorOrder.getCmdProvider()).update(routeId, status, startFromVisit, outletId, selection, sortOrder, plugCustomFilter, plugFavoritesFilter);
            // Requeries after the rebuild so the open cursor reflects the new SQL text.
            DbBase.requery(cursorOrder);
        }
    }

    private static final String GET_DELIVERY_DELAY_QUERT =
            "SELECT DeliveryDelay " +
            "FROM tblOutlets " +
            "WHERE Ol_id=[outletId]";

    /**
     * Returns 0 when the cursor is null or no row exists; the value is read as a string, parsed as
     * Integer, then narrowed to short.
     */
    public static short getDeliveryDelayByOutletId(long outletId){
        short delay = 0;
        Cursor c = DbBase.open(new CursorOrder(
                new SqlCommand(GET_DELIVERY_DELAY_QUERT.replace("[outletId]", Long.toString(outletId)))));
        if(c != null){
            if(c.moveToFirst())
                delay = Integer.valueOf(c.getString(0)).shortValue();
            c.close();
        }
        return delay;
    }

    /**
     * Lets an outlet whose status is not 9 pass the status filter when some activity with nonzero
     * UseForAnyOutletStatus appears both in the outlet's template and in the mobile module user's
     * template.
     */
    private static final String FILTER_ACTIVITY_ALL_STATUSES = "OR (Status<>9 AND EXISTS (SELECT 1 FROM tblActivities a " +
                                                                    "INNER JOIN vwActivityTemplateDetailMM atdo ON a.Activity_ID=atdo.Activity_ID AND atdo.AT_ID=o.AT_Id " +
                                                                    "INNER JOIN vwActivityTemplateDetailMM atdm ON a.Activity_ID=atdm.Activity_ID AND atdm.AT_ID=(SELECT AT_ID FROM tblMobileModuleUser) " +
                                                                    "WHERE a.UseForAnyOutletStatus<>0 ))";

    /**
     * Builds a throwaway list command with no status, no exclusion and only the given text as the
     * custom filter, and passes its SQL to DbBase.validateSQL.
     */
    public static boolean validateFilterQuery(long routeId, boolean isStartFromVisit, String filter)
    {
        return DbBase.validateSQL(new DbOutletsGetOutletsListCmd(routeId, null, isStartFromVisit, 0, null, null, filter, null).getSqlCommand());
    }

    /**
     * Returns an unopened CursorOrder; the caller or DbBase opens it later.
     */
    public static CursorOrder getFilterStatus(){
        return new CursorOrder(new SqlCommand(GET_OUTLET_FILTER_STATUS));
    }

    /**
     * Runs the same status query through FiltersDao and maps each row to a ListItemValueModel.
     */
    public static List<ListItemValueModel> getFilterStatusList() {
        return FiltersDao.get().getListItemValueModels(GET_OUTLET_FILTER_STATUS).asList(ListItemValueModel::new);
    }
}
