/*
 * Builds SQL text for calendar events by substituting bracketed placeholders in query templates
 * with String.replace, then runs it through MainDbProvider or EventDao. The events cover outlets,
 * decision-maker attendees and POS warehouses. Most lookups copy each row's first two columns into
 * a HashMap keyed by the first column, closing the cursor through try-with-resources. The two
 * nested command classes build their SQL in the constructor and again on each update call, keeping
 * it in mSqlCmd for later getItems calls. saveWarehouses clears or cancels an event's warehouse
 * rows and only then inserts the current selection.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.WarehouseListStateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DbEventItems
{
    /**
     * The SQL is built at once by the private constructor, so getItems can be called on the result
     * directly.
     */
    public static DbEventItemsCmd createEventItems(String eventId, HashMap<Long, String> outletIds, HashMap<String, String> attendeeIds)
    {
        return new DbEventItemsCmd(eventId, outletIds, attendeeIds);
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
     * becomes O''Neil; a null value throws NullPointerException.
     */
    private static String escapeSqlLiteral(String value)
    {
        return value.replace("'", "''");
    }

    public static HashMap<String, String> getAttendeesIdListByOutlet(long outletId)
    {
        HashMap<String, String> dmList = new HashMap<>();
        // outletId is a long, so Long.toString yields only digits and an optional minus sign and
        // needs no quoting; a repeated DecisionMakerId overwrites the earlier entry.
        try (Cursor cursor = MainDbProvider.query(s_GET_ATTENDEES_BY_OUTLETS.replace("[outletId]", Long.toString(outletId))))
        {
            while (cursor.moveToNext())
            {
                dmList.put(cursor.getString(0), cursor.getString(1));
            }
        }

        return dmList;
    }

    /**
     * load all DMs for set of outlets
     *
     * @param outletIds - set of outlet Id's
     */
    public static HashMap<String, String> getAttendeesIdListByOutlet(String outletIds)
    {
        HashMap<String, String> dmList = new HashMap<>();
        // A null or empty list skips the query and returns an empty map instead of running IN();
        // otherwise the text is spliced verbatim, so "3,7" gives IN(3,7).
        if (!TextUtils.isEmpty(outletIds))
        {
            try (Cursor cursor = MainDbProvider.query(s_GET_ATTENDEES_BY_OUTLETS_SET.replace("[outletId]", outletIds)))
            {
                while (cursor.moveToNext())
                {
                    dmList.put(cursor.getString(0), cursor.getString(1));
                }
            }
        }
        return dmList;
    }

    public static HashMap<Long, String> getOutletsListByAttendee(String attendeeId)
    {
        HashMap<Long, String> outletList = new HashMap<>();
        // Column 0 is read as a long outlet id, and the display name follows the real-name
        // preference inside the template.
        try (Cursor cursor = MainDbProvider.query(s_GET_OUTLETS_BY_ATTENDEE.replace("[attendeeId]", escapeSqlLiteral(attendeeId))))
        {
            while (cursor.moveToNext())
            {
                outletList.put(cursor.getLong(0), cursor.getString(1));
            }
        }

        return outletList;
    }

    public static DbEventWarehouses getWarehouses(String eventId)
    {
        return new DbEventWarehouses(eventId);
    }

    /**
     * Holds one warehouse query for an event, rebuilt by update when sorting or searching changes.
     */
    public static class DbEventWarehouses
    {
        private DbEventWarehouses(String eventId)
        {
            update(null, eventId);
        }

        private DbEventWarehouses(WarehouseListStateHelper helper, String eventId)
        {
            update(helper, eventId);
        }

        /**
         * A null helper leaves both sort and search empty, giving the full unsorted list; [FILTER]
         * is always removed.
         */
        public void update(WarehouseListStateHelper helper, String eventId)
        {
            String sortString = "";
            String selectionString = "";

            if (helper != null)
            {
                if (!TextUtils.isEmpty(helper.mSortString))
                    sortString = " ORDER BY " + helper.mSortString;
                if (!TextUtils.isEmpty(helper.mSearchQuery))
                    selectionString = Utils.genSearchStr(new String[]{"Name", "Address"}, helper.mSearchQuery);
            }

            mSqlCmd = s_GET_WAREHOUSES_EVENT_ITEMS.replace("[ORDER]", sortString)
                    .replace("[event_id]", escapeSqlLiteral(eventId))
                    .replace("[FILTER]", "")
                    .replace("[SEARCH]", selectionString);
        }

        public List<EventWarehouseModel> getItems()
        {
            // Runs the last SQL built by update, wrapping each result row in an
            // EventWarehouseModel.
            return EventDao.get().getEventWarehouseEntitys(mSqlCmd).asList(r -> new EventWarehouseModel(r));
        }

        private String mSqlCmd;
    }

    /**
     * Holds the combined outlet and attendee list query for one event; update replaces it with a
     * query for new selections.
     */
    public static class DbEventItemsCmd
    {
        public void update(String eventId, HashMap<Long, String> outletIds, HashMap<String, String> attendeeIds)
        {
            // Outlet ids are numeric and joined bare, e.g. keys 5 and 9 give "5,9" for the IN
            // lists.
            String outletIdsStr = StringUtils.join(outletIds.keySet(), ",");
            List<String> escapedAttendeeIds = new ArrayList<>();
            for (String attendeeId : attendeeIds.keySet())
            {
                escapedAttendeeIds.add(escapeSqlLiteral(attendeeId));
            }
            // Each attendee id is escaped and quoted, e.g. ids a and b give 'a','b'.
            String attendeeIdsStr = "'" + StringUtils.join(escapedAttendeeIds, "','") + "'";
            Context ctx = SalesWorksApplication.getContext();

            String lastSoldExpression;
            String lastSoldQuery;

            // Per outlet, each last-sold type adds a 2-bit field at bit (ColorID-1)*2, holding 1
            // when the focus list's UseColorOfCountry is 0 and 2 otherwise, including when it is
            // null. E.g. ColorID 2 with value 0 gives 1<<2=4, ColorID 1 with null gives 2<<0=2, so
            // ColorIDBits is 6. DISTINCT counts identical values only once. Focus lists with
            // UseUserTypes set count only when linked to a user type of the current org structure.
            final String s_LAST_SOLD_OUTLETS_QUERY = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                    " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                    " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                    " LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                    " WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id" +
                    " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                    " AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL)" +
                    " GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            // With the preference off, LastSold is a constant 0 and the last-sold join is left out
            // entirely.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
            {
                lastSoldExpression = "ifnull(ls.ColorIDBits, 0)";
                // The subquery joins on [tblOutletsAlias], which must match the alias ol used for
                // tblOutlets in s_GET_EVENT_ITEMS.
                lastSoldQuery = s_LAST_SOLD_OUTLETS_QUERY.replace("[tblOutletsAlias]", "ol");
            } else
            {
                lastSoldExpression = "0";
                lastSoldQuery = null;
            }

            // The group names come from string resources and become header rows of the result.
            mSqlCmd = s_GET_EVENT_ITEMS
                    .replace("[event_id]", escapeSqlLiteral(eventId))
                    .replace("[ol_ids]", outletIdsStr)
                    .replace("[attendeesIds]", attendeeIdsStr)
                    .replace("[outletsGroupName]", ctx.getString(R.string.svm_event_info_outlets))
                    .replace("[attendeesGroupName]", ctx.getString(R.string.svm_event_info_attendees))
                    .replace("[lastSoldExpression]", lastSoldExpression)
                    .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery);
        }

        public List<EventItemModel> getItems()
        {
            // Reflects the arguments of the last update call, not later changes to the maps passed
            // in.
            return EventDao.get().getEventItemModels(mSqlCmd);
        }

        private DbEventItemsCmd(String eventId, HashMap<Long, String> outletIds, HashMap<String, String> attendeeIds)
        {
            update(eventId, outletIds, attendeeIds);
        }

        private String mSqlCmd;
    }

    /**
     * Four UNION ALL branches share eight columns. They are: an outlets header row (EventItemType
     * 2) when any listed outlet exists; the listed outlets (type 0) sorted by name; an attendees
     * header row when any listed attendee lacks a link to every listed outlet; then those
     * attendees (type 1) sorted by name. AttendeesMap concatenates id/name/position entries of the
     * listed attendees linked to that outlet, using '_' for a missing position. eventExecuted is 1
     * when a Status 2 session of this event, from the first org structure in tblMobileModuleUser,
     * has a detail row for the outlet. Preferences -15 and -16 switch to the trading name and
     * delivery address.
     */
    public static final String s_GET_EVENT_ITEMS = "SELECT 0 OL_Id, '' DecisionMakerId, '[outletsGroupName]' Name, '' Address, 2 EventItemType, '' AttendeesMap, 0 eventExecuted, 0 LastSold " +
            "WHERE EXISTS (SELECT 1 FROM tblOutlets ol WHERE ol.Ol_Id IN ([ol_ids])) " +
            "UNION ALL " +
            "SELECT * FROM " +
            "(SELECT ol.OL_Id OL_Id, '' DecisionMakerId, CASE WHEN useRealName THEN ol.OLTradingName ELSE ol.OLName END Name, " +
            "CASE WHEN useRealAddress THEN ol.OLDeliveryAddress ELSE ol.OlAddress END Address, " +
            "0 EventItemType, (SELECT group_concat(ss.DecisionMakerId || '/' || ss.Name || '/' || ss.PosName,'∅∇') " +
            "FROM ( SELECT dm.DecisionMakerId DecisionMakerId, dm.Name Name, ifnull(dmp.Name,'_') PosName, dmo.Ol_Id " +
            "FROM tblDecisionMakers dm " +
            "INNER JOIN tblDecisionMakerByOutlet dmo ON dmo.Ol_Id = ol.OL_Id AND dmo.DecisionMakerId = dm.DecisionMakerId " +
            "LEFT JOIN tblDMPositions dmp ON dmp.PositionId = dmo.PositionId " +
            "WHERE dm.DecisionMakerId IN ([attendeesIds]) ORDER BY dm.Name ) ss " +
            "GROUP BY ss.Ol_Id) AttendeesMap, " +
            "CASE WHEN (ifnull(sl.Ol_Id, 0)=0) THEN 0 ELSE 1 END eventExecuted, [lastSoldExpression] LastSold " +
            "FROM tblOutlets ol " +
            "LEFT JOIN (SELECT max(h.SessionId) SessionId,o.OL_Id OL_Id  FROM tblEventExecutionSessionH h " +
            "LEFT JOIN tblEventExecutionSessionD d ON d.SessionId = h.SessionId " +
            "LEFT JOIN tblOutlets o ON o.OL_Id = d.ItemId AND d.ItemTypeId = 0 " +
            "WHERE h.EventId = '[event_id]' " +
            "AND h.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) " +
            "AND h.Status = 2 " +
            "GROUP BY o.OL_Id ) sl ON ol.OL_Id=sl.Ol_Id " +
            "[lastSoldQuery] " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName " +
            "FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
            " WHERE ol.OL_Id IN ([ol_ids]) ORDER BY Name) " +
            "UNION ALL " +
            "SELECT 0, '', '[attendeesGroupName]', '' Address, 2, '' AttendeesMap, 0 eventExecuted, 0 LastSold " +
            "WHERE EXISTS ( SELECT 1 FROM tblDecisionMakers dm " +
            "WHERE NOT EXISTS (SELECT dmo.DecisionMakerId FROM tblDecisionMakerByOutlet dmo " +
            "WHERE dmo.DecisionMakerId = dm.DecisionMakerId AND dmo.Ol_Id IN ([ol_ids])) AND dm.DecisionMakerId IN ([attendeesIds])) " +
            "UNION ALL " +
            "SELECT * FROM " +
            "(SELECT 0 OL_Id, dm.DecisionMakerId DecisionMakerId, dm.Name Name, " +
            "'' Address, 1 EventItemType, '' AttendeesMap, 0 eventExecuted, 0 LastSold " +
            "FROM tblDecisionMakers dm " +
            "WHERE NOT EXISTS (SELECT dmo.DecisionMakerId FROM tblDecisionMakerByOutlet dmo " +
            "WHERE dmo.DecisionMakerId = dm.DecisionMakerId AND dmo.Ol_Id IN ([ol_ids])) AND dm.DecisionMakerId IN ([attendeesIds]) " +
            "ORDER BY Name)";

    /**
     * Attendees stored on the event (ItemTypeId 1) that are linked to the given outlet.
     */
    public static final String s_GET_ATTENDEES_BY_OUTLET = "SELECT dm.DecisionMakerId, dm.Name " +
            "FROM tblEventItems ei " +
            "INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId=ei.ItemId AND ei.ItemTypeId=1 " +
            "INNER JOIN tblDecisionMakerByOutlet dmo ON dmo.DecisionMakerId = dm.DecisionMakerId AND dmo.Ol_Id=[outletId] " +
            "WHERE ei.EventId = '[eventId]'";

    /**
     * Every decision maker linked to one outlet, whether or not it belongs to an event.
     */
    public static final String s_GET_ATTENDEES_BY_OUTLETS = "SELECT dmbo.DecisionMakerId, dm.Name " +
            "FROM tblDecisionMakerByOutlet dmbo " +
            "INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId=dmbo.DecisionMakerId " +
            "WHERE dmbo.Ol_Id=[outletId]";

    /**
     * load all DMs for set of outlets
     */
    public static final String s_GET_ATTENDEES_BY_OUTLETS_SET = "SELECT dmbo.DecisionMakerId, dm.Name " +
            "FROM tblDecisionMakerByOutlet dmbo " +
            "INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId=dmbo.DecisionMakerId " +
            "WHERE dmbo.Ol_Id IN([outletId])";

    /**
     * Attendees of the event that are linked to none of the same event's outlets (ItemTypeId 0
     * items).
     */
    public static final String s_GET_ATTENDEES_WITHOUT_OUTLET = "SELECT dm.DecisionMakerId, dm.Name " +
            "FROM tblDecisionMakers dm " +
            "INNER JOIN tblEventItems ei ON dm.DecisionMakerId=ei.ItemId AND ei.ItemTypeId=1 " +
            "WHERE ei.EventId = '[eventId]' " +
            "AND NOT EXISTS ( " +
            "SELECT 1 FROM tblDecisionMakerByOutlet dmo " +
            "WHERE dm.DecisionMakerId=dmo.DecisionMakerId " +
            "AND dmo.Ol_id IN ( " +
            "SELECT ei2.ItemId FROM tblEventItems ei2 " +
            "WHERE ei2.EventId ='[eventId]' " +
            "AND ei2.ItemTypeId=0))";

    /**
     * Outlets linked to one decision maker, named by trading name when preference -15 is '1'.
     */
    public static final String s_GET_OUTLETS_BY_ATTENDEE = "SELECT o.Ol_Id, CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END OLName " +
            "FROM tblDecisionMakerByOutlet dmbo " +
            "INNER JOIN tblOutlets o ON o.Ol_Id=dmbo.Ol_Id " +
            "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
            " WHERE dmbo.DecisionMakerId='[attendeeId]'";

    /**
     * Warehouses stored on the event with Status 2, paired with their names.
     */
    private final static String sGET_SELECTED_WAREHOUSES = "SELECT i.ItemId POSW_ID, w.Name Name " +
            "FROM tblEventItems i, tblPOSWarehouses w WHERE i.ItemId = w.POSW_ID AND i.EventId = '[EventId]' AND i.Status = 2 [FILTER] [SEARCH] [ORDER]";

    /**
     * [itemIds] must be a row source with a POSW_ID column; each row becomes a type 4 item with
     * Status 2.
     */
    private final static String sSAVE_WAREHOUSES = "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) " +
            "SELECT '[EventId]', 4, POSW_ID, 2 FROM ( [itemIds] )";

    /**
     * Marks the event's warehouse rows with Status 9 instead of removing them.
     */
    private final static String CANCEL_ALL_WAREHOUSES = "UPDATE tblEventItems SET Status=9 WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=4";
    private final static String DELETE_ALL_WAREHOUSES = "DELETE FROM tblEventItems  WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=4";

    private static final String sWAREHOUSE_ITEM_SELECTION = " SELECT '[WI_ID]' POSW_ID ";

    /**
     * The sessions CTE lists item ids with any execution detail for the event, so hasExecution is
     * 1 when a warehouse appears there at least once. Only warehouses mapped to the current user's
     * org structure are returned.
     */
    public static final String s_GET_WAREHOUSES_EVENT_ITEMS = "with sessions as (" +
            " SELECT d.ItemId id FROM tblEventExecutionSessionD d, tblEventExecutionSessionH h" +
            " WHERE d.SessionId = h.SessionId AND h.EventId = '[event_id]'" +
            " )" +
            " SELECT w.POSW_ID POSW_ID, w.Name Name, w.Address Address, " +
            " CASE WHEN (SELECT count(*) from sessions where w.POSW_ID = id) > 0 THEN 1 ELSE 0 END hasExecution" +
            " FROM" +
            " tblPOSWarehouses w, tblMobileModuleUser u," +
            " tblPOSWarehousesByOrganizationalStructure s" +
            " WHERE" +
            " s.OrgStructureId = u.OrgStructureID" +
            " AND w.POSW_ID = s.POSW_ID" +
            " [FILTER] [SEARCH] [ORDER]";

    public static HashMap<String, String> getSelectedWarehouses(final String eventId)
    {
        // The three trailing placeholders are removed as one token, which matches only while they
        // stay separated by single spaces in sGET_SELECTED_WAREHOUSES.
        String query = sGET_SELECTED_WAREHOUSES
                .replace("[EventId]", escapeSqlLiteral(eventId))
                .replace("[FILTER] [SEARCH] [ORDER]", "");
        HashMap<String, String> items = new HashMap<>();
        try (Cursor cursor = MainDbProvider.query(query))
        {
            while (cursor.moveToNext())
            {
                items.put(cursor.getString(0), cursor.getString(1));
            }
        }

        return items;
    }

    public static HashMap<Long, String> getOutletsWithAttendees()
    {
        HashMap<Long, String> outletList = new HashMap<>();
        // Only outlets with at least one decision-maker link are listed, keyed by outlet id.
        try (Cursor cursor = MainDbProvider.query("SELECT Ol_Id, CASE WHEN useRealName THEN OLTradingName ELSE OLName END OLName " +
                "FROM tblOutlets " +
                "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                " WHERE OL_Id IN (SELECT Ol_Id FROM tblDecisionMakerByOutlet)"))
        {
            while (cursor.moveToNext())
            {
                outletList.put(cursor.getLong(0), cursor.getString(1));
            }
        }

        return outletList;
    }

    public static HashMap<String, String> getAttendeesWithoutOutlet(final String eventId)
    {
        // The event id appears twice in the template, and replace substitutes both occurrences.
        final String query = s_GET_ATTENDEES_WITHOUT_OUTLET
                .replace("[eventId]", escapeSqlLiteral(eventId));

        HashMap<String, String> items = new HashMap<>();
        try (Cursor cursor = MainDbProvider.query(query))
        {
            while (cursor.moveToNext())
            {
                items.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return items;
    }

    public static HashMap<String, String> getAttendeesByOutletId(String eventId, long outletId)
    {
        HashMap<String, String> dmList = new HashMap<>();
        // Both placeholders are replaced; the outlet id is numeric and left unquoted in the
        // template.
        final String query = s_GET_ATTENDEES_BY_OUTLET.replace("[outletId]", Long.toString(outletId))
                .replace("[eventId]", escapeSqlLiteral(eventId));
        try (Cursor cursor = MainDbProvider.query(query))
        {
            while (cursor.moveToNext())
            {
                dmList.put(cursor.getString(0), cursor.getString(1));
            }
        }

        return dmList;
    }

    public static void saveWarehouses(EventModel eventModel)
    {
        // Copying the keys into an array gives an index, so the loop can tell the last element and
        // skip the trailing separator.
        String[] IDs = new String[eventModel.getWarehouses().size()];
        eventModel.getWarehouses().keySet().toArray(IDs);
        // warehouses of a new event are deleted, those of an existing one are marked as cancelled
        String query;
        if (SyncStatusFlag.isNew(eventModel.mSyncStatus))
        {
            query = DELETE_ALL_WAREHOUSES;
        } else
        {
            query = CANCEL_ALL_WAREHOUSES;
        }

        query = query.replace("[EventId]", escapeSqlLiteral(eventModel.mEventId));
        // The clear runs before the insert, so warehouses dropped from the selection stay deleted
        // or cancelled while selected ones are written back with Status 2.
        MainDbProvider.execSQL(query);

        StringBuilder ids = new StringBuilder();
        final int nSize = IDs.length;
        // With no warehouses selected only the clear runs, avoiding an empty FROM ( ) clause.
        if (nSize > 0)
        {
            for (int i = 0; i < nSize; ++i)
            {
                // E.g. ids A and B build " SELECT 'A' POSW_ID  UNION ALL  SELECT 'B' POSW_ID ", a
                // two-row source for sSAVE_WAREHOUSES.
                ids.append(sWAREHOUSE_ITEM_SELECTION.replace("[WI_ID]", escapeSqlLiteral(IDs[i])));
                if (i != nSize - 1)
                {
                    ids.append(" UNION ALL ");
                }
            }
            query = sSAVE_WAREHOUSES.replace("[EventId]", escapeSqlLiteral(eventModel.mEventId)).replace("[itemIds]", ids);
            MainDbProvider.execSQL(query);
        }
    }
}
