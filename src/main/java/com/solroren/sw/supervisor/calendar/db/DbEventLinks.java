/*
 * Writes, cancels, deletes and checks rows in tblEventLinks and tblEventByOrgStructure for one
 * EventModel. Each query is a fixed SQL string. Save binds its values as parameters, while the
 * other queries put the event id into the text through escapeLiteral. A link is removed in one of
 * two ways: it is cancelled by setting Status to 9, or its rows are deleted outright.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

public class DbEventLinks {

    /**
     * The four placeholders are bound in this order: event id, linked-to event id, org structure
     * id and date. The owner org structure is read from the first row of tblMobileModuleUser, and
     * Status is always written as 2.
     */
    private static final String SAVE_EVENT_LINKS = "REPLACE INTO tblEventLinks (" +
            "'EventId', " + // 1
            "'OwnerOrgStructureID', " +
            "'LinkedToEventId', " + // 2
            "'OrgStructureID', " + // 3
            "'Date', " + // 4
            "'Status' " +
            ") VALUES (?," +
            "(select OrgStructureID from tblMobileModuleUser limit 1)," +
            "?,?,?,2)";

    private static final String DELETE_EVENT_LINKES = "DELETE FROM tblEventLinks WHERE EventId='[EventId]'";
    private static final String CANCEL_EVENT_LINKES = "UPDATE tblEventLinks SET Status=9 WHERE EventId='[EventId]'";
    private static final String CANCEL_LINKES_TO_MY_EVENT = "UPDATE tblEventLinks SET Status=9 WHERE LinkedToEventId='[EventId]'";
    private static final String CHECK_IF_IS_ATTENDEE = "SELECT * FROM tblEventByOrgStructure eo, tblMobileModuleUser mmu "+
            "WHERE eo.OrgStructureID = mmu.OrgStructureID " +
            "AND eo.EventId = '[EventId]' ";

    public static void saveEventLinks(EventModel eventModel) {
        // Date is bound only for a link with no linked-to event, and then it is the creation date;
        // a linked event stores null.
        MainDbProvider.execSQL(SAVE_EVENT_LINKS, eventModel.mEventId, eventModel.getLinkedToEventId(),
                eventModel.mLinkedToOrgStructureID, eventModel.getLinkedToEventId() == null ? eventModel.mCreationDate : null);
    }

    public static void deleteEventLinks(EventModel eventModel) {
        String query;
        // Events with sync status 0, and events that already have an execution session, are only
        // marked Status 9. Any other event has its own link rows deleted.
        if (eventModel.mSyncStatus == 0 || DbSession.isEventExecuted(eventModel.mEventId)) {
            query = CANCEL_EVENT_LINKES;
        } else {
            query = DELETE_EVENT_LINKES;
        }

        // The second statement also cancels links from other events that point at this event. The
        // two statements run together as one block.
        String[] queries = {
                query.replace("[EventId]", escapeLiteral(eventModel.mEventId)),
                CANCEL_LINKES_TO_MY_EVENT.replace("[EventId]", escapeLiteral(eventModel.mEventId))
        };

        MainDbProvider.execBlock(queries);
    }

    public static boolean isAttendee(EventModel event){
        return MainDbProvider.hasRows(CHECK_IF_IS_ATTENDEE.replace("[EventId]", escapeLiteral(event.mEventId)));
    }

    /**
     * Doubles single quotes so that a value such as O'Neil becomes O''Neil and stays inside the
     * quoted SQL literal.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
