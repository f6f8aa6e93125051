/*
 * Reads and writes calendar events in the main database: one event or a filtered, date-ranged
 * list, saving, cancelling or deleting, and checks on owner, links, readiness and mode. Most
 * queries are string templates whose bracketed placeholders are filled with String.replace, with
 * text values first passed through escapeLiteral; saveEvent binds most column values as arguments
 * instead. getFullEventModel starts from the row returned by getEventModel and fills in outlets,
 * warehouses, attendees, org structures, reminders, category, readiness and recurrence from other
 * helpers. saveEventFull writes a model back, event row first. DbEventCmd keeps a built list query
 * and its filter text so they can be run or validated later.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.VisitDao;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;
import com.solroren.sw.supervisor.calendar.CalendarFilterState;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbHelper;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.db.ListState;
import com.solroren.sw.supervisor.visit.model.EventWithoutOutletsModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DbEvent {
    /**
     * LIMIT 1 keeps a single row from the UNION ALL. The second branch is a fallback row built
     * only from the placeholders: the requested id and dates, the current user's org structure,
     * zeros or nulls for the rest, and HasNoSessions computed by counting session headers. The
     * first branch drops its plan row unless DateOperation is null or matches the year-month of
     * the DateStart Julian value.
     */
    private static final String GET_EVENT = ""
            + "SELECT "
            + "e.EventId, e.EventTypeId, e.Name, -1 ItemTypeId, e.Description, e.DateStart, e.DateEnd, e.CreationDate, e.EventStatus, e.OrgStructureID, e.Color, e.SyncStatus, e.Recurrence_ID, ees.EventId IS NULL HasNoSessions, e.Mode Mode, e.StaffGroupID IS NOT NULL IsScheduled, ep.DateOperation, ep.EditDateTime EditDateTime, ifnull (ep.EditOutlet, 1) EditOutlet, ifnull (ep.EditStaff, 1) EditStaff, 0 IsReadyToExecute, 0 visitedOutlets, 0 totalOutlets, null RouteId, l.OrgStructureID LinkedToOrgStructureID, e.OrgStructureID=l.OwnerOrgStructureID HasLink, EXISTS (SELECT 1 FROM tblEventLinks WHERE e.EventId = LinkedToEventId AND Status != 9) ConnectedToMe, l.Status = 9 WasRemoved, osOwner.Level<osExecutor.Level IsEventOwnerSupervisor "
            + "FROM tblEvents e "
            + "LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId "
            + "LEFT JOIN tblEventExecutionSessionH ees ON ees.EventId=e.EventId "
            + "LEFT JOIN tblEventLinks l ON e.EventId = l.EventId "
            + "LEFT JOIN tblOrganizationalStructure osOwner ON osOwner.OrgStructureID=e.OrgStructureID "
            + "LEFT JOIN tblOrganizationalStructure osExecutor ON osExecutor.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) "
            + "WHERE "
            + "e.EventId='[EventId]' "
            + "AND ( ep.DateOperation IS NULL OR ep.DateOperation LIKE strftime('%Y-%m', [DateStart]) ) "
            + "UNION ALL "
            + "SELECT "
            + "'[EventId]', '', '', -1, '', [DateStart], [DateEnd], '', 0, (select OrgStructureID from tblMobileModuleUser limit 1), -30107, 0,null, (SELECT count(EventId) = 0 FROM tblEventExecutionSessionH WHERE EventId = '[EventId]'), 0, 0, NULL, 0, 0, 0, 0, 0, 0, null, '', 0, 0, 0,0 "
            + "LIMIT 1";

    /**
     * A count above zero means the given org structure belongs to the current mobile user.
     */
    private static final String SQL_CHECK_EVENT_OWNER_IS_CURRENT_USER = "SELECT count(*) FROM tblMobileModuleUser o WHERE o.OrgStructureId = '[eventOrgStructureId]' ";
    /**
     * Used for route events. It matches links with status 2 owned by the current user by link date
     * equal to the event's creation date and by the linked org structure, because no event id is
     * used.
     */
    private static final String SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED_MM = ""
            + "SELECT count(l.EventId) FROM tblMobileModuleUser o, tblEventLinks l WHERE o.OrgStructureID = l.OwnerOrgStructureID AND l.Status = 2 AND l.Date = [CreationDate] AND l.OrgStructureID = '[OrgStructureId]' ";
    /**
     * Used for non-route events. It counts status-2 links owned by the current user that point at
     * the given event id.
     */
    private static final String SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED = ""
            + "SELECT count(l.EventId) FROM tblEventLinks l, tblMobileModuleUser o WHERE l.OwnerOrgStructureID = o.OrgStructureID AND l.Status = 2 AND l.LinkedToEventId = '[eventId]' ";

    /**
     * The four OR clauses accept an event that lies inside the window, covers the window, starts
     * before and ends inside it, or starts inside and ends after it. GROUP BY collapses the
     * fan-out of the many joins into one row per event. IsReadyToExecute is the minimum over the
     * joined rows, so it is 1 only when every row is optional or has a joined event item.
     * totalOutlets counts distinct type-0 items whose status is not 9. When the
     * ViewExecutiveEvents option is 0, only events whose owner level is at least the user's level
     * are kept.
     */
    private static final String GET_EVENTS = ""
            + "SELECT e.EventId EventId, e.EventTypeId EventTypeId, e.Name Name, e.Description Description,"
            + " julianday(strftime('%Y-%m-%d %H:%M:00', e.DateStart)) DateStart, julianday(strftime('%Y-%m-%d %H:%M:00', e.DateEnd)) DateEnd, e.CreationDate CreationDate, e.EventStatus EventStatus, e.OrgStructureID OrgStructureID, [color] Color, e.SyncStatus SyncStatus,"
            + " ei.ItemTypeId ItemTypeId, ees.EventId IS NULL HasNoSessions, e.Mode Mode,e.Recurrence_ID, e.StaffGroupID IS NOT NULL IsScheduled,ep.DateOperation DateOperation,ep.EditDateTime EditDateTime,ep.EditOutlet EditOutlet,ep.EditStaff EditStaff,"
            + " min (ec.IsOptional = 0 AND ei.ItemId IS NOT NULL OR ec.IsOptional = 1) IsReadyToExecute,"
            + " count (DISTINCT ed.ItemId) visitedOutlets,"
            + " count (DISTINCT (SELECT ei.ItemId WHERE ei.ItemTypeId =0 AND ei.Status != 9)) totalOutlets,"
            + "null RouteId,l.OrgStructureID LinkedToOrgStructureID, e.OrgStructureID=l.OwnerOrgStructureID HasLink, EXISTS (SELECT 1 FROM tblEventLinks WHERE e.EventId = LinkedToEventId AND Status != 9) ConnectedToMe, l.Status = 9 WasRemoved," +
            " osOwner.Level<osExecutor.Level IsEventOwnerSupervisor"
            + " FROM tblEvents e"
            + " LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId"
            + " LEFT JOIN tblEventExecutionSessionH ees ON ees.EventId=e.EventId"
            + " LEFT JOIN tblEventExecutionSessionD ed ON ed.SessionId = ees.SessionId AND ed.ItemTypeId = 0"
            + " INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId"
            + " INNER JOIN tblEventCategoryItems ec ON ec.EventCategoryId = et.EventCategoryId"
            + " LEFT JOIN tblEventItems ei ON ei.EventId = e.EventId"
            + " LEFT JOIN tblEventByOrgStructure eo ON eo.EventId = e.EventId"
            + " LEFT JOIN tblEventLinks l ON e.EventId = l.EventId"
            + " LEFT JOIN tblOrganizationalStructure osOwner ON osOwner.OrgStructureID=e.OrgStructureID"
            + " LEFT JOIN tblOrganizationalStructure osExecutor ON osExecutor.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) "
            + " WHERE"
            + " (e.OrgStructureID = [orgstructure_id] OR eo.OrgStructureID = [orgstructure_id])"
            + " AND ("
            + " ( e.DateStart >= [DateStart] AND e.DateEnd <= [DateEnd] )"
            + " OR ( e.DateStart <= [DateStart] AND e.DateEnd >= [DateEnd] )"
            + " OR ( e.DateStart <= [DateStart] AND e.DateEnd BETWEEN [DateStart] AND [DateEnd] )"
            + " OR ( e.DateStart BETWEEN [DateStart] AND [DateEnd] AND e.DateEnd >= [DateEnd] )"
            + " )"
            + " [$$filter$$]"
            + " AND NOT e.EventStatus=9"
            + " AND (NOT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ViewExecutiveEvents' AND Value=0) OR osOwner.Level>=osExecutor.Level)"
            + " GROUP BY e.EventId"
            + " ORDER BY e.DateStart ASC, e.DateEnd DESC, e.Name ASC";

    /**
     * Lists the current user's events that are active now, meaning between the start of the start
     * day and the start of the day after the end. Event types are excluded when their category has
     * a mandatory item of type 0, or has any item of type 2 or 3. CanEdit is 1 when the latest
     * session began no earlier than the start of today minus the day count stored in option 69, or
     * minus 0 days if that option is missing. [ORDER] is filled by DbEventCmd.
     */
    private static final String GET_EVENTS_WITHOUT_TT = ""
            + "WITH me (OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)"
            + "SELECT e.EventId EventId, e.EventTypeId EventTypeId, e.Name Name,"
            + " julianday(strftime('%Y-%m-%d %H:%M:00', e.DateStart)) DateStart, julianday(strftime('%Y-%m-%d %H:%M:00', e.DateEnd)) DateEnd,e.Mode Mode,e.StaffGroupID IS NOT NULL IsScheduled,"
            + " ei.ItemTypeId ItemTypeId, ep.DateOperation DateOperation,ep.EditDateTime EditDateTime,ep.EditOutlet EditOutlet,ep.EditStaff EditStaff,"
            + " (SELECT COUNT(ei.ItemId) FROM tblEventItems ei WHERE (ei.ItemTypeId = 0 OR ei.ItemTypeId = 4) AND e.EventId = ei.EventId AND ei.Status != 9) NumberOfOutlets,"
            + " ifnull((select 1 from tblEventExecutionSessionH eesh where eesh.EventId = e.EventId),0) WasVisited,"
            + " datetime(max(BeginDate)) LastSessionTime,"
            + " max(ees.BeginDate) >= (julianday('now', 'localtime', 'start of day') - ifnull((SELECT value FROM tblMobileModuleUserOptions WHERE Option_Id = 69), 0)) CanEdit,"
            + " min ( eci.IsOptional = 0 AND ei.ItemId IS NOT NULL OR eci.IsOptional = 1 ) IsReadyToExecute,"
            + " osOwner.Level<osExecutor.Level IsEventOwnerSupervisor"
            + " FROM tblEvents e, me"
            + " LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId"
            + " LEFT JOIN tblEventExecutionSessionH ees ON ees.EventId=e.EventId"
            + " INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId"
            + " INNER JOIN tblEventCategoryItems eci ON et.EventCategoryId = eci.EventCategoryId"
            + " LEFT JOIN tblEventItems ei ON ei.EventId = e.EventId"
            + " LEFT JOIN tblEventByOrgStructure eo ON eo.EventId = e.EventId"
            + " LEFT JOIN tblOrganizationalStructure osOwner ON osOwner.OrgStructureID=e.OrgStructureID"
            + " LEFT JOIN tblOrganizationalStructure osExecutor ON osExecutor.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)"
            + " WHERE (e.OrgStructureID = me.OrgStructureID OR eo.OrgStructureID = me.OrgStructureID)"
            + " AND julianday('now', 'localtime') BETWEEN julianday(e.DateStart, 'start of day') AND julianday(e.DateEnd, 'start of day', '+1 day')"
            + " [$$filter$$]"
            + " AND NOT e.EventStatus=9"
            + " AND et.EventTypeId NOT IN("
            + " SELECT EventTypeId FROM tblEventTypes WHERE EventCategoryId IN("
            + " SELECT eci.EventCategoryId FROM tblEventCategoryItems eci WHERE eci.ItemTypeId = 0 AND eci.IsOptional = 0"
            + " OR EXISTS("
            + "\tSELECT eci_1.EventCategoryId FROM tblEventCategoryItems eci_1 WHERE"
            + "\t( ItemTypeId = 2 OR ItemTypeId = 3) AND eci_1.EventCategoryId = eci.EventCategoryId) )"
            + ")"
            + "AND (NOT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ViewExecutiveEvents' AND Value=0) OR osOwner.Level>=osExecutor.Level)"
            + " GROUP BY e.EventId"
            + " [ORDER]";
    /**
     * The first column is 1 when the link is not cancelled (status 9). The second column joins the
     * org name with its level label from the global lookup. getEventExecutor reads only the first
     * row.
     */
    private static final String SQL_GET_EXECUTOR = ""
            + "SELECT l.Status !=9,  org.Name || ', ' || gl.LValue EventExecutor "
            + "FROM tblEventLinks l, tblOrganizationalStructure org, tblGlobalLookup gl "
            + "WHERE "
            +"gl.TableName LIKE '%tblOrganizationalStructure%' "
            +   "AND gl.FieldName = 'Level' "
            +   "AND gl.LKey = org.Level "
            +   "AND org.OrgStructureID = l.OrgStructureID "
            +   "AND l.EventId = '[eventId]'";

    /**
     * Lists the owners of active links that point at this event. Because the lookup is a LEFT
     * JOIN, an owner with no level label yields NULL from the concatenation in SQLite, so that
     * list entry is null.
     */
    private static final String SQL_GET_SUPERVISORS = ""
            + "SELECT org.Name||', '||gl.LValue EventSupervisor "
            +"FROM tblOrganizationalStructure org, tblEventLinks l "
            +"LEFT JOIN tblGlobalLookup gl ON gl.TableName LIKE '%tblOrganizationalStructure%' AND gl.FieldName = 'Level' AND LKey = org.Level "
            +"WHERE l.OwnerOrgStructureID = org.OrgStructureID "
            +"AND l.LinkedToEventId = '[eventId]' AND l.Status !=9";

    /**
     * ifnull turns a null column into an empty string. When there is no matching row,
     * getEventTypeDefaultName maps the null result to an empty string as well.
     */
    private static final String GET_EVENT_TYPE_DEFAULT_NAME = ""
            + "SELECT ifnull(EventTypeDefaultName, '') EventTypeDefaultName FROM tblEventTypes WHERE EventTypeId='[EventTypeId]'";

    private static final String SQL_CLEAN_DATA_EVENT_ITEMS = "DELETE FROM tblEventItems WHERE EventId = '[EventId]'";

    /**
     * Mode comes from the event's category items. It is 2 when item types 2 and 3 are both
     * present, 1 when a mandatory type 0 is present, and otherwise 3. For example, items
     * {(2,1),(3,0)} give 2, and {(0,0)} gives 1. An unknown event has no category items, so it
     * falls to 3.
     */
    private static final String SQL_EVENT_MODE = ""
            + "WITH categoryItems (ItemTypeId, IsOptional) AS ("
            + " SELECT eci.ItemTypeId, eci.IsOptional FROM tblEvents e"
            + " INNER JOIN tblEventTypes et ON e.EventTypeId = et.EventTypeId"
            + " INNER JOIN tblEventCategoryItems eci ON et.EventCategoryId = eci.EventCategoryId"
            + " WHERE e.EventId = '[eventId]')"
            + " SELECT CASE"
            + " WHEN EXISTS (SELECT 1 FROM categoryItems WHERE ItemTypeId = 2) AND (SELECT 1 FROM categoryItems WHERE ItemTypeId = 3) THEN 2"
            + " WHEN EXISTS (SELECT 1 FROM categoryItems WHERE ItemTypeId = 0 AND IsOptional = 0) THEN 1"
            + " ELSE 3"
            + " END";

    /**
     * SyncStatus 1 marks an event row as changed locally. It is used both directly and by
     * getFullEventModel when the assigned org structures differ.
     */
    private static final String SQL_SET_EVENT_AS_UPDATED = "UPDATE tblEvents SET SyncStatus = 1 WHERE EventId = '[EventId]'";

    /**
     * The CASE gives each joined row 0 or 1, and min returns 1 only if all rows are 1. With no
     * rows the result is NULL, and isReadyForExcecution treats anything but 1 as not ready.
     */
    private static final String IS_READY_TO_EXECUTE = "Select "
                                                    +    "min (CASE WHEN ec.IsOptional = 0 AND ei.ItemId IS NOT NULL OR ec.IsOptional = 1 THEN 1 ELSE 0 END) "
                                                    + "FROM tblEvents e "
                                                    + "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId "
                                                    +     "INNER JOIN tblEventCategoryItems ec ON et.EventCategoryId = ec.EventCategoryId "
                                                    + "LEFT JOIN tblEventItems ei ON ei.EventId = e.EventId "
                                                    + "WHERE "
                                                    +     "e.EventId = '[EventId]'";

    /**
     * REPLACE INTO overwrites any existing row with this EventId, and unlisted columns take their
     * defaults. For that reason saveEvent fills CreationDate, SyncStatus, StaffGroupID and
     * PlannedDay with subqueries that read the old row. The nine ? markers must match, in order,
     * the nine values saveEvent binds: id, type, name, description, start, end, color, mode,
     * recurrence id.
     */
    private static final String SAVE_EVENT = "REPLACE INTO tblEvents ('EventId', 'EventTypeId', 'Name', 'Description', 'DateStart', 'DateEnd', 'CreationDate', 'EventStatus', 'OrgStructureID', 'Color', 'Location', 'SyncStatus', 'Mode', 'StaffGroupID','PlannedDay','Recurrence_ID' ) " +
                                                "VALUES (?,?,?,?,?,?,[creationDate], 0, (select OrgStructureID from tblMobileModuleUser limit 1),?,'',[SyncStatus],?,[StaffGroupID],[PlannedDay],?)";

    /**
     * A hard delete, chosen by deleteEvent for events that need no cancellation record.
     */
    private static final String REMOVE_EVENT = ""
            + "DELETE FROM tblEvents WHERE EventId='[EventId]'";

    /**
     * A soft delete: status 9 hides the event from both list queries, and SyncStatus 1 keeps the
     * change marked as local.
     */
    private static final String CANCEL_EVENT = ""
            + "UPDATE tblEvents SET EventStatus=9, SyncStatus=1 WHERE EventId='[EventId]'";

    /**
     * Returns the first type-0 item id in the execution details table, read by
     * getOutletForActivity.
     */
    private static final String GET_OUTLET_PRESENCE_IN_EVENT = "SELECT e.ItemId FROM tblEventExecutionSessionD_E e WHERE ItemTypeId = 0 ";

    /**
     * Like the other filter fragments, this one starts with AND so it can be appended to the WHERE
     * clause. The outlet id is inserted without quotes, as a number. Items with status 9 do not
     * match.
     */
    private static final String OUTLETS_FILTER_CONDITION = ""
            + "AND e.EventId IN ("
            + " SELECT ev.EventId FROM tblEvents ev"
            + " INNER JOIN tblEventItems ei ON ev.EventId = ei.EventId"
            + " WHERE ei.ItemTypeId = 0 AND ei.ItemId = [OutletsId] AND ei.Status <> 9 )";

    /**
     * Filter fragment that matches events having the given attendee as a type-1 item.
     */
    private static final String ATTENDEES_FILTER_CONDITION = ""
            + "AND e.EventId IN ("
            + " SELECT ev.EventId FROM tblEvents ev"
            + " INNER JOIN tblEventItems ei ON ev.EventId = ei.EventId"
            + " WHERE ei.ItemTypeId = 1 AND ei.ItemId = '[AttendeesId]')";

    /**
     * Filter fragment that matches events whose type belongs to the given category.
     */
    private static final String CATEGORY_FILTER_CONDITION = ""
            + "AND e.EventId IN ("
            + " SELECT ev.EventId FROM tblEventCategories ec"
            + " LEFT JOIN tblEventTypes et ON ec.EventCategoryId = et.EventCategoryId"
            + " LEFT JOIN tblEvents ev ON ev.EventTypeId = et.EventTypeId"
            + " WHERE ec.EventCategoryId = '[EventCategoryId]' )";

    /**
     * The condition on ep.DateOperation in WHERE discards rows where the left join found no plan.
     * As a result, isInDateOperationPeriod is true only when a matching plan row exists.
     */
    public static final String GET_EVENT_OPERATION_DATES = "SELECT "
            + "e.EventId, ep.DateOperation "
            + "FROM tblEvents e "
            + "LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId "
            + "WHERE "
            + "e.EventId='[EventId]' AND ep.DateOperation='[DateOperation]'";

    /**
     * saveEvent runs first so the event row exists before its child data is written. Outlets and
     * warehouses are saved only when their maps are non-null, and attendees only when the event
     * has no audit merch. Links are saved only when a linked org structure is set. The method
     * returns true in every case; failures are not reported through the return value.
     */
    public static boolean saveEventFull(EventModel eventModel, boolean isNew) {
        saveEvent(eventModel,isNew,false);
        if(eventModel.getOutlets()!=null) {
            DbOutlets.saveOutlets(eventModel);
        }
        if(eventModel.getWarehouses()!=null) {
            DbEventItems.saveWarehouses(eventModel);
        }
        if(eventModel.getAuditMerch() == null) {
            if(eventModel.getAttendees() != null) {
                DbAttendees.saveAttendees(eventModel);
            }
        }
        ReminderDbModel reminder = eventModel.getReminders();
        if (reminder != null){
            ReminderDbHelper.saveReminserForEvent(reminder.getReminderid(), reminder.getEventId(), reminder.getMinutes(), reminder.getReminderStatus(), reminder.getStatus());
        }
        DbEventByOrgStructure.saveOrgStructure(eventModel);
        DbAudit.saveAuditData(eventModel);
        if (!TextUtils.isEmpty(eventModel.mLinkedToOrgStructureID)) {
            DbEventLinks.saveEventLinks(eventModel);
        }
        return true;
    }

    /**
     * When the start is after the end, the end is moved to one hour past the start (3,600,000 ms).
     * For example, a start of 10:00 with an end of 09:00 becomes 10:00 to 11:00. Equal dates are
     * left as they are.
     */
    public static EventModel getEventModel(String eventId, long dateStart, long dateEnd) {
        if (dateStart > dateEnd)
            dateEnd = dateStart + 60 * 1 * 60 * 1000; //one hour ahead

        // The millisecond times become Julian day numbers as text, because the GET_EVENT template
        // compares them against stored Julian dates.
        String startDate = Double.toString(JulianDay.dateToJulianDay(new Date(dateStart))),
                endDate = Double.toString(JulianDay.dateToJulianDay(new Date(dateEnd)));

        String query = GET_EVENT.replace("[EventId]", escapeLiteral(eventId))
                .replace("[DateStart]", startDate)
                .replace("[DateEnd]", endDate);

        return EventModel.from(EventDao.get().getEventEntity(query));
    }

    public static EventModel getFullEventModel(String eventId, long dateStart, long dateEnd) {
        return getFullEventModel(eventId, dateStart, dateEnd, null, null);
    }

    /**
     * Builds on a passed model, or loads one when none is given, then fills in related data. Audit
     * merch and date are loaded first because each AuditOutletModel copies them. Route events
     * (non-empty mRouteId) take their outlets from the route. They also get an empty warehouse map
     * and no recurrence, and their attendee and org-structure maps are left empty.
     */
    public static EventModel getFullEventModel(String eventId, long dateStart, long dateEnd, EventModel eventModel, HashMap<String,Integer> oldOrgStructure) {
        HashMap<String, Integer> oldOrgStructures = (oldOrgStructure != null) ? oldOrgStructure : null;
        eventModel = (eventModel == null) ? getEventModel(eventId, dateStart, dateEnd) : eventModel;
        eventModel.setAuditMerch(DbAudit.getAuditMerch(eventId));
        eventModel.setAuditDate(DbAudit.getAuditDate(eventId));
        HashMap<Long, String> countingOutletsGroup = new HashMap<>();
        HashMap<Long, String> countingOutletsOrgs = new HashMap<>();
        List<OutletModel> outletModels = !TextUtils.isEmpty(eventModel.mRouteId)
                ? DbOutlets.getOutletsInRoute(eventModel.mRouteId)
                : DbOutlets.getOutletsCollection(eventId);
        ArrayList<DbMapOutlets.AuditOutletModel> auditOutlets = new ArrayList<>();
        // Each outlet is copied into both maps keyed by outlet id, so a duplicate id keeps only
        // the last name and owner. A null audit date is passed as 0.0.
        for (int i = 0, size = outletModels.size(); i < size; i++) {
            OutletModel outletModel = new OutletModel(outletModels.get(i));
            countingOutletsGroup.put(outletModel.mId, outletModel.mOutletName);
            countingOutletsOrgs.put(outletModel.mId, outletModel.mOrgStructureId);

            DbMapOutlets.AuditOutletModel auditOutletModel = new DbMapOutlets.AuditOutletModel(outletModel.mId, outletModel.mOutletName, outletModel.mIsInRoute, outletModel.mWasVisited, outletModel.mWasChecked, eventModel.getAuditMerch(), (eventModel.getAuditDate() == null) ? 0.0 : eventModel.getAuditDate().doubleValue());
            auditOutlets.add(auditOutletModel);
        }
        eventModel.setOutlets(countingOutletsGroup);
        eventModel.setOwners(countingOutletsOrgs);
        eventModel.setAuditOutlets(auditOutlets);
        eventModel.setWarehouses(TextUtils.isEmpty(eventModel.mRouteId) ? DbEventItems.getSelectedWarehouses(eventId) : new HashMap<>());
        HashMap<String, String> attendees = new HashMap<>();
        if (eventModel.getAuditMerch() == null) {
            if (TextUtils.isEmpty(eventModel.mRouteId)) {
                List<AttendeeModel> attendee = DbAttendees.getAttendeesCollection(eventId);
                for (int i = 0, size = attendee.size(); i < size; i++) {
                    AttendeeModel attendeeModel = attendee.get(i).clone();
                    attendees.put(attendeeModel.mId, attendeeModel.mShortName);
                }
            }
        }
        eventModel.setAttendees(attendees);
        HashMap<String, Integer> assignedOrgStructure = new HashMap<>();
        if (TextUtils.isEmpty(eventModel.mRouteId)) {
            for (String structure : DbEventByOrgStructure.getAssignedOrgStructure(eventId)) {
                assignedOrgStructure.put(structure, 0);
            }
        }
        eventModel.setOrgStructureMap(assignedOrgStructure);
        // The change check runs only when the caller passes the previous org-structure map and the
        // event is synced (status 0). Old {A,B} and new {A,C} have the same size, but the old set
        // lacks C, so the event is marked updated. Old {A,B} and new {A} differ in size, which
        // also marks it.
        if (oldOrgStructures != null
                && eventModel.mSyncStatus == 0) {
            boolean changed = oldOrgStructures.size() != eventModel.getOrgStructureMap().size()
                        || !oldOrgStructures.keySet().containsAll(eventModel.getOrgStructureMap().keySet());
            if (changed){
                String sql = SQL_SET_EVENT_AS_UPDATED.replace("[EventId]", escapeLiteral(eventModel.mEventId));
                MainDbProvider.execSQL(sql);
            }
        }
        eventModel.setReminders(ReminderDbHelper.getReminderFoEvent(eventId));
        eventModel.setCategoryId(DbEventCategoryType.getCategoryByType(eventModel.mEventTypeId));
        boolean isReady;
        // A route event counts as ready when its route has at least one outlet. Other events use
        // the category-based query.
        if (!TextUtils.isEmpty(eventModel.mRouteId)) {
            isReady = outletModels.size() > 0;
        } else {
            isReady = isReadyForExcecution(eventModel.mEventId);
        }
        eventModel.isReadyToExecute = isReady;
        eventModel.setRecurrence(TextUtils.isEmpty(eventModel.mRouteId) ? DbEventRecurrence.getEventRecurrence(eventId) : null);
        return eventModel;
    }

    /**
     * Fills the event id into IS_READY_TO_EXECUTE and requires the result to be exactly 1.
     */
    private static boolean isReadyForExcecution(String eventId) {
        String sql = IS_READY_TO_EXECUTE.replace("[EventId]", escapeLiteral(eventId));
        return MainDbProvider.queryForLong(sql) == 1;
    }

    /**
     * True when the event's plan has a DateOperation equal to the given text.
     */
    public static boolean isInDateOperationPeriod(String eventId, String dateOperation) {
        String sql = GET_EVENT_OPERATION_DATES
                .replace("[EventId]", escapeLiteral(eventId))
                .replace("[DateOperation]", escapeLiteral(dateOperation));
        return MainDbProvider.hasRows(sql);
    }

    /*
        The event is only marked as cancelled when it is synced (status 0), already executed,
        has status 9 with a recurrence, or has status 1 while the flag is set;
        otherwise its row is deleted.
    */
    public static void deleteEvent(EventModel eventModel, boolean isDeleteOnlyScheduledEvent) {
        // The conditions are checked left to right, so the executed-event lookup runs only when
        // the sync status is not 0. For example, a new event with sync status 9, no recurrence and
        // no executed session takes REMOVE_EVENT and its row is deleted.
        String query = (eventModel.mSyncStatus == 0
                            || DbSession.isEventExecuted(eventModel.mEventId)
                            || (eventModel.mSyncStatus == 9 && eventModel.getRecurrence() != null)
                            || (eventModel.mSyncStatus == 1 && isDeleteOnlyScheduledEvent))
                        ? CANCEL_EVENT : REMOVE_EVENT;
        query = query.replace("[EventId]", escapeLiteral(eventModel.mEventId));
        MainDbProvider.execSQL(query);
    }

    /**
     * Attendees, outlets and reminders are handled before the event row. deleteEvent is called
     * with false, so a status-1 event is cancelled here only if it was executed. The org-structure
     * delete is told whether the event was synced.
     */
    public static void deleteEventFull(EventModel eventModel) {
        DbAttendees.cancelAllAttendees(eventModel);
        DbOutlets.cancelAllOutlets(eventModel);
        ReminderDbHelper.removeReminderByEvent(eventModel.mEventId);
        deleteEvent(eventModel, false);
        DbEventByOrgStructure.delete(eventModel.mEventId, SyncStatusFlag.isSynced(eventModel.mSyncStatus));
        DbEventLinks.deleteEventLinks(eventModel);
    }

    /**
     * New events get SyncStatus 9 and the current local Julian time as their creation date.
     * Existing events keep their creation date and planned day. StaffGroupID is kept only for an
     * existing scheduled event; otherwise it is set to null.
     */
    public static void saveEvent(EventModel event, boolean isNew, boolean markAsUpdated) {
        String eventIdLiteral = escapeLiteral(event.mEventId);
        String creationDate = isNew ? ("(SELECT julianday('now','localtime'))") : "(SELECT CreationDate FROM tblEvents WHERE EventId = '"+eventIdLiteral+"')";
        String scheduledId = !isNew && event.mIsScheduled ? "(SELECT StaffGroupID FROM tblEvents WHERE EventId = '"+eventIdLiteral+"')" : "null";
        String plannedDay = !isNew ? "(SELECT PlannedDay FROM tblEvents WHERE EventId = '"+eventIdLiteral+"')" : "null";
        // With markAsUpdated, a stored status of 0 becomes 1, and any other status is kept, or set
        // to 9 if no row exists. Without it, the stored status is kept, again with 9 as the
        // fallback. For example, stored 0 with the flag gives 1, while stored 9 with the flag
        // stays 9.
        String syncStatus = isNew
                ? String.valueOf(9)
                : (markAsUpdated
                    ? "CASE WHEN (SELECT SyncStatus FROM tblEvents WHERE EventId = '"+eventIdLiteral+"') = 0 THEN 1 ELSE ifnull((SELECT SyncStatus FROM tblEvents WHERE EventId = '"+eventIdLiteral+"'), 9) END"
                    : "ifnull((SELECT SyncStatus FROM tblEvents WHERE EventId = '"+eventIdLiteral+"'), 9) ");
        // A null or empty description is stored as an empty string. The remaining values are bound
        // in the order of the ? markers in SAVE_EVENT.
        MainDbProvider.execSQL(SAVE_EVENT
                .replace("[creationDate]", creationDate)
                .replace("[SyncStatus]", syncStatus)
                .replace("[StaffGroupID]", scheduledId)
                .replace("[PlannedDay]", plannedDay),
                event.mEventId,
                event.mEventTypeId,
                event.mName,
                (TextUtils.isEmpty(event.mDescription) ? "" : event.mDescription),
                event.mDateStart,
                event.mDateEnd,
                event.mColor,
                event.mMode,
                event.mRecurrenceId);

    }

    /**
     * Returns the item id found by GET_OUTLET_PRESENCE_IN_EVENT as a long.
     */
    public static long getOutletForActivity() {
        return MainDbProvider.queryForLong(GET_OUTLET_PRESENCE_IN_EVENT);
    }

    /**
     * Holds one list query and the filter text used to build it. Calendar queries from
     * update(CalendarFilterState, …) with isRoles true are read through getItems. Today's-list
     * queries from GET_EVENTS_WITHOUT_TT are read through getItemsWithoutTT.
     */
    public static class DbEventCmd {
        protected String mSqlCmd;
        protected StringBuilder mSqlFilterExpression;

        /**
         * Leaves both fields null, so getFilter returns null until update is called.
         */
        protected DbEventCmd() {
        }

        public DbEventCmd(CalendarFilterState fs, String orgStructureId, Integer dateStart, Integer dateEnd, boolean isRoles) {
            update(fs, orgStructureId, dateStart, dateEnd, isRoles);
        }

        public DbEventCmd(ListState ls) {
            update(ls);
        }

        /**
         * Runs the stored query through EventDao and maps each entity to an EventModel.
         */
        public List<EventModel> getItems() {
            return EventDao.get().getEventEntitys(mSqlCmd).asList(EventModel::new);
        }

        /**
         * Runs the stored query through VisitDao and maps each entity to an
         * EventWithoutOutletsModel.
         */
        public List<EventWithoutOutletsModel> getItemsWithoutTT() {
            return VisitDao.get().getEventWithoutOutletsEntitys(mSqlCmd).asList(EventWithoutOutletsModel::new);
        }

        public String getFilter() {
            return (mSqlFilterExpression != null) ? mSqlFilterExpression.toString() : null;
        }

        /**
         * Only validates the SQL built by the last update; the query is not run here.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * The filter always starts fresh. A non-empty search adds a lowercase match on the event
         * name. With isRoles true, the attendee, outlet and category fragments are added only for
         * non-null ids, followed by the custom and favorites filters. All of it passes through
         * FilterHelper.setupGps into [$$filter$$].
         */
        public void update(CalendarFilterState fs, String orgStructureId, Integer dateStart, Integer dateEnd, boolean isRoles) {
            mSqlFilterExpression = new StringBuilder();
            if (!TextUtils.isEmpty(fs.mSearch)) {
                String condition = Utils.genSearchStr(new String[]{"LOWER(e.Name)",}, fs.mSearch.toLowerCase());
                mSqlFilterExpression.append(condition);
            }

            if (isRoles) {
                String filterAttendees = fs.mAttendeesId == null ? ""
                        : ATTENDEES_FILTER_CONDITION.replace("[AttendeesId]", escapeLiteral(fs.mAttendeesId));
                String filterOutlets = fs.mOutletsId == null ? ""
                        : OUTLETS_FILTER_CONDITION.replace("[OutletsId]", fs.mOutletsId);
                String filterCategory = fs.mCategoryId == null ? ""
                        : CATEGORY_FILTER_CONDITION.replace("[EventCategoryId]", escapeLiteral(fs.mCategoryId));
                filterAttendees = filterAttendees + " " + filterOutlets + " " + filterCategory + " ";
                mSqlFilterExpression.append(filterAttendees
                        + (TextUtils.isEmpty(fs.mCustomFilter) ? "" : fs.mCustomFilter) + " "
                        + (TextUtils.isEmpty(fs.mFavoritesFilter) ? "" : fs.mFavoritesFilter));

                // The window is widened by half a day on each side. For example, dateStart 2460000
                // and dateEnd 2460001 become 2459999.5 and 2460001.5. With no org structure id,
                // the current user's id and the event's own color are used, with 0 replaced by a
                // set value; with an id, a fixed color is used.
                mSqlCmd = GET_EVENTS
                        .replace("[orgstructure_id]", TextUtils.isEmpty(orgStructureId) ? "(SELECT OrgStructureID FROM tblMobileModuleUser)" : "'" + escapeLiteral(orgStructureId) + "'")
                        .replace("[DateStart]", Double.toString(dateStart - 0.5))
                        .replace("[DateEnd]", Double.toString(dateEnd + 0.5))
                        .replace("[color]", TextUtils.isEmpty(orgStructureId) ? "CASE WHEN e.Color=0 THEN -30107 ELSE e.Color END" : "-10921639")
                        .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
            } else {
                // When isRoles is false, the org structure and dates are ignored. The today's-list
                // query runs with the search filter and the default creation-date order.
                mSqlCmd = GET_EVENTS_WITHOUT_TT
                        .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                        .replace("[ORDER]", "ORDER BY CreationDate COLLATE LOCALIZED ASC");
            }
        }

        /**
         * Builds the today's-list query from the search string. It orders by ListState.mOrderSql
         * when that is set, and by creation date otherwise.
         */
        public void update(ListState ls) {
            mSqlFilterExpression = new StringBuilder();
            if (!TextUtils.isEmpty(ls.mSearchString)) {
                String condition = Utils.genSearchStr(new String[]{"LOWER(e.Name)",}, ls.mSearchString.toLowerCase());
                mSqlFilterExpression.append(condition);
            }

            mSqlCmd = GET_EVENTS_WITHOUT_TT
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[ORDER]", ls != null
                            && !TextUtils.isEmpty(ls.mOrderSql) ? "ORDER BY " + ls.mOrderSql
                            : "ORDER BY CreationDate COLLATE LOCALIZED ASC");
        }
    }

    /**
     * Calendar list for the current user: a null org structure id selects the current user's id
     * and the events' own colors.
     */
    public static DbEventCmd createEvents(CalendarFilterState calendarFilterState, Integer dateStart, Integer dateEnd) {
        return new DbEventCmd(calendarFilterState, null, dateStart, dateEnd, true);
    }

    /**
     * Calendar list for a given org structure id, which also sets every event to one fixed color.
     */
    public static DbEventCmd createEvents(CalendarFilterState calendarFilterState, String orgStructureId, Integer dateStart, Integer dateEnd) {
        return new DbEventCmd(calendarFilterState, orgStructureId, dateStart, dateEnd, true);
    }

    public static DbEventCmd getEventsWithoutTT(ListState ls) {
        return new DbEventCmd(ls);
    }

    /**
     * Dates 0 and 0 become the bounds -0.5 and 0.5. The query is built only to check that the
     * filter yields valid SQL.
     */
    public static boolean validateEventsQuery(CalendarFilterState state) {
        return new DbEventCmd(state, null, 0, 0, true).validateSql();
    }

    /**
     * A null or empty type id skips the query, and the method never returns null.
     */
    public static String getEventTypeDefaultName(String eventTypeId) {
        String result = null;
        if (!TextUtils.isEmpty(eventTypeId)) {
            result = MainDbProvider.queryForString(GET_EVENT_TYPE_DEFAULT_NAME.replace("[EventTypeId]", escapeLiteral(eventTypeId)));
        }
        return result == null ? "" : result;
    }

    /**
     * Removes every item row of the event, whatever its item type or status.
     */
    public static void cleanEventItems(String eventId) {
        String sql = SQL_CLEAN_DATA_EVENT_ITEMS.replace("[EventId]", escapeLiteral(eventId));
        MainDbProvider.execSQL(sql);
    }

    public static void setEventAsUpdated(String eventId){
        String sql = SQL_SET_EVENT_AS_UPDATED.replace("[EventId]", escapeLiteral(eventId));
        MainDbProvider.execSQL(sql);
    }

    /**
     * True when the given org structure id is the current mobile user's.
     */
    public static boolean isEventOurs(String orgStructureId) {
        String sql = SQL_CHECK_EVENT_OWNER_IS_CURRENT_USER.replace("[eventOrgStructureId]",
                escapeLiteral(orgStructureId));
        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * Route events have no usable event id for links, so they are matched by creation date and org
     * structure instead.
     */
    public static boolean isUserAlreadyConnectedToEvent(EventModel eventModel) {
        final String sql;
        if (!TextUtils.isEmpty(eventModel.mRouteId)) {
            sql = SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED_MM
                    .replace("[CreationDate]", String.valueOf(eventModel.mCreationDate))
                    .replace("[OrgStructureId]", escapeLiteral(eventModel.mOrgStructureID));
        } else {
            sql = SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED.replace("[eventId]", escapeLiteral(eventModel.mEventId));
        }

        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * The result string begins with the link-active digit (1 when status is not 9, else 0),
     * followed directly by the executor text. It is null when no link row exists.
     */
    public static String getEventExecutor(String eventId){
        String sql = SQL_GET_EXECUTOR.replace("[eventId]", escapeLiteral(eventId));
        String result = null;
        try (Cursor c = MainDbProvider.query(sql)) {
            if (c.moveToFirst()) {
                result = c.getInt(0) + c.getString(1);
            }
        }
        return result;
    }

    /**
     * Each list entry is the supervisor text from the first column. Entries can be null when the
     * level label is missing.
     */
    public static List<String> getEventSupervisors(String eventId){
        String sql = SQL_GET_SUPERVISORS.replace("[eventId]", escapeLiteral(eventId));
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), sql);
    }

    /**
     * A null id returns 0, a value outside the 1 to 3 range that SQL_EVENT_MODE produces.
     */
    public static int getEventMode(String eventId) {
        if (eventId == null)
            return 0;

        String sql = SQL_EVENT_MODE.replace("[eventId]", escapeLiteral(eventId));
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * Doubling each single quote keeps the value inside the quoted SQL literals used by the
     * templates; for example, O'Neil becomes O''Neil. A null value is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
