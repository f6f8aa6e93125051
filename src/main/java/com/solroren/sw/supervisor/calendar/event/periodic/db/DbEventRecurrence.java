/*
 * Generates, stores and removes the rows of recurring calendar events in SQLite. A recurrence row
 * is saved with saveEventRecurrence. generateRecurrentEvents then turns it into tblEvents rows: it
 * picks SQL fragments for the recurrence type and splices them into a CTE template that walks
 * every date of the range. fillRecurrentEventsInfo copies the items, reminders and org-structure
 * links of one template event onto the upcoming generated events. The delete methods remove
 * never-synced rows and flag synced ones with status 9, touching only events that end today or
 * later and have no execution session row.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.RecurrenceDao;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.calendar.db.EventModel;

public class DbEventRecurrence {
    private static final String TAG = "DbEventRecurrence";
    /**
     * Values of the recurrence's recurrenceType that generateRecurrentEvents switches on to choose
     * the date filter and the SQL template.
     */
    public static final int DAILY = 0;
    public static final int WEEKLY = 1;
    public static final int ABSOLUTE_MONTHLY = 2;
    public static final int RELATIVE_MONTHLY = 3;

    /**
     * Upserts a recurrence from ten bound parameters, in the order of the inner SELECT, always
     * with Status 2. The LEFT JOIN on the stored row sets SyncStatus to 9 when the id is new and
     * to 1 when it replaces an existing row; the delete statements below treat 9 as never synced.
     */
    private final static String SAVE_RECURRENCE = "REPLACE INTO tblEventRecurrences (Recurrence_ID, NumberOfOccurences, StartDate, EndDate, RecurrenceType, Month, Interval, IndexOfWeek, DaysOfWeek, DayOfMonth, Status, SyncStatus) SELECT i.Recurrence_ID, i.NumberOfOccurences, i.StartDate, i.EndDate, i.RecurrenceType, i.Month, i.Interval, i.IndexOfWeek, i.DaysOfWeek, i.DayOfMonth, i.Status," +
            "CASE WHEN r.Recurrence_ID IS NULL THEN 9 ELSE 1 END " +
            "FROM (SELECT ? Recurrence_ID, ? NumberOfOccurences, ? StartDate, ? EndDate, ? RecurrenceType, ? Month, ? Interval, ? IndexOfWeek, ? DaysOfWeek, ? DayOfMonth, 2 Status) i LEFT JOIN tblEventRecurrences r "  +
            "ON r.Recurrence_ID=i.Recurrence_ID";


    /**
     * Matches when the day's weekday digit and comma, as strftime('%w,') gives them, occur in
     * DailySearchCriteria. For a Wednesday the pattern is '%3,%'. It matches both
     * '%0,1,2,3,4,5,6,%' (DaysOfWeek null, every day) and '%1,2,3,4,5,%' (DaysOfWeek set, Monday
     * to Friday only).
     */
    private final static String DAILY_SELECTION_CRITERIA = "DailySearchCriteria like '%'||dayOfWeek||'%' ";
    /**
     * Same match against the stored DaysOfWeek text, so a value holding '1,' and '3,' selects
     * Mondays and Wednesdays.
     */
    private final static String WEEKLY_SELECTION_CRITERIA = "DaysOfWeek like '%'||dayOfWeek||'%' ";
    /**
     * dayNumber is the two-character day taken from the date text; adding 0 makes it numeric, so
     * '05' equals DayOfMonth 5. A month without that day, such as the 31st in April, yields no
     * date.
     */
    private final static String ABSOLUTE_MONTHLY_SELECTION_CRITERIA = "dayNumber+0 = DayOfMonth ";
    /**
     * Here DayOfMonth is a weekday code mapped in init: 0 any day, 1 Monday to Friday, 2 Saturday
     * and Sunday, 3 to 8 Monday to Saturday, 9 Sunday, anything else no day.
     * RELATIVE_MONTHLY_ADDITIONAL_FILTER_CONDITION decides which of those days in a month is used.
     */
    private final static String RELATIVE_MONTHLY_SELECTION_CRITERIA = "WeekdaySearchCriteria like '%'||dayOfWeek||'%' ";


    /**
     * Select list spliced into selectedNfilteredDays. In the general template it follows EventId
     * and Free; in the monthly template it is the whole list. The later steps read its dt column.
     */
    private final static String FILTER_SELECTION = "o.weekOfYear, o.dt dt";
    /**
     * Relative-monthly select list. Together with the GROUP BY of the additional condition it
     * yields one row per month, labelled by year and month, whose dt is the earliest date left in
     * that month after the rank filter.
     */
    private final static String RELATIVE_MONTHLY_FILTER_SELECTION= "o.yearAndMonth weekNr, min(o.dt) dt";


    /**
     * Keeps a selected day when the number of selected days before it in the same month equals
     * IndexOfWeek, so ranks are zero-based and IndexOfWeek 4 means the last one. Example with
     * Mondays on the 2nd, 9th, 16th, 23rd and 30th: IndexOfWeek 1 keeps the 9th (one earlier), and
     * IndexOfWeek 4 compares with 5-1=4 and keeps the 30th. In a month with four Mondays it
     * compares with 4-1=3 and keeps the fourth. Counts start from the first of the month, not from
     * StartDate.
     */
    private final static String RELATIVE_MONTHLY_ADDITIONAL_FILTER_CONDITION =
            "AND ( SELECT count(*) " +
                    "FROM selectedDays i " +
                    "WHERE o.yearAndMonth = i.yearAndMonth AND i.dt<o.dt ) = case WHEN r.IndexOfWeek=4 THEN (SELECT count(*)-1 FROM selectedDays i where o.yearAndMonth=i.yearAndMonth) ELSE r.IndexOfWeek END " +
                    "GROUP BY o.yearAndMonth ";


    /**
     * Keeps every Interval-th row of selectedNfilteredDays by its zero-based rank in date order.
     * With Interval 3 the rows ranked 0, 3 and 6 stay, that is the first, fourth and seventh
     * selected day. In the general template the rank also counts days later skipped as not Free.
     * For relative monthly the rows are months, so Interval 2 keeps every other month.
     */
    private final static String DEFAULT_INTERVAL_CONDITION = " Interval=1 OR ((SELECT count(*) from selectedNfilteredDays i WHERE i.dt<o.dt)%Interval)=0 ";
    /**
     * Counts distinct earlier weeks instead of days, so every selected day of a kept week
     * stays. With Interval=2, weeks 1, 3, 5 of the range are kept. Weeks are keyed by their
     * Monday date, so they order correctly across years.
     */
    private final static String WEEKLY_INTERVAL_CONDITION = " Interval=1 OR ((SELECT count(distinct date(i.dt,'weekday 0','-6 days')) from selectedNfilteredDays i WHERE date(i.dt,'weekday 0','-6 days')<date(o.dt,'weekday 0','-6 days'))%Interval)=0 ";

    /**
     * General template, used for daily and weekly types. init reads the recurrence row: the range
     * starts at the first of StartDate's month and ends at EndDate or, without one, at 31 December
     * of StartDate's year. allDays lists each date of that range by recursion, and selectedDays
     * keeps those that pass the type's criteria. A date is Free when it has no event of this
     * recurrence, or only one with EventStatus 9 or 255; that row's EventId is reused, so REPLACE
     * rewrites it with SyncStatus 1, while a new uuid gets 9. LIMIT caps new rows at
     * NumberOfOccurences, or at 400 when null, earliest first.
     */
    private final static String GENERATE_RECURRENT_EVENTS = "WITH " +
            "init AS (" +
            " SELECT time([StartTime]) TimeStart, julianday([EndTime]) - julianday([StartTime]) EventDuration, date(StartDate) StartDate, date(EndDate) EndDate, date(StartDate,'start of month') RangeStart," +
            " ifnull(date(EndDate), date(StartDate,'start of year','+1 year','-1 days')) RangeEnd, NumberOfOccurences, IndexOfWeek, Interval, DaysOfWeek, DayOfMonth, Recurrence_ID," +
            " '%'||CASE DayOfMonth WHEN 0 THEN '0,1,2,3,4,5,6,' WHEN 1 THEN '1,2,3,4,5,' WHEN 2 THEN '0,6,' WHEN 3 THEN '1,' WHEN 4 THEN '2,' WHEN 5 THEN '3,' WHEN 6 THEN '4,' WHEN 7 THEN '5,' WHEN 8 THEN '6,' WHEN 9 THEN '0,' ELSE '' END||'%' WeekdaySearchCriteria," +
            " '%'||CASE WHEN DaysOfWeek IS NULL THEN '0,1,2,3,4,5,6,' ELSE '1,2,3,4,5,' END||'%' DailySearchCriteria" +
            " FROM  tblEventRecurrences WHERE Recurrence_ID='[Recurrence_Id]'" +
            "), " +
            "events AS (" +
            " SELECT e.EventId, e.DateStart, e.EventStatus IN(9,255) Deleted FROM tblEvents e, init i WHERE e.Recurrence_ID = i.Recurrence_ID" +
            "), " +
            "allDays AS (" +
            " SELECT RangeStart dt FROM init" +
            " UNION ALL" +
            " SELECT date(dt,'+1 day') FROM allDays, init WHERE dt < date(RangeEnd)" +
            "), " +
            "selectedDays AS (" +
            " SELECT dt, substr(dt,1,7) yearAndMonth, strftime('%W',dt) weekOfYear, strftime('%w,',dt) dayOfWeek, substr(dt,9) dayNumber FROM allDays, init WHERE [SelectionCriteria]" +
            "), " +
            "selectedNfilteredDays AS (" +
            " SELECT e.EventId, (e.DateStart IS NULL OR e.Deleted) Free,[SelectFilterCondition] FROM selectedDays o, init r" +
            " LEFT JOIN events e on o.dt = date(e.DateStart, 'start of day')" +
            " WHERE o.dt between r.StartDate and r.RangeEnd AND o.dt >= r.StartDate [AdditionalFilterCondition]" +
            ") " +
            "REPLACE INTO tblEvents (EventId, EventTypeId, Name, Description, DateStart, DateEnd, CreationDate, EventStatus, OrgStructureID, Color, Location, SyncStatus, Mode, Recurrence_Id)" +
            " SELECT ifnull(o.EventId, uuid()) EventId, ? EventTypeId, ? Name, ? Description, julianday(o.dt||' '||TimeStart) DateStart, julianday(o.dt||' '||TimeStart) + julianday(EventDuration) DateEnd," +
            " (SELECT julianday('now','localtime')) CreationDate, 0 EventStatus, (select OrgStructureID from tblMobileModuleUser limit 1) OrgStructureID, ? Color, '' Location, CASE WHEN o.EventId IS NULL THEN 9 ELSE 1 END SyncStatus, ? Mode, Recurrence_ID Recurrence_Id" +
            " FROM selectedNfilteredDays o, init WHERE ([IntervalCondition]) AND o.Free" +
            " ORDER BY o.dt LIMIT ifnull((select NumberOfOccurences from init),400) ";


    /**
     * Copies each item row of the template event onto every event of the recurrence that is active
     * (EventStatus 0), ends today or later and has no execution session; EventId!=i.EventId leaves
     * the template itself out.
     */
    private final static String FILL_ALL_EVENT_ITEMS = "REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status)" +
            " SELECT e.EventId, i.ItemTypeId, i.ItemId, i.Status FROM tblEventItems i, tblEvents e" +
            " WHERE e.Recurrence_ID='[recurrence_id]' AND i.EventId='[mock_event_id]' AND e.EventStatus=0 AND date(e.DateEnd)>=date('now','localtime') AND e.EventId!=i.EventId AND" +
            " NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId)";

    /**
     * Adds one reminder per matching event, using the template's minutes and statuses. ReminderId
     * is a fresh uuid on each run, so REPLACE never matches an earlier reminder and each call adds
     * new rows.
     */
    private final static String FILL_REMINDERS =
            "REPLACE INTO tblEventReminders (ReminderId, EventId, Minutes, ReminderStatus, Status)" +
            " SELECT uuid() ReminderId, e.EventId, [minutes] Minutes, [reminder_status] ReminderStatus, [status] Status FROM tblEvents e" +
            " WHERE e.Recurrence_ID='[recurrence_id]' AND e.EventStatus=0 AND date(e.DateEnd)>=date('now','localtime') AND e.EventId!='[mock_event_id]' AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId)";

    /**
     * Same copy for org-structure links. No column list is given, so the select order must match
     * the column order of tblEventByOrgStructure.
     */
    private final static String FILL_ORGSTRUCTURE = "REPLACE INTO tblEventByOrgStructure " +
            " SELECT e.EventId, i.OrgStructureID, i.State, i.Status FROM tblEventByOrgStructure i, tblEvents e" +
            " WHERE e.Recurrence_ID='[recurrence_id]' AND i.EventId='[mock_event_id]' AND e.EventStatus=0 AND date(e.DateEnd)>=date('now','localtime') AND e.EventId!=i.EventId" +
            " AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId)";

    /**
     * Here the interval is applied in selectedAndIntervalDays before
     * existing events are joined, so existing events do not shift the count. DateEnd takes the
     * time of EndTime on the same date. This template has no [IntervalCondition] slot.
     */
    private final static String GENERATE_RECURRENT_EVENTS_MONTHLY = "WITH " +
            "init AS (" +
            " SELECT time([StartTime]) TimeStart, time([EndTime]) TimeEnd, date(StartDate) StartDate, date(EndDate) EndDate, date(StartDate,'start of month') RangeStart," +
            " ifnull(date(EndDate), date(StartDate,'start of year','+1 year','-1 days')) RangeEnd, NumberOfOccurences, IndexOfWeek, Interval, DaysOfWeek, DayOfMonth, Recurrence_ID," +
            " '%'||case DayOfMonth when 0 then '0,1,2,3,4,5,6,' when 1 then '1,2,3,4,5,' when 2 then '0,6,' when 3 then '1,' when 4 then '2,' when 5 then '3,' when 6 then '4,' when 7 then '5,' when 8 then '6,' when 9 then '0,' else '' end||'%' WeekdaySearchCriteria," +
            " '%'||case when DaysOfWeek is null then '0,1,2,3,4,5,6,' else '1,2,3,4,5,' end||'%' DailySearchCriteria" +
            " FROM  tblEventRecurrences WHERE Recurrence_ID='[Recurrence_Id]'" +
            "), " +
            "events AS (" +
            " SELECT e.EventId, e.DateStart, e.EventStatus IN(9,255) Deleted FROM tblEvents e, init i WHERE e.Recurrence_ID = i.Recurrence_ID" +
            "), " +
            "allDays AS (" +
            " SELECT RangeStart dt FROM init" +
            " UNION ALL" +
            " SELECT date(dt,'+1 day') FROM allDays, init WHERE dt < date(RangeEnd)" +
            "), " +
            "selectedDays AS (" +
            " SELECT dt, substr(dt,1,7) yearAndMonth, strftime('%W',dt) weekOfYear, strftime('%w,',dt) dayOfWeek, substr(dt,9) dayNumber FROM allDays, init WHERE [SelectionCriteria]" +
            "), " +
            "selectedNfilteredDays AS (" +
            " SELECT [SelectFilterCondition] FROM selectedDays o, init r WHERE o.dt between r.RangeStart and r.RangeEnd" +
            " [AdditionalFilterCondition]" +
            ")" +
            ", " +
            "selectedAndIntervalDays AS" +
            "(SELECT o.dt FROM selectedNfilteredDays o, init WHERE " + DEFAULT_INTERVAL_CONDITION + ") " +
            "REPLACE INTO tblEvents (EventId, EventTypeId, Name, Description, DateStart, DateEnd, CreationDate, EventStatus, OrgStructureID, Color, Location, SyncStatus, Mode, Recurrence_Id)" +
            " SELECT ifnull(e.EventId, uuid()) EventId, ? EventTypeId, ? Name, ? Description, julianday(o.dt||' '||TimeStart) DateStart, julianday(o.dt||' '||TimeEnd) DateEnd," +
            " (SELECT julianday('now','localtime')) CreationDate, 0 EventStatus, (select OrgStructureID from tblMobileModuleUser limit 1) OrgStructureID, ? Color, '' Location, CASE WHEN e.EventId IS NULL THEN 9 ELSE 1 END SyncStatus, ? Mode, Recurrence_ID Recurrence_Id" +
            " FROM selectedAndIntervalDays o, init LEFT JOIN events e on o.dt = date(e.DateStart, 'start of day') WHERE o.dt >= StartDate AND (e.DateStart IS NULL OR e.Deleted) ORDER BY o.dt LIMIT ifnull((select NumberOfOccurences from init),400) ";

    /**
     * Child rows are handled before tblEvents because their subqueries find the events through
     * tblEvents, which the event DELETE and UPDATE then change. [deleteMockEvent] becomes 1 for a
     * plain delete, which includes the current event. For an edit it becomes 0, which spares the
     * current event and lets the last statement mark it 255. The recurrence row is deleted only
     * when it was never synced and no event references it any more; the UPDATE after it only finds
     * rows still present.
     */
    private final static String[] SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS = {
            //События с SyncStatus = 9 удаляем
            "DELETE FROM tblEventItems WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            //События с SyncStatus != 9 деактивируем (Status = 9)
            "UPDATE tblEventItems SET Status=9 WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "DELETE FROM tblEventReminders WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "UPDATE tblEventReminders SET Status=9 WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "DELETE FROM tblEventByOrgStructure WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "UPDATE tblEventByOrgStructure SET Status=9 WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "DELETE FROM tblEvents WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=tblEvents.EventId)",
            "UPDATE tblEvents SET EventStatus=9, SyncStatus=SyncStatus|1 WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=tblEvents.EventId)",
            // Recurrence with SyncStatus=9 and no events left is deleted
            "DELETE FROM tblEventRecurrences WHERE Recurrence_ID='[recurrenceId]' AND SyncStatus=9 AND Recurrence_ID NOT IN(SELECT DISTINCT Recurrence_ID FROM tblEvents)",
            // Otherwise the recurrence is marked as deleted
            "UPDATE tblEventRecurrences SET Status=9, SyncStatus=SyncStatus|1 WHERE Recurrence_ID='[recurrenceId]'",
            //При редактировании текущее событие помечается как мок (EventStatus=255)
            "UPDATE tblEvents SET EventStatus=255 WHERE EventId='[eventId]' AND NOT [deleteMockEvent]"};

    /**
     * Acts only on an event still marked 255. When it was never synced (SyncStatus 9) the event
     * and its child rows are deleted; otherwise they are flagged with status 9. The event DELETE
     * must come before the event UPDATE, because the UPDATE sets EventStatus to 9 and the DELETE
     * matches only 255. Child rows go first because their subqueries read the event's status.
     */
    private final static String[] SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT = {
            "DELETE FROM tblEventItems WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9)",
            "UPDATE tblEventItems SET Status=9 WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255)",
            "DELETE FROM tblEventReminders WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9)",
            "UPDATE tblEventReminders SET Status=9 WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255)",
            "DELETE FROM tblEventByOrgStructure WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9)",
            "UPDATE tblEventByOrgStructure SET Status=9 WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255)",
            "DELETE FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9",
            "UPDATE tblEvents SET EventStatus=9, SyncStatus=SyncStatus|1 WHERE EventId='[mockEventId]' AND EventStatus=255"};

    /**
     * Delegates the read to RecurrenceDao instead of the SQL strings here.
     */
    public static Recurrence getEventRecurrence(String recurrenceId) {
        return RecurrenceDao.get().getEventRecurrence(recurrenceId);
    }

    /**
     * Arguments follow the placeholder order of SAVE_RECURRENCE; DaysOfWeek is taken from
     * daysOfWeekStr, the text the daily and weekly criteria match against.
     */
    public static void saveEventRecurrence(Recurrence r) {
        MainDbProvider.execSQL(SAVE_RECURRENCE, r.id, r.numberOfOccurences, r.startDate, r.endDate, r.recurrenceType, r.month, r.interval, r.indexOfWeek, r.daysOfWeekStr, r.dayOfMonth);
    }

    /**
     * Expands the event's recurrence into tblEvents rows. The recurrence row must already be
     * saved, because init reads it by id from tblEventRecurrences; a null event or recurrence is
     * only logged.
     */
    public static void generateRecurrentEvents(EventModel event) {
        if (event == null) {
            Log.e(TAG,"generateRecurrentEvents: event model == null");
            return;
        }
        if (event.getRecurrence() == null) {
            Log.e(TAG,"generateRecurrentEvents: event recurrence == null");
            return;
        }
        // These defaults serve the daily and weekly types; the switch swaps in the fragments for
        // each type.
        String mInsertEventSQL = GENERATE_RECURRENT_EVENTS;
        String selectionCriteria = "";
        String selectFilterCondition = FILTER_SELECTION;
        String additionalFilterCondition = "";
        String intervalCondition = DEFAULT_INTERVAL_CONDITION;
        switch (event.getRecurrence().recurrenceType) {
            case DAILY:
                selectionCriteria = DAILY_SELECTION_CRITERIA;
                break;
            case WEEKLY:
                selectionCriteria = WEEKLY_SELECTION_CRITERIA;
                intervalCondition = WEEKLY_INTERVAL_CONDITION;
                break;
            // Absolute monthly keeps FILTER_SELECTION and adds no extra filter, but uses the
            // monthly template with its fixed interval step.
            case ABSOLUTE_MONTHLY:
                selectionCriteria = ABSOLUTE_MONTHLY_SELECTION_CRITERIA;
                mInsertEventSQL = GENERATE_RECURRENT_EVENTS_MONTHLY;
                break;
            // Relative monthly groups to one row per month, so the monthly template's interval
            // counts months.
            case RELATIVE_MONTHLY:
                selectionCriteria = RELATIVE_MONTHLY_SELECTION_CRITERIA;
                selectFilterCondition = RELATIVE_MONTHLY_FILTER_SELECTION;
                additionalFilterCondition = RELATIVE_MONTHLY_ADDITIONAL_FILTER_CONDITION;
                mInsertEventSQL = GENERATE_RECURRENT_EVENTS_MONTHLY;
                break;
        }

        // Placeholders are replaced as text. The recurrence id is quote-escaped, but mDateStart
        // and mDateEnd go in unquoted, so their string form must itself parse as an SQL value for
        // time() and julianday(). The five bound arguments fill EventTypeId, Name, Description,
        // Color and Mode in that order; an empty or null description is stored as ''.
        MainDbProvider.execSQL(mInsertEventSQL.replace("[Recurrence_Id]", escapeLiteral(event.getRecurrence().id))
                        .replace("[StartTime]", String.valueOf(event.mDateStart))
                        .replace("[EndTime]", String.valueOf(event.mDateEnd))
                        .replace("[SelectionCriteria]", selectionCriteria)
                        .replace("[SelectFilterCondition]", selectFilterCondition)
                        .replace("[AdditionalFilterCondition]", additionalFilterCondition)
                        .replace("[IntervalCondition]", intervalCondition),
                event.mEventTypeId, event.mName, TextUtils.isEmpty(event.mDescription) ? "" : event.mDescription,
                event.mColor, event.mMode);
    }

    /**
     * Copies the template event's items, reminders and org-structure links to the events of its
     * recurrence that exist at call time, so it must run after generateRecurrentEvents to reach
     * new ones. The recurrence and the event id must be non-null, because escapeLiteral
     * dereferences them.
     */
    public static void fillRecurrentEventsInfo(EventModel mockEvent) {
        MainDbProvider.execSQL(FILL_ALL_EVENT_ITEMS.replace("[recurrence_id]", escapeLiteral(mockEvent.getRecurrence().id)).replace("[mock_event_id]", escapeLiteral(mockEvent.mEventId)));
        // When the template has no reminders, no reminder rows are added.
        if (mockEvent.getReminders() != null) {
            MainDbProvider.execSQL(FILL_REMINDERS.replace("[minutes]", String.valueOf(mockEvent.getReminders().getMinutes()))
                            .replace("[mock_event_id]", escapeLiteral(mockEvent.mEventId))
                            .replace("[reminder_status]", String.valueOf(mockEvent.getReminders().getReminderStatus()))
                            .replace("[status]", String.valueOf(mockEvent.getReminders().getStatus()))
                            .replace("[recurrence_id]", escapeLiteral(mockEvent.getRecurrence().id))
            );
        }
        MainDbProvider.execSQL(FILL_ORGSTRUCTURE.replace("[recurrence_id]", escapeLiteral(mockEvent.getRecurrence().id)).replace("[mock_event_id]", escapeLiteral(mockEvent.mEventId)));
    }

    /**
     * Removes or deactivates all upcoming events of the recurrence, this one included, and the
     * recurrence itself.
     */
    public static void deleteRecurrentEvent(EventModel event) {
        deleteRecurrentEventImpl(event, false);
    }

    /**
     * Same as deleteRecurrentEvent, but keeps the current event and marks it EventStatus 255, the
     * state deleteMockEvent acts on.
     */
    public static void deleteRecurrentEventForEdit(EventModel event) {
        deleteRecurrentEventImpl(event, true);
    }
    private static void deleteRecurrentEventImpl(EventModel event, boolean deleteForEdit) {
        String[] statements = new String[SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS.length];
        String recurrenceId = escapeLiteral(event.getRecurrence().id);
        String eventId = escapeLiteral(event.mEventId);
        // '0' and '1' are spliced into '([deleteMockEvent] OR EventId!=...)', where SQLite reads
        // them as false and true.
        String deleteMockEvent = deleteForEdit ? "0" : "1";
        for (int i = 0; i < SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS.length; i++) {
            statements[i] = SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS[i].replace("[recurrenceId]", recurrenceId)
                    .replace("[eventId]", eventId)
                    .replace("[deleteMockEvent]", deleteMockEvent);
        }
        MainDbProvider.execBlock(statements);
    }

    /**
     * Clears a template event only while it still has EventStatus 255; for any other id every
     * statement matches nothing.
     */
    public static void deleteMockEvent(String eventId) {
        String[] statements = new String[SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT.length];

        for (int i = 0; i < SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT.length; i++) {
            statements[i] = SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT[i].replace("[mockEventId]", escapeLiteral(eventId));
        }

        MainDbProvider.execBlock(statements);
    }

    /**
     * Counts every row with this recurrence id, whatever its EventStatus, so deleted (9) and
     * template (255) events are included. The long count is narrowed to int.
     */
    public static int getCreatedEventsNumber(String recurrenceId) {
        int number = (int) MainDbProvider.queryForLong("SELECT count(*) FROM tblEvents WHERE Recurrence_ID = '[id]' ".replace("[id]", escapeLiteral(recurrenceId)));
        Log.d(TAG, "created "+number+ " events for recurrence with id = " + recurrenceId);
        return number;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal: it's becomes it''s. A
     * null value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
